/*
 * Small local replacement of the Datadog API (not the real Datadog): an HTTP server on localhost that
 * keeps hosts and incidents in memory. Every call needs the headers DD-API-KEY and DD-APPLICATION-KEY
 * with the keys it was started with, else 403.
 *   GET   /api/v1/hosts?filter=text   the hosts whose name holds the text (host_list, total_matching)
 *   POST  /api/v2/incidents           creates an incident from data.attributes and relationships; 201
 *   PATCH /api/v2/incidents/{id}      merges the attributes and fields given into the incident; 404 if unknown
 * Hosts are loaded from a JSON array file (name, up, metrics, meta.agent_checks, ...) or put by putHost.
 *
 * java stubs.datadog.DatadogServer [port] [apiKey] [appKey] [hosts.json]    (defaults: 8091, api, app)
 */
package stubs.datadog;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps hosts and incidents in maps for the life of the process, checks both keys, then routes by
 * method and path in one synchronized handler. Unlike Datadog, the host list ignores the start and
 * count paging parameters and returns every match at once.
 */
public class DatadogServer {
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> hosts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> incidents = new ConcurrentHashMap<>();
    private final AtomicInteger nextIncident = new AtomicInteger(1);
    private final String apiKey;
    private final String appKey;
    private final HttpServer server;

    public DatadogServer(int port, String apiKey, String appKey) throws IOException {
        this.apiKey = apiKey;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DatadogServer s = new DatadogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091,
                args.length > 1 ? args[1] : "api", args.length > 2 ? args[2] : "app");
        if (args.length > 3) {
            JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8))
                    .getAsJsonArray().forEach(h -> s.putHost(h.getAsJsonObject()));
        }
        System.out.println("Datadog API replacement at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds or replaces a host, keyed by its name. */
    public void putHost(JsonObject host) {
        hosts.put(host.get("name").getAsString(), host);
    }

    /** The attributes of an incident, or null. */
    public JsonObject incident(String id) {
        JsonObject incident = incidents.get(id);
        return incident == null ? null : incident.getAsJsonObject("attributes");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!apiKey.equals(ex.getRequestHeaders().getFirst("DD-API-KEY"))
                    || !appKey.equals(ex.getRequestHeaders().getFirst("DD-APPLICATION-KEY"))) {
                send(ex, 403, errors("Forbidden"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.equals("/api/v1/hosts")) {
                send(ex, 200, hostList(query(ex.getRequestURI().getRawQuery(), "filter")));
            } else if ("POST".equals(method) && path.equals("/api/v2/incidents")) {
                send(ex, 201, create(body(ex).getAsJsonObject("data")));
            } else if ("PATCH".equals(method) && path.startsWith("/api/v2/incidents/")) {
                JsonObject incident = incidents.get(path.substring("/api/v2/incidents/".length()));
                if (incident == null) {
                    send(ex, 404, errors("Not found"));
                    return;
                }
                update(incident, body(ex).getAsJsonObject("data"));
                send(ex, 200, wrap(incident));
            } else {
                send(ex, 404, errors("Not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, errors(e.toString()));
        }
    }

    private JsonObject hostList(String filter) {
        JsonArray list = new JsonArray();
        hosts.values().stream().filter(h -> filter == null || h.get("name").getAsString().contains(filter)).forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("host_list", list);
        // Both totals are always the full match count here because nothing is paged; Datadog
        // reports them separately when start or count trims the list.
        result.addProperty("total_matching", list.size());
        result.addProperty("total_returned", list.size());
        return result;
    }

    private JsonObject create(JsonObject data) {
        JsonObject incident = new JsonObject();
        // Ids are short sequential numbers as strings ("1", "2", ...), where Datadog gives
        // incidents UUIDs.
        incident.addProperty("id", String.valueOf(nextIncident.getAndIncrement()));
        incident.addProperty("type", "incidents");
        JsonObject attributes = new JsonObject();
        attributes.addProperty("created", Instant.now().toString());
        incident.add("attributes", attributes);
        incident.add("relationships", new JsonObject());
        update(incident, data);
        incidents.put(incident.get("id").getAsString(), incident);
        return wrap(incident);
    }

    /** Copies the attributes given (fields one by one) and the commander relationship into the incident. */
    private void update(JsonObject incident, JsonObject data) {
        JsonObject attributes = incident.getAsJsonObject("attributes");
        JsonObject given = data.has("attributes") ? data.getAsJsonObject("attributes") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : given.entrySet()) {
            if (!e.getKey().equals("fields")) {
                attributes.add(e.getKey(), e.getValue());
            }
        }
        JsonObject fields = attributes.has("fields") ? attributes.getAsJsonObject("fields") : new JsonObject();
        if (given.has("fields")) {
            given.getAsJsonObject("fields").entrySet().forEach(e -> fields.add(e.getKey(), e.getValue()));
        }
        attributes.add("fields", fields);
        // Each PATCH stamps a new modified time and merges fields one key at a time, so a field
        // that is left out keeps its old value rather than being cleared.
        attributes.addProperty("modified", Instant.now().toString());
        if (data.has("relationships") && data.getAsJsonObject("relationships").has("commander_user")) {
            incident.getAsJsonObject("relationships").add("commander_user", data.getAsJsonObject("relationships").get("commander_user"));
        }
    }

    private static JsonObject wrap(JsonObject incident) {
        JsonObject result = new JsonObject();
        result.add("data", incident);
        return result;
    }

    private static JsonObject errors(String message) {
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        result.add("errors", list);
        return result;
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
