/*
 * Small local replacement of the ServiceNow table API (not the real service), for the ServiceNow
 * plug-ins. It keeps incidents, change requests, their comments (journal), user groups, users,
 * state choices and table fields in memory and answers GET/POST/PUT on /api/now/[v1/]table/<table>[/<sys_id>]
 * with basic authentication, equality filters, sysparm_query (=, STARTSWITH, LIKE joined by ^, and
 * ORDERBYDESC<field>), sysparm_limit, sysparm_fields and sysparm_display_value. A GET on a table named in
 * refused answers 403, as for a user without read rights on it.
 *
 * java stubs.servicenow.ServiceNowServer <port> <user> <password>
 */
package stubs.servicenow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceNowServer {
    static final Map<String, String> REFERENCES = Map.of("assignment_group", "sys_user_group",
            "assigned_to", "sys_user", "caller_id", "sys_user", "opened_by", "sys_user");
    static final Set<String> JOURNAL = Set.of("comments", "work_notes");
    static final Pattern CONDITION = Pattern.compile("(\\w+?)(STARTSWITH|LIKE|=)(.*)");
    static final Pattern ORDER = Pattern.compile("ORDERBYDESC(\\w+)");

    final String user;
    final String password;
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final Map<String, Integer> counters = new HashMap<>();
    final Gson gson = new Gson();
    public final Set<String> refused = Collections.synchronizedSet(new HashSet<>());
    HttpServer server;

    public ServiceNowServer(String user, String password) {
        this.user = user;
        this.password = password;
        for (String t : List.of("incident", "change_request", "sys_user_group", "sys_user", "sys_choice", "sys_dictionary", "sys_journal_field")) {
            tables.put(t, new ArrayList<>());
        }
        String[][] incidentStates = {{"1", "New"}, {"2", "In Progress"}, {"3", "On Hold"}, {"6", "Resolved"}, {"7", "Closed"}, {"8", "Canceled"}};
        for (String[] s : incidentStates) {
            insert("sys_choice", Map.of("name", "incident", "element", "state", "value", s[0], "label", s[1]));
        }
        String[][] changeStates = {{"-5", "New"}, {"-4", "Assess"}, {"-3", "Authorize"}, {"-2", "Scheduled"}, {"-1", "Implement"}, {"0", "Review"}, {"3", "Closed"}, {"4", "Canceled"}};
        for (String[] s : changeStates) {
            insert("sys_choice", Map.of("name", "change_request", "element", "state", "value", s[0], "label", s[1]));
        }
        for (String g : List.of("Service Desk", "Network", "Database")) {
            insert("sys_user_group", Map.of("name", g));
        }
        for (String u : List.of(user, "beth.anglin")) {
            insert("sys_user", Map.of("user_name", u, "name", u));
        }
        for (String f : List.of("number", "short_description", "description", "caller_id", "impact", "urgency", "priority", "state", "incident_state", "assignment_group", "assigned_to")) {
            boolean inTask = !f.equals("caller_id") && !f.equals("incident_state");
            insert("sys_dictionary", Map.of("name", inTask ? "task" : "incident", "element", f,
                    "column_label", f.replace('_', ' '), "mandatory", String.valueOf(f.equals("short_description"))));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ServiceNowServer s = new ServiceNowServer(args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
        s.start(port);
        System.out.println("ServiceNow replacement on http://localhost:" + s.port() + "/");
    }

    public ServiceNowServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/now/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one table, as stored. */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.get(name);
    }

    public synchronized Map<String, String> insert(String table, Map<String, String> values) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("sys_id", UUID.randomUUID().toString().replace("-", ""));
        String prefix = table.equals("incident") ? "INC" : table.equals("change_request") ? "CHG" : null;
        if (prefix != null) {
            int n = counters.merge(table, 1, Integer::sum);
            record.put("number", String.format("%s%07d", prefix, (prefix.equals("INC") ? 10000 : 30000) + n));
            record.put("state", table.equals("incident") ? "1" : "-5");
            if (table.equals("incident")) {
                record.put("incident_state", "1");
                record.put("impact", "3");
                record.put("urgency", "3");
                record.put("priority", "5");
            }
        }
        // Creation times use the server's local clock. The service returns stored date-time values
        // in UTC when display values are not asked for.
        record.put("sys_created_on", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        record.put("sys_created_by", user);
        update(table, record, values);
        tables.get(table).add(record);
        return record;
    }

    void update(String table, Map<String, String> record, Map<String, String> values) {
        values.forEach((k, v) -> {
            if (v == null || k.equals("sys_id") || k.equals("number")) {
                return;
            }
            if (JOURNAL.contains(k)) {
                tables.get("sys_journal_field").add(new LinkedHashMap<>(Map.of("sys_id", UUID.randomUUID().toString().replace("-", ""),
                        "element_id", record.get("sys_id"), "name", table, "element", k, "value", v,
                        "sys_created_by", user, "sys_created_on", LocalDateTime.now().toString())));
            } else if (REFERENCES.containsKey(k)) {
                Map<String, String> ref = reference(REFERENCES.get(k), v);
                record.put(k, ref != null ? ref.get("sys_id") : v);
            } else {
                record.put(k, v);
            }
        });
    }

    /** The record a reference value names: by sys_id, name or user_name. */
    Map<String, String> reference(String table, String value) {
        for (Map<String, String> r : tables.get(table)) {
            if (value.equals(r.get("sys_id")) || value.equals(r.get("name")) || value.equals(r.get("user_name"))) {
                return r;
            }
        }
        return null;
    }

    boolean matches(String table, Map<String, String> record, String field, String op, String value) {
        List<String> candidates = new ArrayList<>();
        candidates.add(record.getOrDefault(field, ""));
        if (REFERENCES.containsKey(field) && record.get(field) != null) {
            Map<String, String> ref = reference(REFERENCES.get(field), record.get(field));
            if (ref != null) {
                candidates.add(ref.getOrDefault("name", ""));
                candidates.add(ref.getOrDefault("user_name", ""));
            }
        }
        for (String c : candidates) {
            if (op.equals("=") ? c.equals(value) : op.equals("STARTSWITH") ? c.startsWith(value) : c.contains(value)) {
                return true;
            }
        }
        return false;
    }

    Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    Map<String, Object> render(String table, Map<String, String> record, Map<String, String> query, String base) {
        // "all" is treated like "true". References keep value next to display_value, and other
        // fields stay plain strings. For "all", the service returns a display_value and value pair
        // for every field, and for "true" it gives references without their value.
        boolean display = "true".equals(query.get("sysparm_display_value")) || "all".equals(query.get("sysparm_display_value"));
        Set<String> fields = query.containsKey("sysparm_fields") ? new HashSet<>(Arrays.asList(query.get("sysparm_fields").split(","))) : null;
        Map<String, Object> out = new LinkedHashMap<>();
        record.forEach((k, v) -> {
            if (REFERENCES.containsKey(k)) {
                Map<String, String> link = new LinkedHashMap<>();
                link.put("link", base + "api/now/table/" + REFERENCES.get(k) + "/" + v);
                link.put("value", v);
                if (display) {
                    Map<String, String> ref = reference(REFERENCES.get(k), v);
                    link.put("display_value", ref != null ? ref.get("name") : v);
                }
                out.put(k, link);
            } else if (display && (k.equals("state") || k.equals("incident_state"))) {
                out.put(k, tables.get("sys_choice").stream().filter(c -> c.get("name").equals(table) && c.get("element").equals("state")
                        && c.get("value").equals(v)).map(c -> c.get("label")).findFirst().orElse(v));
            } else {
                out.put(k, v);
            }
        });
        if (table.equals("incident") || table.equals("change_request")) {
            StringBuilder journal = new StringBuilder();
            for (Map<String, String> j : tables.get("sys_journal_field")) {
                if (j.get("element_id").equals(record.get("sys_id")) && j.get("element").equals("comments")) {
                    journal.insert(0, j.get("sys_created_on") + " - " + j.get("sys_created_by") + " (Additional comments)\n" + j.get("value") + "\n\n");
                }
            }
            out.put("comments", journal.toString());
        }
        if (fields != null) {
            out.keySet().retainAll(fields);
        }
        return out;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Only basic authentication with the one configured user is accepted; the service also
            // accepts other schemes such as OAuth bearer tokens.
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(auth)) {
                send(exchange, 401, error("User Not Authenticated", "Required to provide Auth information"));
                return;
            }
            // Only the unversioned and v1 paths are recognised, so a v2 table path ends in the 400
            // invalid table answer, though the service serves v2 as well.
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/now/(v1/)?", "");
            String[] parts = path.split("/");
            if (parts.length < 2 || !parts[0].equals("table") || !tables.containsKey(parts[1])) {
                send(exchange, 400, error("Invalid table " + (parts.length > 1 ? parts[1] : ""), null));
                return;
            }
            String table = parts[1];
            if (exchange.getRequestMethod().equals("GET") && refused.contains(table)) {
                send(exchange, 403, error("User Not Authorized", "ACL restricts the record retrieval"));
                return;
            }
            String sysId = parts.length > 2 ? parts[2] : null;
            Map<String, String> query = query(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            synchronized (this) {
                switch (exchange.getRequestMethod()) {
                    case "GET":
                        List<Object> result = new ArrayList<>();
                        // sysparm_offset is ignored, so every call starts at the first record, and
                        // no paging headers such as Link or X-Total-Count are sent; the service
                        // pages with these.
                        int limit = query.containsKey("sysparm_limit") ? Integer.parseInt(query.get("sysparm_limit")) : 10000;
                        List<Map<String, String>> records = new ArrayList<>(tables.get(table));
                        Matcher order = ORDER.matcher(query.getOrDefault("sysparm_query", ""));
                        if (order.find()) {
                            Collections.reverse(records); // among equal values, the later record first
                            records.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault(order.group(1), "")).reversed());
                        }
                        for (Map<String, String> record : records) {
                            if (result.size() >= limit) {
                                break;
                            }
                            if (sysId != null && !sysId.equals(record.get("sys_id"))) {
                                continue;
                            }
                            boolean ok = true;
                            for (Map.Entry<String, String> e : query.entrySet()) {
                                if (e.getKey().equals("sysparm_query")) {
                                    // Only =, STARTSWITH and LIKE conditions are applied, with
                                    // case-sensitive comparison. Others, such as != or an
                                    // ascending ORDERBY, fail the pattern and are skipped. A ^OR
                                    // part is read as a condition on a field whose name starts
                                    // with OR, so it rejects the record instead of widening the
                                    // match as the service does.
                                    for (String condition : e.getValue().split("\\^")) {
                                        Matcher m = CONDITION.matcher(condition);
                                        if (m.matches() && !matches(table, record, m.group(1), m.group(2), m.group(3))) {
                                            ok = false;
                                        }
                                    }
                                } else if (!e.getKey().startsWith("sysparm_") && !matches(table, record, e.getKey(), "=", e.getValue())) {
                                    ok = false;
                                }
                            }
                            if (ok) {
                                result.add(render(table, record, query, base));
                            }
                        }
                        if (sysId != null && result.isEmpty()) {
                            send(exchange, 404, error("No Record found", "Record doesn't exist or ACL restricts the record retrieval"));
                        } else {
                            send(exchange, 200, Map.of("result", result));
                        }
                        return;
                    case "POST":
                    case "PUT":
                        Map<String, String> values = new LinkedHashMap<>();
                        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                        if (body != null) {
                            // like the service, a field value that is no plain value (object, array) is ignored
                            body.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                                    .forEach(e -> values.put(e.getKey(), e.getValue().getAsString()));
                        }
                        if (exchange.getRequestMethod().equals("POST")) {
                            send(exchange, 201, Map.of("result", render(table, insert(table, values), query, base)));
                            return;
                        }
                        Map<String, String> record = tables.get(table).stream().filter(r -> r.get("sys_id").equals(sysId)).findFirst().orElse(null);
                        if (record == null) {
                            send(exchange, 404, error("No Record found", "Record doesn't exist or ACL restricts the record retrieval"));
                            return;
                        }
                        update(table, record, values);
                        send(exchange, 200, Map.of("result", render(table, record, query, base)));
                        return;
                    default:
                        send(exchange, 405, error("Method not Supported", null));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage()), null));
        }
    }

    static Map<String, Object> error(String message, String detail) {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("message", message);
        error.put("detail", detail);
        return Map.of("error", error, "status", "failure");
    }

    void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
