/*
 * Small local replacement of the Google Cloud APIs the GCP plug-ins call (not the real Google Cloud): an
 * HTTP server on localhost that keeps instances, disks, snapshots, autoscalers, subnetworks, networks,
 * SQL instances and GKE clusters in memory, keyed by their REST path from "projects/" on (so the Compute
 * "compute/v1/", SQL Admin "v1/" and GKE "v1/" prefixes all land in one store). It answers:
 *   POST /token                                  the OAuth token exchange of a service-account key
 *   GET .../{collection}                         list ("items", or "clusters" for GKE)
 *   GET .../{collection}/{name}                  read, 404 if unknown
 *   POST .../{collection}                        insert (409 if the name exists; an instance's boot disk must exist;
 *                                                an instance is RUNNING unless the request gives its status)
 *   PUT .../{collection}?{kind}=name             update (autoscalers), 404 if unknown
 *   PATCH / DELETE .../{collection}/{name}       merge / remove, 404 if unknown
 *   POST .../{collection}/{name}/{action}        start, stop, reset, createSnapshot, addPeering, restart
 * Every call but the token one needs "Authorization: Bearer ...". Each change answers a finished
 * Operation and is recorded in operations() as "<action> <path>".
 *
 * java stubs.gcp.GcpServer [port]    (default 8085); point the plug-ins at it with -Dgcp.root_url=<url>
 */
package stubs.gcp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Routes each request by the collection name found among the last three path segments after
 * projects/. This lets Compute, SQL Admin and GKE calls share one sorted store and the same list,
 * read, insert, update, patch, delete and action code. Unlike Google Cloud, every change takes
 * effect before the response is sent, so a caller that polls the returned operation never sees it
 * PENDING or RUNNING.
 */
public class GcpServer {
    private static final Set<String> COLLECTIONS = Set.of("instances", "disks", "snapshots", "autoscalers",
            "subnetworks", "networks", "clusters");
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> store = Collections.synchronizedMap(new TreeMap<>());
    private final List<String> operations = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger counter = new AtomicInteger();
    private final HttpServer server;

    public GcpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GcpServer s = new GcpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Google Cloud API replacement at " + s.url() + " (token_uri " + s.url() + "token)");
    }

    /** The root URL of the APIs, as gcp.root_url takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Puts a resource into a collection, e.g. add("projects/demo/zones/z/instances", "{\"name\":\"vm1\"}"). */
    public JsonObject add(String collection, String json) {
        JsonObject resource = JsonParser.parseString(json).getAsJsonObject();
        store.put(collection + "/" + resource.get("name").getAsString(), resource);
        return resource;
    }

    /** The resource at a path, or null. */
    public JsonObject get(String path) {
        return store.get(path);
    }

    public List<String> operations() {
        return operations;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override : ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
            String text = new String((gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/token") && method.equals("POST")) {
                // Hands out a new token without reading or verifying the posted assertion, which
                // Google's token endpoint checks before granting one.
                send(ex, 200, "{\"access_token\":\"token-" + counter.incrementAndGet() + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only the Bearer prefix is checked, so any token value passes, including one never
            // issued by /token; Google rejects unknown or expired tokens with 401.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "Request is missing required authentication credential");
                return;
            }
            int at = path.indexOf("projects/");
            if (at < 0) {
                error(ex, 404, "Unknown path " + path);
                return;
            }
            String p = path.substring(at);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String[] seg = p.split("/");
            String last = seg[seg.length - 1];
            String parent = p.substring(0, Math.max(0, p.lastIndexOf('/')));
            if (COLLECTIONS.contains(last)) {
                collection(ex, method, p, last, body);
            } else if (seg.length > 1 && COLLECTIONS.contains(seg[seg.length - 2])) {
                resource(ex, method, p, body);
            } else if (seg.length > 2 && COLLECTIONS.contains(seg[seg.length - 3]) && method.equals("POST")) {
                action(ex, parent, last, body);
            } else {
                error(ex, 404, "Unknown path " + p);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Invalid request: " + e.getMessage());
        }
    }

    private void collection(HttpExchange ex, String method, String p, String kind, JsonObject body) throws IOException {
        if (method.equals("GET")) {
            JsonArray items = new JsonArray();
            synchronized (store) {
                // Lists everything directly under the collection path. The filter, maxResults and
                // pageToken parameters that Google's list calls accept are ignored, so no
                // nextPageToken is ever returned.
                store.forEach((k, v) -> { if (k.startsWith(p + "/") && k.indexOf('/', p.length() + 1) < 0) items.add(v); });
            }
            JsonObject list = new JsonObject();
            if (kind.equals("clusters")) {
                list.add("clusters", items);
            } else if (items.size() > 0) {
                list.add("items", items);
            }
            send(ex, 200, gson.toJson(list));
            return;
        }
        String query = ex.getRequestURI().getQuery();
        String name = body.has("name") ? body.get("name").getAsString() : query == null ? "" : query.replaceAll(".*=", "");
        String target = p + "/" + name;
        if (method.equals("PUT")) {
            if (!store.containsKey(target)) {
                error(ex, 404, "The resource '" + target + "' was not found");
                return;
            }
            body.addProperty("name", name);
            store.put(target, body);
            operation(ex, "update", target);
        } else if (method.equals("POST")) {
            if (store.containsKey(target)) {
                error(ex, 409, "The resource '" + target + "' already exists");
                return;
            }
            for (JsonElement disk : body.has("disks") ? body.getAsJsonArray("disks") : new JsonArray()) {
                String source = disk.getAsJsonObject().get("source").getAsString();
                if (!store.containsKey(source.substring(source.indexOf("projects/")))) {
                    error(ex, 404, "The resource '" + source + "' was not found");
                    return;
                }
            }
            // A new instance is RUNNING the moment it is inserted; on Compute Engine it first
            // passes through PROVISIONING and STAGING.
            if (kind.equals("instances") && !body.has("status")) {
                body.addProperty("status", "RUNNING");
            }
            store.put(target, body);
            operation(ex, "insert", target);
        } else {
            error(ex, 405, method + " not allowed on " + p);
        }
    }

    private void resource(HttpExchange ex, String method, String p, JsonObject body) throws IOException {
        JsonObject resource = store.get(p);
        if (resource == null) {
            error(ex, 404, "The resource '" + p + "' was not found");
        } else if (method.equals("GET")) {
            send(ex, 200, gson.toJson(resource));
        } else if (method.equals("DELETE")) {
            store.remove(p);
            operation(ex, "delete", p);
        } else if (method.equals("PATCH")) {
            body.entrySet().forEach(e -> resource.add(e.getKey(), e.getValue()));
            // Each patch sets a new fingerprint but never compares the one sent in the request, so
            // a stale fingerprint is accepted where Compute Engine would reject it.
            resource.addProperty("fingerprint", "fp-" + counter.incrementAndGet());
            operation(ex, "patch", p);
        } else {
            error(ex, 405, method + " not allowed on " + p);
        }
    }

    private void action(HttpExchange ex, String p, String action, JsonObject body) throws IOException {
        JsonObject resource = store.get(p);
        if (resource == null) {
            error(ex, 404, "The resource '" + p + "' was not found");
            return;
        }
        switch (action) {
            case "start": case "reset": resource.addProperty("status", "RUNNING"); break;
            // Status jumps straight to TERMINATED; on Compute Engine a stopping instance reports
            // STOPPING first.
            case "stop": resource.addProperty("status", "TERMINATED"); break;
            case "restart": resource.addProperty("state", "RUNNABLE"); break;
            case "createSnapshot":
                body.addProperty("sourceDisk", url() + "compute/v1/" + p);
                body.addProperty("status", "READY");
                add(p.substring(0, p.indexOf("/", "projects/".length())) + "/global/snapshots", gson.toJson(body));
                break;
            case "addPeering":
                JsonObject peering = body.getAsJsonObject("networkPeering");
                peering.addProperty("state", "ACTIVE");
                if (!resource.has("peerings")) {
                    resource.add("peerings", new JsonArray());
                }
                resource.getAsJsonArray("peerings").add(peering);
                break;
            default:
                error(ex, 400, "Unknown action " + action);
                return;
        }
        operation(ex, action, p);
    }

    private void operation(HttpExchange ex, String type, String target) throws IOException {
        operations.add(type + " " + target);
        JsonObject op = new JsonObject();
        op.addProperty("name", "operation-" + counter.incrementAndGet());
        op.addProperty("operationType", type);
        op.addProperty("targetLink", url() + target);
        op.addProperty("status", "DONE");
        send(ex, 200, gson.toJson(op));
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("reason", code == 404 ? "notFound" : "invalid");
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", error);
        send(ex, code, gson.toJson(wrapper));
    }

    private void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
