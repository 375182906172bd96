/*
 * Failure reasons RetrieveEventsPlugin attaches to its StepExceptions.
 */
package com.bradaria.plugins.rssfeeds.util

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason

enum RssFeedFailureReason implements FailureReason {
    UnknownParserError,
    InvalidUrlProvided,
    UnableToParseXml,
    UnableToParsePubDate,
    UnknownError
}
