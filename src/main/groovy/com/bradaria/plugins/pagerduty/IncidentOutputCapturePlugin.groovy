/*
 * Collects a step's log text and, when the step finishes with the configured status, publishes a
 * summary of it for a PagerDuty incident. Bradaria calls init first, which creates the buffer and
 * the identity key, then handleEvent once per log event, which appends kept messages one per line,
 * then complete once. complete turns the buffer into a DataCapture holding the custom text, the
 * first regex capture and a tail of the log. It then adds that capture to the shared output
 * context under the identity key.
 */
package com.bradaria.plugins.pagerduty

import com.dtolabs.bradaria.core.execution.StatusResult
import com.dtolabs.bradaria.core.execution.workflow.SharedOutputContext
import com.dtolabs.bradaria.core.logging.LogEventControl
import com.dtolabs.bradaria.core.logging.LogLevel
import com.dtolabs.bradaria.core.logging.PluginLoggingContext
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.PropertyValidator
import com.dtolabs.bradaria.core.plugins.configuration.ValidationException
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.config.Group
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions
import com.dtolabs.bradaria.plugins.descriptions.SelectValues
import com.dtolabs.bradaria.plugins.logging.LogFilterPlugin

import java.security.MessageDigest
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

@Plugin(service= ServiceNameConstants.LogFilter, name=IncidentOutputCapturePlugin.PROVIDER_NAME)
@PluginDescription(
        title = "PagerDuty Incident Output",
        description = "Displays a custom or filtered output on a PagerDuty Incident in the Automation Actions Log.\n\n" +
                "The \"Send Incident Output to PagerDuty\" plugin must be selected under \"Execution Plugins\" to display this output in PagerDuty."
)
@Group(PagerdutyPluginGroup.class)
class IncidentOutputCapturePlugin implements LogFilterPlugin, ConfiguredBy<PagerdutyPluginGroup>{

    public static final String PROVIDER_NAME = 'pagerduty-incident-output-capture'
    public static final String LINE_SEPARATOR = System.properties['line.separator']
    /**
     * Each instance has its own digest, used only by getPluginIdentity, so filters that start
     * at the same time never share one.
     */
    private final MessageDigest digest = MessageDigest.getInstance("SHA-256")

    public static final String LOG_OUTPUT_LAST_5 = "Last 5"
    public static final String LOG_OUTPUT_LAST_15 = "Last 15"
    public static final String LOG_OUTPUT_LAST_25 = "Last 25"
    public static final String LOG_OUTPUT_ALL = "All"
    public static final String LOG_OUTPUT_NONE = "None"
    public static final String STEP_STATUS_SUCCESS = "Success"
    public static final String STEP_STATUS_FAILURE = "Failure"
    public static final String STEP_STATUS_ANY = "Any"
    /**
     * Passed to belowThreshold with each event's own level as the argument, which decides which
     * events reach the buffer.
     */
    private static final LogLevel IGNORE_THRESHOLD = LogLevel.VERBOSE
    public static final int CUSTOM_OUTPUT_MAX_LENGTH = 8000

    PagerdutyPluginGroup pluginGroup
    /**
     * A hash of the five settings. Two instances with identical settings get the same key, so
     * their output entries share one map key.
     */
    String pluginInstanceIdentityId
    /**
     * Created in init, so handleEvent and complete rely on init having run first. Each kept
     * message is followed by LINE_SEPARATOR, so the text always ends with a separator.
     */
    StringBuilder fullLogSb

    @PluginProperty(
            title = "Name",
            description = "Short name to help responders understand the output",
            required = true,
            defaultValue = ""

    )
    String filterName

    @PluginProperty(
            title = "Step Status",
            description = "Send output to PagerDuty if this condition is met.",
            required = true,
            defaultValue = STEP_STATUS_SUCCESS
    )
    @SelectValues(values = [STEP_STATUS_ANY, STEP_STATUS_SUCCESS, STEP_STATUS_FAILURE])
    String stepStatus

    @PluginProperty(
            title = "Text",
            description = "Include custom text in the output. Supports plain text or markdown.\nLimited to 8,000 characters.",
            required = false,
            validatorClass = CustomOutputLengthValidator
    )
    @RenderingOptions([
            @RenderingOption(
                    key = "displayType",
                    value = "MULTI_LINE"
            )
    ])
    String customOutput

    @PluginProperty(
            title = "Pattern",
            description = "Capture text from logs matching the regex pattern and include it in the output.\n" +
                    "Requires a pattern with a single capture group. Only the first match is captured. " +
                    "Match text is limited to 8,000 characters.",
            required = false,
            validatorClass = OneCaptureGroupRegexValidator
    )
    String regexPattern

    @PluginProperty(
            title = "Log Output",
            description = "Select lines of logs independent of the regex capture and include them in the output\n" +
                    "Limited to 8,000 characters.",
            required = true,
            defaultValue = LOG_OUTPUT_NONE
    )
    @SelectValues(values = [LOG_OUTPUT_NONE, LOG_OUTPUT_LAST_5, LOG_OUTPUT_LAST_15, LOG_OUTPUT_LAST_25, LOG_OUTPUT_ALL])
    String logOutputSettings

    /**
     * Plain holder passed from transformWithExtractionRules to storeInContext. Any field may be
     * null.
     */
    static class DataCapture {
        String customOutput
        String patternMatch
        String logOutput
    }

    /**
     * Null or empty passes, since the pattern is optional.
     */
    static class OneCaptureGroupRegexValidator implements PropertyValidator {
        @Override
        boolean isValid(String value) throws ValidationException {
            if (!value || value.isEmpty()) {
                return true
            }
            try {
                // Matching against an empty string is done only to read groupCount. That count
                // includes capturing groups only, so a pattern like (?:a)(b) has a count of 1 and
                // passes.
                Matcher m = Pattern.compile(value).matcher("")
                if (m.groupCount() != 1) {
                    throw new ValidationException("One and only one capture group is allowed in the expression")
                }
                true
            } catch (PatternSyntaxException exc) {
                throw new ValidationException(exc)
            }
        }
    }

    /**
     * Boundary example: 8000 characters is valid, while 8001 throws with the limit in the message.
     */
    static class CustomOutputLengthValidator implements PropertyValidator {
        @Override
        boolean isValid(String value) throws ValidationException {
            if (!value  || value.isEmpty() || value.length() <= CUSTOM_OUTPUT_MAX_LENGTH) {
                return true
            }

            throw new ValidationException("Custom output length must not exceed ${CUSTOM_OUTPUT_MAX_LENGTH} characters")

        }
    }

    @Override
    void init(final PluginLoggingContext context) {
        this.pluginInstanceIdentityId = getPluginIdentity()
        this.fullLogSb = new StringBuilder()
    }

    private String getPluginIdentity(){
        // Creates a unique ID to mark the correct instance of the custom log filter in the execution context
        GString identityString = "${stepStatus},${filterName},${customOutput},${regexPattern},${logOutputSettings}"
        Base64.getEncoder().encodeToString(digest.digest(identityString.getBytes()))
    }

    @Override
    void handleEvent(final PluginLoggingContext context, final LogEventControl event) {
        if (hasIncludedLogLevel(event)) {
            appendLogMessage(event.getMessage())
        }
    }

    @Override
    void complete(final PluginLoggingContext context, final StatusResult result) {
        // Groovy == compares the strings by value. If stepStatus matches none of the three
        // constants, nothing is stored.
        if ((stepStatus == STEP_STATUS_SUCCESS && result.isSuccess()) ||
            (stepStatus == STEP_STATUS_FAILURE && !result.isSuccess()) ||
            (stepStatus == STEP_STATUS_ANY)) {
            // The whole buffered log is processed once, here, at the end of the step.
            storeInContext(transformWithExtractionRules(fullLogSb.toString(), context), context.getOutputContext(), result)
        }
    }

    private static boolean hasIncludedLogLevel(final LogEventControl event) {
        !IGNORE_THRESHOLD.belowThreshold(event.getLoglevel())
    }

    private void appendLogMessage(String message) {
        // Null and empty messages are skipped, so they add no blank lines.
        if (message) {
            fullLogSb.append(message)
            fullLogSb.append(LINE_SEPARATOR)
        }
    }

    private DataCapture transformWithExtractionRules(String fullLog, PluginLoggingContext context) {
        String regexMatch = null
        try {
            regexMatch = extractRegexMatch(regexPattern, fullLog)
        } catch (PatternSyntaxException e) {
            // A bad pattern is only logged at level 0. patternMatch stays null, and the custom
            // text and log tail are still stored.
            context.log(0, "The log filter has an invalid regex pattern: " + e.getMessage())
        }
        DataCapture capture = new DataCapture()
        capture.setCustomOutput(customOutput)
        capture.setPatternMatch(regexMatch)
        capture.setLogOutput(extractLastXLines(logOutputSettings, fullLog))
        capture
    }

    static String extractRegexMatch(String regexPattern, String fullLog) {
        // Returns null when there is no pattern or no log. When the pattern simply fails to match,
        // it returns an empty string instead, so the two cases stay distinguishable.
        if (!regexPattern || !fullLog) {
            return null
        }
        // Create a pattern based on the regexPattern specified at the step level
        // Create a matcher with the current fullLog for the current log
        Pattern pattern = Pattern.compile(regexPattern, Pattern.MULTILINE)
        Matcher matcher = pattern.matcher(fullLog)

        // Example: pattern id=(\d+) on "a\nid=42\n" finds "42" and stops at the first match. The
        // returned group can be null if group 1 did not take part in the match.
        if (matcher.find() && matcher.groupCount() > 0){
            // Find the capture group
            matcher.group(1)
        } else {
            ''
        }
    }

    static String extractLastXLines(String logOutputSettings, String fullLog) {
        // With an empty log the result is null for every setting.
        if (!fullLog) {
            return null
        }
        String extractedLines = null
        if (logOutputSettings == LOG_OUTPUT_ALL) {
            // Drops the final character, which removes the trailing "\n" separator. For example,
            // "a\nb\n" becomes "a\nb".
            extractedLines = fullLog.substring(0, fullLog.length() - 1)
        } else if (logOutputSettings == LOG_OUTPUT_NONE) {
            extractedLines = null
        } else {
            // split treats the separator as a regex and discards trailing empty strings, so the
            // final separator does not produce an empty line.
            String[] lines = fullLog.split(LINE_SEPARATOR)
            // The count is read from the label by keeping only digits and dots. For example, "Last
            // 15" gives 15, which is capped at the number of lines available.
            int numLinesToCapture = Math.min(lines.size(), logOutputSettings.replaceAll("[^\\d.]", "").toInteger())
            // Groovy negative indices take the last n elements. With 3 lines and "Last 5", n is 3,
            // so lines[-3..-1] is all three lines.
            extractedLines = lines[-numLinesToCapture..-1].join(LINE_SEPARATOR)
        }
        extractedLines
    }

    private void storeInContext(DataCapture dataCapture, SharedOutputContext sharedOutputContext, StatusResult result) {
        // The outer key lets the consuming plugin find this instance's entry among the entries
        // other filters add.
        Map data = [(pluginInstanceIdentityId): [
                'pluginName': getFilterName(),
                'customOutput': dataCapture.getCustomOutput(),
                'logOutput': dataCapture.getLogOutput(),
                'patternMatch': dataCapture.getPatternMatch(),
                'status': (result?.isSuccess() ? STEP_STATUS_SUCCESS : STEP_STATUS_FAILURE)
        ]]

        sharedOutputContext.addOutput(data)
    }
}
