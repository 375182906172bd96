/*
 * Forwards audit events as JSON POST requests to one configured HTTP endpoint. init must run
 * first: it checks the URL, builds the optional actionType filter and the shared HttpClient, and
 * only then sets isInitialized. onEvent, shouldSendEvent and sendWebhook each check that flag
 * before doing anything. For each accepted event, onEvent builds a map whose shape depends on
 * whether the URL names Datadog or New Relic, and sendWebhook serializes it and makes up to three
 * attempts, each with a fresh request from createRequestBuilder carrying headers chosen by
 * securityType plus any custom headers. Errors in building or sending are logged rather than
 * thrown to the caller.
 */
package com.bradaria.plugins.audit.webhook;

import com.dtolabs.bradaria.core.audit.AuditEvent;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.plugins.audit.AuditEventListenerPlugin;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Plugin(name = "WebhookAuditListener", service = "AuditEventListener")
@PluginDescription(title = "Webhook Audit Listener", description = "Sends audit events to a configurable webhook endpoint")
public class WebhookAuditListener implements AuditEventListenerPlugin {

    private static final Logger logger = LoggerFactory.getLogger(WebhookAuditListener.class);
    public static final String PROVIDER_NAME = "WebhookAuditListener";
    /**
     * Used wherever timeoutSeconds is null; validateConfiguration also substitutes it for zero or
     * negative values.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;
    /**
     * Counts total attempts, not retries after the first: sendWebhook sends at most three times.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Base delay that grows linearly with the attempt count: 1000 ms after the first failure, 2000
     * ms after the second.
     */
    private static final int RETRY_DELAY_MS = 1000;
    /**
     * Set true only at the end of a successful init; every entry point returns early while it is
     * false.
     */
    boolean isInitialized = false;

    /**
     * Without a non-blank URL that parses and has both a scheme and a host, init leaves the
     * listener inactive.
     */
    @PluginProperty(title = "Webhook URL", description = "The URL to send webhook events to (required)", required = false)
    String webhookUrl;

    @PluginProperty(title = "Authentication Token", description = "Bearer token for webhook authentication (optional)")
    String authToken;

    /**
     * Serves both as the client's connect timeout and as the per-request timeout applied in
     * sendWithTimeout.
     */
    @PluginProperty(title = "Timeout Seconds", description = "Connection timeout in seconds (default: 30)", defaultValue = "30")
    private Integer timeoutSeconds;

    /**
     * Matched case-insensitively in createRequestBuilder; null or any value without its own case
     * sends no authentication header, only the fixed and custom headers.
     */
    @PluginProperty(title = "Security Type", description = "Type of security to apply when sending webhooks: NONE, BEARER, AWS_SIGV4, AZURE_SAS, AAD_OAUTH2.", defaultValue = "NONE")
    String securityType;

    @PluginProperty(title = "AWS Region", required = false)
    String awsRegion;

    @PluginProperty(title = "AWS Service", description = "e.g., execute-api, events", required = false)
    String awsService;

    /**
     * Used only when securityType is AZURE_SAS, where the token is sent verbatim as this header's
     * value and both must be set or each attempt fails.
     */
    @PluginProperty(title = "Azure Auth Header", description = "The header name to send the Azure SAS token in (e.g., x-functions-key). This is required for AZURE_SAS security type.", required = false)
    String azureHeaderName;

    @PluginProperty(title = "Azure SAS Token", description = "Azure Function key to send in the header specified by 'Azure Auth Header' (e.g., x-functions-key). This must be the actual token value, not 'code=...'.", required = false)
    String azureSasToken;

    /**
     * Entries are split on every comma and then at the first colon, so a header value cannot
     * itself contain a comma.
     */
    @PluginProperty(title = "Custom Headers", description = "Comma-separated list of headers to include in the request. Format: Key:Value,Key2:Value2. Example: DD-API-KEY:abc123,DD-APP-KEY:def456", required = false)
    String customHeaders;

    /**
     * Compared exactly and case-sensitively against the event's actionType.
     */
    @PluginProperty(title = "Included Events", description = "Comma-separated list of event actionTypes to include. If empty, all events are sent.", required = false)
    String includedEvents;

    HttpClient httpClient;

    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * null means every event passes; a non-null set admits only the actionTypes it holds.
     */
    private Set<String> eventFilter;
    private String cachedAccessToken;
    private long tokenExpiresAt;

    public void init() {
        // Validation runs first because it may rewrite timeoutSeconds, which the client builder
        // below reads.
        if (!validateConfiguration()) {
            logger.warn("Plugin not properly configured - will remain inactive");
            isInitialized = false;
            return;
        }

        try {
            if (includedEvents != null && !includedEvents.isBlank()) {
                // For example "a, b,,c" yields {a, b, c}; input made only of commas and spaces is
                // non-blank but yields an empty set, which then rejects every event.
                eventFilter = Arrays.stream(includedEvents.split(","))
                        .map(String::trim)
                        .filter(e -> !e.isEmpty())
                        .collect(Collectors.toSet());
                logger.info("Event filter enabled. Will only process: {}", eventFilter);
            } else {
                // Assigning null clears any filter left from an earlier init.
                eventFilter = null;
            }

            // This timeout bounds connection setup, and sendWithTimeout bounds each request with it
            // too. Redirect.NORMAL follows redirects
            // except from HTTPS to HTTP.
            httpClient = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(timeoutSeconds != null ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

            // Reached only when the client was built; an exception above leaves the listener
            // inactive.
            isInitialized = true;
            logger.info("Webhook Audit Listener initialized successfully with endpoint: {}", maskUrl(webhookUrl));
        } catch (Exception e) {
            logger.error("Failed to initialize Webhook Audit Listener: {}", e.getMessage());
            isInitialized = false;
        }
    }

    /**
     * Returns false on a missing, blank or unparseable URL, or one lacking a scheme or host; plain
     * HTTP passes with only a warning. As a side effect it replaces a zero or negative timeout
     * with the default, while null is left for the use sites to resolve.
     */
    boolean validateConfiguration() {
        if (webhookUrl == null || webhookUrl.trim().isEmpty()) {
            logger.warn("Webhook URL not configured - plugin will remain inactive");
            return false;
        }

        try {
            URI uri = new URI(webhookUrl);
            // A value such as example.com/hook parses as a relative URI with no scheme, so it is
            // rejected here.
            if (uri.getScheme() == null || uri.getHost() == null) {
                logger.error("Webhook URL is malformed: missing scheme or host");
                return false;
            }
            if (!"https".equalsIgnoreCase(uri.getScheme())) {
                logger.warn("Non-HTTPS webhook URL configured - consider using HTTPS for security");
            }
        } catch (URISyntaxException e) {
            logger.error("Invalid webhook URL format: {}", e.getMessage());
            return false;
        }

        if (timeoutSeconds != null && timeoutSeconds <= 0) {
            logger.warn("Invalid timeout value ({}), using default of {} seconds", timeoutSeconds, DEFAULT_TIMEOUT_SECONDS);
            timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
        }

        return true;
    }

    @Override
    public void onEvent(AuditEvent event) {
        if (!isInitialized) {
            logger.debug("Webhook Audit Listener not initialized - skipping event");
            return;
        }

        String actionType = event.getActionType();
        // While a filter exists, an event with a null actionType is always dropped, since it
        // cannot match any entry.
        if (eventFilter != null && (actionType == null || !eventFilter.contains(actionType))) {
            logger.debug("Event filtered out: {}", actionType);
            return;
        }

        // Payload and delivery errors are caught here, so a failing webhook is only logged.
        try {
            Map<String, Object> payload = createEventPayload(event);
            sendWebhook(payload);
        } catch (Exception e) {
            logger.error("Error processing audit event: {}", e.getMessage());
        }
    }

    /**
     * Gives the same answer as the checks at the top of onEvent without building or sending
     * anything.
     */
    public boolean shouldSendEvent(AuditEvent event) {
        if (!isInitialized) return false;
        String actionType = event.getActionType();
        return eventFilter == null || (actionType != null && eventFilter.contains(actionType));
    }

    /**
     * Loops over attempts until a 2xx response, the attempt limit or an interrupt during the
     * back-off sleep; the outcome is only logged, never returned.
     */
    void sendWebhook(Map<String, Object> payload) {
        if (!isInitialized) {
            logger.debug("Plugin not initialized - skipping webhook send");
            return;
        }

        int attempts = 0;
        while (attempts < MAX_RETRIES) {
            try {
                // Serialization and request building sit inside the attempt, so an exception from
                // them, such as a missing Azure setting or unresolvable AWS credentials, is logged
                // and retried like a failed send; each attempt builds, and for AWS_SIGV4 signs, a
                // new request.
                String jsonPayload = objectMapper.writeValueAsString(payload);
                HttpRequest.Builder requestBuilder = createRequestBuilder(jsonPayload);

                logger.debug("Sending POST request to URL: {}", maskUrl(webhookUrl));
                logger.debug("Payload:\n{}", jsonPayload);

                // Header values may carry credentials, so only names are logged
                HttpRequest request = requestBuilder.build();
                request.headers().map().forEach((key, values) -> {
                    logger.debug("Header: {} = ***", key);
                });

                // The builder is built again here and then copied by sendWithTimeout, which adds
                // the request timeout.
                HttpResponse<String> response = sendWithTimeout(requestBuilder.build());

                // Only 2xx ends the loop; any other status, including a redirect the client did
                // not follow, counts as a failed attempt.
                if (isSuccessful(response)) {
                    if (attempts > 0) {
                        logger.info("Webhook delivered successfully after {} retries", attempts);
                    } else {
                        logger.info("Webhook delivered successfully");
                    }
                    return;
                }

                // The body is cut to 100 characters so large error pages do not flood the log.
                logger.warn("Webhook delivery failed with status code: {} - Response: {}",
                        response.statusCode(),
                        truncateResponse(response.body()));

            } catch (Exception e) {
                logger.error("Attempt {} failed to send webhook: {}", attempts + 1, e.getMessage());
            }

            // Trace: after attempt 1 it sleeps 1000 ms, after attempt 2 it sleeps 2000 ms, and
            // after attempt 3 the loop exits with no sleep, so at most 3000 ms is spent waiting
            // beyond the request timeouts.
            attempts++;
            if (attempts < MAX_RETRIES) {
                try {
                    Thread.sleep(RETRY_DELAY_MS * attempts);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and abandons the remaining attempts.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Builds but does not send the POST, choosing authentication by securityType and then
     * appending custom headers; it re-parses webhookUrl on every call.
     */
    HttpRequest.Builder createRequestBuilder(String jsonPayload) throws Exception {
        URI uri = new URI(webhookUrl);
        HttpRequest.Builder builder;

        switch (securityType != null ? securityType.toUpperCase() : "NONE") {
            case "BEARER":
                builder = HttpRequest.newBuilder()
                        .uri(uri)
                        .header("Content-Type", "application/json")
                        .header("User-Agent", "Bradaria-Webhook-Audit-Listener/1.0")
                        .header("Authorization", "Bearer " + authToken)
                        .POST(HttpRequest.BodyPublishers.ofString(jsonPayload));
                break;
            case "AWS_SIGV4":
                builder = createAwsSignedRequest(uri, jsonPayload);
                break;
            case "AZURE_SAS":
                // Checked per request rather than at init, so a missing value surfaces as an
                // exception on every send attempt.
                if (azureSasToken == null || azureHeaderName == null || azureHeaderName.isBlank()) {
                    throw new IllegalArgumentException("Azure SAS token and header name must be provided for AZURE_SAS security type.");
                }
                builder = HttpRequest.newBuilder()
                        .uri(uri)
                        .header("Content-Type", "application/json")
                        .header("User-Agent", "Bradaria-Webhook-Audit-Listener/1.0")
                        .header(azureHeaderName, azureSasToken)
                        .POST(HttpRequest.BodyPublishers.ofString(jsonPayload));
                break;
            default:
                builder = HttpRequest.newBuilder()
                        .uri(uri)
                        .header("Content-Type", "application/json")
                        .header("User-Agent", "Bradaria-Webhook-Audit-Listener/1.0")
                        .POST(HttpRequest.BodyPublishers.ofString(jsonPayload));
                break;
        }

        // Custom headers are added after the security headers; a name already present gains a
        // second value rather than replacing it, and for AWS_SIGV4 they come after signing, so the
        // signature does not cover them.
        if (customHeaders != null && !customHeaders.trim().isEmpty()) {
            String[] headers = customHeaders.split(",");
            for (String header : headers) {
                // Limit 2 splits only at the first colon, so X-Token:a:b sends header X-Token with
                // value a:b, while an entry with no colon, or an empty one from doubled commas, is
                // skipped with a warning.
                String[] parts = header.trim().split(":", 2);
                if (parts.length == 2) {
                    builder.header(parts[0].trim(), parts[1].trim());
                } else {
                    logger.warn("Ignoring malformed custom header entry: {}", header);
                }
            }
        }

        return builder;
    }

    /**
     * Signs a copy of the request with the AWS SDK's SigV4 signer, then transfers the signed
     * headers onto a java.net.http builder, since the SDK request type cannot be sent by
     * HttpClient.
     */
    HttpRequest.Builder createAwsSignedRequest(URI uri, String payload) throws Exception {
        if (awsRegion == null || awsService == null)
            throw new IllegalArgumentException("Missing awsRegion or awsService for AWS_SIGV4");

        software.amazon.awssdk.auth.signer.Aws4Signer signer =
                software.amazon.awssdk.auth.signer.Aws4Signer.create();

        // Resolves credentials through the SDK's default provider chain on each call; when none is
        // found it throws and the attempt fails.
        software.amazon.awssdk.auth.credentials.AwsCredentials credentials =
                software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider
                        .create().resolveCredentials();

        // The signer hashes these UTF-8 bytes, and BodyPublishers.ofString also encodes as UTF-8,
        // so the signed body matches the bytes actually sent.
        byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
        software.amazon.awssdk.http.SdkHttpFullRequest unsignedRequest = software.amazon.awssdk.http
                .SdkHttpFullRequest.builder()
                .method(software.amazon.awssdk.http.SdkHttpMethod.POST)
                .uri(uri)
                .putHeader("Content-Type", "application/json")
                .putHeader("User-Agent", "Bradaria-Webhook-Audit-Listener/1.0")
                .contentStreamProvider(() -> new ByteArrayInputStream(payloadBytes))
                .build();

        software.amazon.awssdk.http.SdkHttpFullRequest signedRequest = signer.sign(
                unsignedRequest,
                software.amazon.awssdk.auth.signer.params.Aws4SignerParams.builder()
                        .signingRegion(software.amazon.awssdk.regions.Region.of(awsRegion))
                        .signingName(awsService)
                        .awsCredentials(credentials)
                        .build()
        );

        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(uri)
                .POST(HttpRequest.BodyPublishers.ofString(payload));

        // The HTTP client sets Host itself and rejects it as a user header
        signedRequest.headers().forEach((key, values) -> {
            // Only the first value of each signed header is copied.
            if (!values.isEmpty() && !"host".equalsIgnoreCase(key)) {
                builder.header(key, values.get(0));
            }
        });

        return builder;
    }

    /**
     * HttpClient applies timeouts per request, so the request is copied with a filter that keeps
     * every header and given the configured timeout; an expired timeout raises an IOException that
     * sendWebhook counts as a failed attempt.
     */
    private HttpResponse<String> sendWithTimeout(HttpRequest request) throws IOException, InterruptedException {
        return httpClient.send(HttpRequest.newBuilder(request, (name, value) -> true)
                .timeout(Duration.ofSeconds(timeoutSeconds != null ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Accepts exactly the 2xx range, 200 through 299.
     */
    private boolean isSuccessful(HttpResponse<String> response) {
        return response.statusCode() >= 200 && response.statusCode() < 300;
    }

    /**
     * A 250-character body comes back as its first 100 characters followed by "..."; null becomes
     * the text "null".
     */
    private String truncateResponse(String response) {
        if (response == null) {
            return "null";
        }
        return response.length() > 100
                ? response.substring(0, 100) + "..."
                : response;
    }

    private String maskUrl(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) return "invalid-url";
            return scheme + "://" + host + "/***/";
        } catch (URISyntaxException e) {
            return "invalid-url";
        }
    }

    /**
     * Builds the generic payload first, with nested userInfo, resourceInfo and requestInfo maps
     * only for sections that are present, then reshapes it for the provider detected from the URL.
     */
    private Map<String, Object> createEventPayload(AuditEvent event) {
        Map<String, Object> basePayload = new HashMap<>();

        try {
            basePayload.put("timestamp", event.getTimestamp());
            basePayload.put("actionType", event.getActionType());

            if (event.getUserInfo() != null) {
                Map<String, Object> userInfo = new HashMap<>();
                userInfo.put("username", event.getUserInfo().getUsername());
                userInfo.put("userRoles", event.getUserInfo().getUserRoles());
                basePayload.put("userInfo", userInfo);
            }

            if (event.getResourceInfo() != null) {
                Map<String, Object> resourceInfo = new HashMap<>();
                resourceInfo.put("type", event.getResourceInfo().getType());
                resourceInfo.put("name", event.getResourceInfo().getName());
                basePayload.put("resourceInfo", resourceInfo);
            }

            if (event.getRequestInfo() != null) {
                Map<String, Object> requestInfo = new HashMap<>();
                requestInfo.put("serverUUID", event.getRequestInfo().getServerUUID());
                requestInfo.put("userAgent", event.getRequestInfo().getUserAgent());
                basePayload.put("requestInfo", requestInfo);
            }

            String provider = detectProviderFromUrl(webhookUrl);
            String lowerUrl = webhookUrl != null ? webhookUrl.toLowerCase() : "";
            // The "audit" fallback affects only the Datadog title and tag; basePayload keeps the
            // null actionType.
            String action = event.getActionType() != null ? event.getActionType() : "audit";

            switch (provider) {
                case "DATADOG":
                    Map<String, Object> attributes = new HashMap<>();
                    attributes.put("title", "Bradaria Audit Event: " + action);
                    // text carries the whole base payload as one JSON string rather than as nested
                    // fields; with action job_run the title reads "Bradaria Audit Event: job_run"
                    // and the tags are bradaria and action:job_run.
                    attributes.put("text", objectMapper.writeValueAsString(basePayload));
                    attributes.put("alert_type", "info");
                    List<String> tags = new ArrayList<>();
                    tags.add("bradaria");
                    tags.add("action:" + action);
                    attributes.put("tags", tags);

                    // The v2 events API expects the attributes wrapped in a data object
                    if (lowerUrl.contains("/api/v2/events")) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("type", "event");
                        data.put("attributes", attributes);
                        Map<String, Object> v2Payload = new HashMap<>();
                        v2Payload.put("data", data);
                        return v2Payload;
                    } else {
                        // Any other Datadog path receives the attributes map itself at the top
                        // level.
                        return attributes;
                    }

                case "NEW_RELIC":
                    // Nested maps are flattened into dotted top-level keys
                    basePayload.put("eventType", "BradariaAuditStreamPlugin");
                    // For example userInfo with username and userRoles becomes top-level keys
                    // userInfo.username and userInfo.userRoles; absent sections are skipped
                    // because remove returns null, which fails the instanceof test.
                    Object userInfoObj = basePayload.remove("userInfo");
                    if (userInfoObj instanceof Map<?, ?>) {
                        Map<?, ?> userInfo = (Map<?, ?>) userInfoObj;
                        for (Map.Entry<?, ?> entry : userInfo.entrySet()) {
                            basePayload.put("userInfo." + entry.getKey(), entry.getValue());
                        }
                    }
                    Object resourceInfoObj = basePayload.remove("resourceInfo");
                    if (resourceInfoObj instanceof Map<?, ?>) {
                        Map<?, ?> resourceInfo = (Map<?, ?>) resourceInfoObj;
                        for (Map.Entry<?, ?> entry : resourceInfo.entrySet()) {
                            basePayload.put("resourceInfo." + entry.getKey(), entry.getValue());
                        }
                    }
                    Object requestInfoObj = basePayload.remove("requestInfo");
                    if (requestInfoObj instanceof Map<?, ?>) {
                        Map<?, ?> requestInfo = (Map<?, ?>) requestInfoObj;
                        for (Map.Entry<?, ?> entry : requestInfo.entrySet()) {
                            basePayload.put("requestInfo." + entry.getKey(), entry.getValue());
                        }
                    }
                    return basePayload;

                default:
                    return basePayload;
            }

        } catch (Exception e) {
            // Keeps any fields already added, overwrites timestamp with the current time and marks
            // the error, so the caller still gets a sendable map.
            logger.error("Error creating event payload: {}", e.getMessage());
            basePayload.put("timestamp", new Date());
            basePayload.put("error", "Failed to create complete payload");
            return basePayload;
        }
    }

    /**
     * A case-insensitive substring test over the whole URL, path and query included; Datadog wins
     * when both names appear.
     */
    private String detectProviderFromUrl(String url) {
        if (url == null) return "DEFAULT";
        String lower = url.toLowerCase();
        if (lower.contains("datadoghq.com")) return "DATADOG";
        if (lower.contains("newrelic.com")) return "NEW_RELIC";
        return "DEFAULT";
    }

    /**
     * Lighter than validateConfiguration: it checks only that the URL is non-blank, not that it
     * parses, and changes no state.
     */
    public boolean validate() {
        return webhookUrl != null && !webhookUrl.trim().isEmpty();
    }
}
