/*
 * Small local replacement of the PagerDuty REST API (not the real PagerDuty): an HTTP server on localhost
 * that keeps automation action invocations in memory, each with the job executions reported to it and
 * their log filter outputs, under /automation_actions/invocations/{invocation}/executions[/{execution_id}
 * [/log_filter_outputs]]. Every call needs "Authorization: Token token=<key>" (else 401).
 * POST .../executions creates an execution from {"execution":{...}} (404 unknown invocation, 400 without
 * execution_id, 409 if it exists); PUT .../executions/{id} updates the fields sent (404 unknown);
 * POST .../log_filter_outputs adds {"log_filter_output":{...}} to the execution with a new id (404 unknown);
 * GET .../executions/{id} reads an execution with its outputs. Answers wrap the item under the same key.
 *
 * java stubs.pagerduty.PagerDutyServer [port] [key] [invocation id ...]    (defaults: 8093, secret, INV1)
 */
package stubs.pagerduty;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PagerDutyServer {
    private static final Pattern PATH =
            Pattern.compile("/automation_actions/invocations/([^/]+)/executions(?:/([^/]+)(/log_filter_outputs)?)?/?");
    private final Gson gson = new Gson();
    /** Invocation id to its executions by execution id. */
    private final Map<String, Map<String, JsonObject>> invocations = new LinkedHashMap<>();
    private final String apiKey;
    private final HttpServer server;
    private int nextOutputId = 1;

    public PagerDutyServer(int port, String apiKey, String... invocationIds) throws IOException {
        this.apiKey = apiKey;
        for (String id : invocationIds) {
            invocations.put(id, new LinkedHashMap<>());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PagerDutyServer s = new PagerDutyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093,
                args.length > 1 ? args[1] : "secret",
                args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[]{"INV1"});
        System.out.println("PagerDuty API replacement at " + s.url());
    }

    /** The API base URL, as the plug-in group's apiUrl takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** An execution as received, with its log filter outputs, or null. */
    public synchronized JsonObject execution(String invocationId, String executionId) {
        Map<String, JsonObject> executions = invocations.get(invocationId);
        return executions == null ? null : executions.get(executionId);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!("Token token=" + apiKey).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, error("Authentication failed"));
                return;
            }
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            Map<String, JsonObject> executions = m.matches() ? invocations.get(m.group(1)) : null;
            if (executions == null) {
                send(ex, 404, error("Not Found"));
                return;
            }
            String id = m.group(2);
            String method = ex.getRequestMethod();
            JsonObject execution = id == null ? null : executions.get(id);
            if (id != null && execution == null) {
                send(ex, 404, error("Execution not found"));
            } else if (m.group(3) != null && "POST".equals(method)) {
                JsonObject output = body(ex).getAsJsonObject("log_filter_output");
                output.addProperty("id", String.valueOf(nextOutputId++));
                output.addProperty("created_at", Instant.now().toString());
                execution.getAsJsonArray("log_filter_outputs").add(output);
                send(ex, 201, wrap("log_filter_output", output));
            } else if (id == null && "POST".equals(method)) {
                JsonObject sent = body(ex).getAsJsonObject("execution");
                JsonElement executionId = sent == null ? null : sent.get("execution_id");
                if (executionId == null || executionId.isJsonNull()) {
                    send(ex, 400, error("execution.execution_id is required"));
                } else if (executions.containsKey(executionId.getAsString())) {
                    send(ex, 409, error("Execution already exists"));
                } else {
                    sent.addProperty("invocation_id", m.group(1));
                    sent.add("log_filter_outputs", new JsonArray());
                    executions.put(executionId.getAsString(), sent);
                    send(ex, 201, wrap("execution", sent));
                }
            } else if (id != null && m.group(3) == null && "PUT".equals(method)) {
                body(ex).getAsJsonObject("execution").entrySet().forEach(e -> execution.add(e.getKey(), e.getValue()));
                send(ex, 200, wrap("execution", execution));
            } else if (id != null && m.group(3) == null && "GET".equals(method)) {
                send(ex, 200, wrap("execution", execution));
            } else {
                send(ex, 405, error("Method Not Allowed"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("Invalid Input Provided: " + e));
        }
    }

    private JsonObject body(HttpExchange ex) {
        return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject wrap(String key, JsonElement item) {
        JsonObject o = new JsonObject();
        o.add(key, item);
        return o;
    }

    private JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        return wrap("error", e);
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
