/*
 * Failure reasons of the Sensu steps: the API could not be reached, the API refused the request
 * (event, check or silence), a begin time could not be parsed, or the API key could not be read
 * from key storage.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason

enum SensuFailureReason implements FailureReason {
    ConnectionError,
    EventFormat,
    ParseDate,
    KeyStorageError
}
