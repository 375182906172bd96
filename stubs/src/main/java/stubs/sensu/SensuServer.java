/*
 * Small local replacement of the Sensu API (not the real Sensu): an HTTP server on localhost that keeps
 * entities, events, checks, handlers and silenced entries in memory, per namespace, under
 * /api/core/v2/namespaces/{namespace}/{kind}[/{name}...]. Every call needs "Authorization: Key <key>".
 * POST creates (409 if the name exists), PUT creates or replaces, GET lists or reads (404), DELETE
 * removes (404). An event stores its entity when unknown (entity_class proxy) and its check's
 * "executed"/"last_seen"; a silenced entry gets its name from subscription:check and its expire_at.
 *
 * java stubs.sensu.SensuServer [port] [key]    (defaults: 8080, secret)
 */
package stubs.sensu;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SensuServer {
    private static final String PREFIX = "/api/core/v2/namespaces/";
    private final Gson gson = new Gson();
    private final Map<String, Map<String, JsonObject>> store = new ConcurrentHashMap<>();
    private final String apiKey;
    private final HttpServer server;

    public SensuServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SensuServer s = new SensuServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "secret");
        System.out.println("Sensu API replacement at " + s.url("default"));
    }

    /** The API URL of a namespace, as the plug-ins take it. */
    public String url(String namespace) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX + namespace;
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, JsonObject> kind(String namespace, String kind) {
        return store.computeIfAbsent(namespace + "/" + kind, k -> new LinkedHashMap<>());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // Only the API key form is accepted here; Sensu also accepts a Bearer access token
            // obtained from its authentication endpoint.
            if (!("Key " + apiKey).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, error("unauthorized", 16));
                return;
            }
            String[] parts = ex.getRequestURI().getPath().substring(PREFIX.length()).split("/", 3);
            if (parts.length < 2) {
                send(ex, 404, error("not found", 5));
                return;
            }
            String ns = parts[0];
            String kindName = parts[1];
            String name = parts.length > 2 ? parts[2] : null;
            // Any kind name is accepted and gets its own empty store on first use, whereas Sensu
            // answers 404 for a path that names no resource type it serves.
            Map<String, JsonObject> items = kind(ns, kindName);
            String method = ex.getRequestMethod();
            long now = System.currentTimeMillis() / 1000;
            if (name != null && name.endsWith("/execute") && "checks".equals(kindName) && "POST".equals(method)) {
                String check = name.substring(0, name.length() - "/execute".length());
                JsonObject issued = new JsonObject();
                issued.addProperty("issued", now);
                send(ex, items.containsKey(check) ? 202 : 404, items.containsKey(check) ? issued : error("not found", 5));
                return;
            }
            switch (method) {
                case "GET":
                    if (name == null) {
                        // Query parameters such as limit, continue or label and field selectors
                        // are ignored, so the whole list comes back; Sensu pages and filters lists
                        // with them.
                        send(ex, 200, gson.toJsonTree(new ArrayList<>(items.values())));
                    } else {
                        JsonObject item = items.get(name);
                        send(ex, item != null ? 200 : 404, item != null ? item : error("resource not found", 5));
                    }
                    return;
                case "DELETE":
                    if (name == null || items.remove(name) == null) {
                        send(ex, 404, error("resource not found", 5));
                    } else {
                        send(ex, 204, null);
                    }
                    return;
                case "POST":
                case "PUT":
                    JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject meta = body.has("metadata") && body.get("metadata").isJsonObject() ? body.getAsJsonObject("metadata") : new JsonObject();
                    body.add("metadata", meta);
                    meta.addProperty("namespace", ns);
                    // created_by is always set to admin here; Sensu records the user behind the
                    // credentials of the request.
                    meta.addProperty("created_by", "admin");
                    String key = name != null ? name : complete(kindName, body, meta, ns, now);
                    if (key == null || key.isEmpty()) {
                        send(ex, 400, error("resource name is required", 3));
                        return;
                    }
                    if ("POST".equals(method) && name == null && items.containsKey(key)) {
                        send(ex, 409, error("resource already exists", 6));
                        return;
                    }
                    items.put(key, body);
                    // A request that names the item gets 200 here, whereas Sensu answers a
                    // successful PUT on a named resource with 201.
                    send(ex, name == null ? 201 : 200, null);
                    return;
                default:
                    send(ex, 405, error("method not allowed", 12));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(e.toString(), 3));
        }
    }

    /** Fills in what Sensu computes for a new item and returns the name it is kept under. */
    private String complete(String kind, JsonObject body, JsonObject meta, String ns, long now) {
        switch (kind) {
            case "events":
                JsonObject entity = body.getAsJsonObject("entity");
                JsonObject check = body.getAsJsonObject("check");
                String entityName = entity.getAsJsonObject("metadata").get("name").getAsString();
                String checkName = check.getAsJsonObject("metadata").get("name").getAsString();
                check.addProperty("executed", now);
                entity.addProperty("last_seen", now);
                Map<String, JsonObject> entities = kind(ns, "entities");
                if (!entities.containsKey(entityName)) {
                    entity.addProperty("entity_class", "proxy");
                    entities.put(entityName, entity);
                }
                return entityName + "/" + checkName;
            case "silenced":
                String sub = body.has("subscription") && !body.get("subscription").isJsonNull() ? body.get("subscription").getAsString() : "*";
                String chk = body.has("check") && !body.get("check").isJsonNull() ? body.get("check").getAsString() : "*";
                String silencedName = sub + ":" + chk;
                meta.addProperty("name", silencedName);
                long begin = body.has("begin") && !body.get("begin").isJsonNull() ? body.get("begin").getAsLong() : now;
                long expire = body.has("expire") && !body.get("expire").isJsonNull() ? body.get("expire").getAsLong() : -1;
                body.addProperty("begin", begin);
                body.addProperty("expire_at", expire > 0 ? begin + expire : 0);
                return silencedName;
            default:
                JsonElement n = meta.get("name");
                return n == null || n.isJsonNull() ? null : n.getAsString();
        }
    }

    private JsonObject error(String message, int code) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("code", code);
        return e;
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
