/*
 * Runs as a Bradaria workflow step that reads an RSS feed and logs its recent events as one JSON
 * message. executeStep turns the Time Range and Time Unit properties into a cutoff instant. It
 * then hands the URL, the cutoff and the event limit to a FeedParser, and writes the returned
 * entries through the step's logger with JSON metadata. Parser failures are mapped onto
 * StepExceptions carrying a RssFeedFailureReason, so the job gets a readable message instead of
 * the raw exception.
 */
package com.bradaria.plugins.rssfeeds

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.SelectValues
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.bradaria.plugins.rssfeeds.util.FeedParser
import com.bradaria.plugins.rssfeeds.util.ParseRssFeed
import com.bradaria.plugins.rssfeeds.util.RetrieveEventsPluginHelper
import com.bradaria.plugins.rssfeeds.util.RssFeedFailureReason

import groovy.json.JsonOutput
import groovy.transform.CompileStatic

import java.text.ParseException

import javax.xml.parsers.ParserConfigurationException

import org.xml.sax.SAXException

@CompileStatic
@Plugin(service = "WorkflowStep", name = RetrieveEventsPlugin.PLUGIN_NAME)
@PluginDescription(description = RetrieveEventsPlugin.PLUGIN_DESCRIPTION,
        title = RetrieveEventsPlugin.PLUGIN_TITLE)
public class RetrieveEventsPlugin implements StepPlugin {
    public static final String PLUGIN_NAME = "rss-feed-retrieve-events"
    public static final String PLUGIN_TITLE = "RSS Feed / Retrieve Events"
    public static final String PLUGIN_DESCRIPTION = "Retrieve recent events from a specified RSS feed within a predefined time-frame."

    /**
     * This list is shared across calls on this instance; it is filled with the parser's output and
     * emptied only after that output has been logged.
     */
    List<String> log = new ArrayList<>()
    /**
     * This map is sent with every log call to mark the message body as JSON, matching the
     * JsonOutput.toJson text.
     */
    public static final Map<String, String> meta = Collections.singletonMap(
            "content-data-type",
            "application/json"
    )

    FeedParser prf
    RetrieveEventsPluginHelper repHelper

    @PluginProperty(title = "RSS Feed Address",
            description = 'Retrieves recent status updates and events from Cloud and SaaS providers via their RSS feeds. Insert a custom RSS URL or select a common option from the dropdown.\n\n' +
                    '\n' +
                    'Most Cloud providers and SaaS vendors publish health events to an RSS feed from their public facing status dashboards. See [our documentation](https://docs.bradaria.com) for more details.\n',
            required = true)
    /**
     * freeSelect lets users type any feed URL besides the listed ones.
     */
    @SelectValues(freeSelect = true,
            values = [
                    "https://status.aws.amazon.com/rss/all.rss",
                    "https://www.githubstatus.com/history.rss",
                    "https://status.pagerduty.com/history.rss",
                    "https://status.datadoghq.com/history.rss",
                    "https://jira-service-management.status.atlassian.com/history.rss",
                    "https://status.docker.com/pages/533c6539221ae15e3f000031/rss"
            ])
    String rssUrl

    /**
     * The helper reads this together with timeUnit to get the window length in milliseconds.
     */
    @PluginProperty(title = "Time Range", description = "Select the number of hours or days for the time range of historic events.", required = true)
    int timeRange

    @PluginProperty(title = "Time Unit",
            description = "Select either days or hours as the unit of time for the time range of historic events.",
            required = true)
    /**
     * freeSelect false restricts the value to exactly Hours or Days.
     */
    @SelectValues(freeSelect = false,
            values = ["Hours", "Days"])
    String timeUnit

    @PluginProperty(title = "Limit Events (Optional)",
            description = "Optionally limit the number of events retrieved from within the time-range, starting with the most recent events.",
            required = false)
    /**
     * An unset int stays 0, which ParseRssFeed treats as no limit.
     */
    int limitEvents

    @Override
    public void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        //initialise parser
        if (!repHelper) repHelper = new RetrieveEventsPluginHelper()
        // Each object is built only when null, so a parser or helper assigned beforehand is kept.
        if (!prf) prf = new ParseRssFeed()

        //calculate time frame to search
        long milliSecs = RetrieveEventsPluginHelper.timeRangeToMilliseconds(timeRange, timeUnit)
        // Items count only when their pubDate falls after this instant, so the window ends at the
        // moment the step runs.
        Date timeframe = new Date(System.currentTimeMillis() - milliSecs)

        // The parser's list begins with two header strings followed by one map per event, and
        // JsonOutput serializes both kinds. MalformedURLException and UnknownHostException are
        // IOException subclasses, so their clauses sit ahead of the IOException clause to get
        // their own messages.
        try {
            //parse RSS feed
            log.addAll(prf.parseRss(rssUrl, timeframe, limitEvents))

            //log output
            context.getLogger().log(
                    2,
                    JsonOutput.toJson(log),
                    meta
            )

            // Without this, a later run on the same instance would log these entries again.
            log.clear()

        } catch (ParserConfigurationException e) {
            throw new StepException(
                    "An unknown error occurred when setting up XmlParser. Details: $e",
                    RssFeedFailureReason.UnknownParserError
            )
        } catch (MalformedURLException e) {
            //not a valid url to start with
            throw new StepException(
                    "An invalid URL was provided. Please check your Workflow Step's RSS Feed Address and try again.",
                    RssFeedFailureReason.InvalidUrlProvided
            )
        } catch (java.net.UnknownHostException e) {
            throw new StepException(
                    "An invalid URL was provided. Please check your Workflow Step's RSS Feed Address and try again.",
                    RssFeedFailureReason.InvalidUrlProvided
            )
        } catch (IOException e) {
            throw new StepException(
                    "There was an error parsing the RSS feed data. Please check that the RSS Feed provides valid XML and try again.",
                    RssFeedFailureReason.UnableToParseXml
            )
        } catch (SAXException e) {
            throw new StepException(
                    "There was an error parsing the RSS feed data. Please check that the RSS Feed provides valid XML and try again.",
                    RssFeedFailureReason.UnableToParseXml
            )
        } catch (ParseException e) {
            // This is raised when a pubDate does not match the parser's date pattern.
            throw new StepException(
                    "There was an error parsing the Publish Date (pubDate) of the RSS item. " +
                            "Please notify the PAoP Support team if you encounter this error, and include your RSS feed link.",
                    RssFeedFailureReason.UnableToParsePubDate
            )
        } catch (Exception e) {
            // Anything not caught above is wrapped with its own message.
            throw new StepException(
                    "There was an unknown error when retrieving RSS events: ${e.message}",
                    RssFeedFailureReason.UnknownError
            )
        }

    }
}
