/*
 * Small local replacement of the Oracle Cloud (OCI) REST API (not the real OCI): an HTTP server on
 * localhost that keeps, in memory, what the Oracle plug-ins call through the OCI SDK:
 *   Compute   /20160918: instances (list, launch, power action), VNIC attachments, VNICs
 *   Autoscaling /20181001: autoscaling configurations of instance pools
 *   File Storage /20171215: snapshots of file systems
 *   Logging   /20200531: logs of log groups (a flowlogs service log turns on a subnet's flow logs)
 * Instances are listed a page at a time: the limit parameter's count (else PAGE_SIZE) from the offset
 * given as page, with an opc-next-page header naming the next page while more remain.
 * Answers are computed from the requests: START/RESET make an instance RUNNING, STOP/SOFTSTOP make it
 * STOPPED; a launch gets a VNIC with the next private address of its subnet. An unknown id answers 404
 * NotAuthorizedOrNotFound. Requests must carry a signed Authorization header (the signature is not checked).
 * Subnets, file systems, instance pools and log groups are seeded through the add* methods.
 *
 * java stubs.oracle.OciServer [port]    (default 8091; seeds one of each and prints their ids)
 */
package stubs.oracle;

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
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves all calls under one lock, switching on the method, the first two path segments and
 * whether an id segment follows. Requests change the public maps in place and the answer is built
 * from them. Unlike OCI, every state change is finished before the response is sent, so a client
 * never sees a transitional lifecycle state such as PROVISIONING, STARTING or STOPPING.
 */
public class OciServer {
    /** Instances listed per page when the request sets no limit. */
    private static final int PAGE_SIZE = 2;
    private final Gson gson = new Gson();
    private final AtomicInteger ids = new AtomicInteger();
    public final Map<String, JsonObject> instances = new LinkedHashMap<>();
    public final Map<String, JsonObject> vnics = new LinkedHashMap<>();
    public final Map<String, JsonObject> vnicAttachments = new LinkedHashMap<>();
    public final Map<String, JsonObject> subnets = new LinkedHashMap<>();
    public final Map<String, JsonObject> instancePools = new LinkedHashMap<>();
    public final Map<String, JsonObject> autoScalingConfigurations = new LinkedHashMap<>();
    public final Map<String, JsonObject> fileSystems = new LinkedHashMap<>();
    public final Map<String, JsonObject> snapshots = new LinkedHashMap<>();
    public final Map<String, JsonObject> logGroups = new LinkedHashMap<>();
    public final Map<String, JsonObject> logs = new LinkedHashMap<>();
    private final HttpServer server;

    public OciServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        OciServer s = new OciServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        String subnet = s.addSubnet("ocid1.compartment.oc1..demo", "10.0.0.0/24");
        System.out.println("OCI API replacement at " + s.url() + "\nsubnet " + subnet
                + "\ninstance " + s.addInstance("ocid1.compartment.oc1..demo", "web1", subnet, "STOPPED")
                + "\ninstance pool " + s.addInstancePool("ocid1.compartment.oc1..demo")
                + "\nfile system " + s.addFileSystem("ocid1.compartment.oc1..demo")
                + "\nlog group " + s.addLogGroup("ocid1.compartment.oc1..demo"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String ocid(String type) {
        return "ocid1." + type + ".oc1.iad." + ids.incrementAndGet();
    }

    private JsonObject item(Map<String, JsonObject> store, String type, String compartmentId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ocid(type));
        o.addProperty("compartmentId", compartmentId);
        o.addProperty("lifecycleState", "ACTIVE");
        o.addProperty("timeCreated", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
        store.put(o.get("id").getAsString(), o);
        return o;
    }

    public synchronized String addSubnet(String compartmentId, String cidr) {
        JsonObject s = item(subnets, "subnet", compartmentId);
        s.addProperty("cidrBlock", cidr);
        return s.get("id").getAsString();
    }

    public synchronized String addInstancePool(String compartmentId) {
        return item(instancePools, "instancepool", compartmentId).get("id").getAsString();
    }

    public synchronized String addFileSystem(String compartmentId) {
        return item(fileSystems, "filesystem", compartmentId).get("id").getAsString();
    }

    public synchronized String addLogGroup(String compartmentId) {
        return item(logGroups, "loggroup", compartmentId).get("id").getAsString();
    }

    /** An instance with one VNIC in the subnet (with a public address when it is RUNNING). */
    public synchronized String addInstance(String compartmentId, String name, String subnetId, String state) {
        JsonObject body = new JsonObject();
        body.addProperty("compartmentId", compartmentId);
        body.addProperty("displayName", name);
        body.addProperty("shape", "VM.Standard.E4.Flex");
        body.addProperty("imageId", "ocid1.image.oc1.iad.demo");
        JsonObject vnic = new JsonObject();
        vnic.addProperty("subnetId", subnetId);
        body.add("createVnicDetails", vnic);
        JsonObject i = launch(body);
        i.addProperty("lifecycleState", state);
        return i.get("id").getAsString();
    }

    private JsonObject launch(JsonObject body) {
        JsonObject i = item(instances, "instance", str(body, "compartmentId"));
        for (String k : new String[]{"displayName", "availabilityDomain", "shape", "imageId"}) {
            i.add(k, body.get(k) != null ? body.get(k) : (k.equals("imageId") && body.has("sourceDetails")
                    ? body.getAsJsonObject("sourceDetails").get("imageId") : null));
        }
        // A launch answers RUNNING at once, where OCI returns a newly launched instance as
        // PROVISIONING.
        i.addProperty("lifecycleState", "RUNNING");
        i.addProperty("region", "iad");
        JsonObject shape = new JsonObject();
        shape.addProperty("ocpus", 1);
        // The shape config is fixed at 1 OCPU and 16 GB whatever shape or shapeConfig the launch
        // asks for, while OCI reports the configuration of the chosen shape.
        shape.addProperty("memoryInGBs", 16);
        shape.addProperty("processorDescription", "2.55 GHz AMD EPYC 7J13");
        i.add("shapeConfig", shape);
        i.add("freeformTags", new JsonObject());
        i.add("definedTags", new JsonObject());
        String subnetId = body.has("createVnicDetails") ? str(body.getAsJsonObject("createVnicDetails"), "subnetId") : null;
        JsonObject subnet = subnets.get(subnetId);
        if (subnet == null) {
            instances.remove(i.get("id").getAsString());
            return null;
        }
        JsonObject vnic = item(vnics, "vnic", i.get("compartmentId").getAsString());
        String cidr = subnet.get("cidrBlock").getAsString();
        int host = (int) vnicAttachments.values().stream().filter(a -> subnetId.equals(str(a, "subnetId"))).count() + 2;
        vnic.addProperty("subnetId", subnetId);
        vnic.addProperty("privateIp", cidr.substring(0, cidr.lastIndexOf('.') + 1) + host);
        vnic.addProperty("publicIp", "203.0.113." + host);
        vnic.addProperty("displayName", str(i, "displayName"));
        vnic.addProperty("macAddress", String.format("02:00:17:00:00:%02x", host));
        JsonObject att = item(vnicAttachments, "vnicattachment", i.get("compartmentId").getAsString());
        att.addProperty("instanceId", i.get("id").getAsString());
        att.addProperty("vnicId", vnic.get("id").getAsString());
        att.addProperty("subnetId", subnetId);
        att.addProperty("lifecycleState", "ATTACHED");
        return i;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JsonArray list(Map<String, JsonObject> store, Map<String, String> filter) {
        JsonArray out = new JsonArray();
        store.values().stream().filter(o -> filter.entrySet().stream().allMatch(f -> f.getValue() == null
                || f.getValue().equalsIgnoreCase(str(o, f.getKey())))).forEach(out::add);
        return out;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Signature ")) {
                send(ex, 401, error("NotAuthenticated", "The required information to complete authentication was not provided."));
                return;
            }
            String[] p = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex);
            JsonElement sent = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            JsonObject body = sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
            String path = String.join("/", List.of(p).subList(1, Math.min(p.length, 3)));
            String id = p.length > 3 ? URLDecoder.decode(p[3], StandardCharsets.UTF_8) : null;
            JsonElement result = null;
            switch (method + " " + path + (id == null ? "" : "/{id}")) {
                case "GET 20160918/instances":
                    Map<String, String> f = new HashMap<>();
                    f.put("compartmentId", q.get("compartmentId"));
                    f.put("lifecycleState", q.get("lifecycleState"));
                    JsonArray all = list(instances, f), page = new JsonArray();
                    // The page token is a plain numeric offset: with 5 instances and no limit,
                    // page 0 returns items 0 to 1 with opc-next-page 2, and page 4 returns only
                    // item 4 with no header. OCI's page tokens are opaque strings.
                    int from = Integer.parseInt(q.getOrDefault("page", "0"));
                    int to = Math.min(all.size(), from + Integer.parseInt(q.getOrDefault("limit", String.valueOf(PAGE_SIZE))));
                    for (int n = from; n < to; n++) {
                        page.add(all.get(n));
                    }
                    if (to < all.size()) {
                        ex.getResponseHeaders().set("opc-next-page", String.valueOf(to));
                    }
                    result = page;
                    break;
                case "POST 20160918/instances":
                    result = launch(body);
                    break;
                case "POST 20160918/instances/{id}":
                    JsonObject i = instances.get(id);
                    String action = q.getOrDefault("action", "").toUpperCase();
                    if (i != null) {
                        // Any action containing STOP (STOP, SOFTSTOP) gives STOPPED at once, and
                        // every other string, unknown ones included, gives RUNNING. OCI rejects
                        // unknown actions and moves through STOPPING or STARTING first.
                        i.addProperty("lifecycleState", action.contains("STOP") ? "STOPPED" : "RUNNING");
                        i.addProperty("lastAction", action);
                    }
                    result = i;
                    break;
                case "GET 20160918/vnicAttachments":
                    Map<String, String> af = new HashMap<>();
                    af.put("compartmentId", q.get("compartmentId"));
                    af.put("instanceId", q.get("instanceId"));
                    result = list(vnicAttachments, af);
                    break;
                case "GET 20160918/vnics/{id}":
                    result = vnics.get(id);
                    break;
                case "POST 20181001/autoScalingConfigurations":
                    String poolId = str(body.getAsJsonObject("resource"), "id");
                    if (instancePools.containsKey(poolId)) {
                        JsonObject c = item(autoScalingConfigurations, "autoscalingconfiguration", str(body, "compartmentId"));
                        body.entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
                        // The configuration is always enabled, even when the request sets
                        // isEnabled to false, which OCI would honour.
                        c.addProperty("isEnabled", true);
                        c.remove("lifecycleState");
                        result = c;
                    }
                    break;
                case "POST 20171215/snapshots":
                    String fsId = str(body, "fileSystemId");
                    if (fileSystems.containsKey(fsId)) {
                        if (snapshots.values().stream().anyMatch(s -> fsId.equals(str(s, "fileSystemId"))
                                && str(body, "name").equals(str(s, "name")))) {
                            send(ex, 409, error("Conflict", "A snapshot named " + str(body, "name") + " already exists"));
                            return;
                        }
                        JsonObject s = item(snapshots, "snapshot", str(fileSystems.get(fsId), "compartmentId"));
                        s.addProperty("fileSystemId", fsId);
                        s.addProperty("name", str(body, "name"));
                        result = s;
                    }
                    break;
                case "POST 20200531/logGroups/{id}":
                    JsonObject source = body.getAsJsonObject("configuration").getAsJsonObject("source");
                    if (logGroups.containsKey(id) && p.length == 5 && "logs".equals(p[4])
                            && (!"flowlogs".equals(str(source, "service")) || subnets.containsKey(str(source, "resource")))) {
                        JsonObject log = item(logs, "log", str(body.getAsJsonObject("configuration"), "compartmentId"));
                        body.entrySet().forEach(e -> log.add(e.getKey(), e.getValue()));
                        log.addProperty("logGroupId", id);
                        if ("flowlogs".equals(str(source, "service"))) {
                            subnets.get(str(source, "resource")).addProperty("flowLogId", log.get("id").getAsString());
                        }
                        ex.getResponseHeaders().set("opc-work-request-id", ocid("workrequest"));
                        // The log is stored and a subnet's flowLogId set before this 202 is sent,
                        // so the returned work request is already effectively done. OCI creates
                        // the log asynchronously and the work request must be polled.
                        send(ex, 202, null);
                        return;
                    }
                    break;
                default:
                    send(ex, 404, error("NotFound", "Not supported: " + method + " " + ex.getRequestURI().getPath()));
                    return;
            }
            if (result == null) {
                send(ex, 404, error("NotAuthorizedOrNotFound", "Authorization failed or requested resource not found."));
            } else {
                send(ex, 200, result);
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("InvalidParameter", e.toString()));
        }
    }

    private JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // Every response, errors included, gets a fresh request id drawn from the same counter as
        // resource ids, so ids in a run are not consecutive for one kind.
        ex.getResponseHeaders().set("opc-request-id", ocid("request"));
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
