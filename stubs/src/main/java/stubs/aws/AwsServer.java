/*
 * Small local replacement of the AWS RDS and EC2 query APIs (not the real AWS): an HTTP server on
 * localhost that keeps DB clusters, DB instances, DB snapshots, EC2 volumes and EC2 snapshots in
 * memory and answers the form-encoded "Action=...&Version=..." POSTs that the AWS SDK for Java 1.x
 * sends, with XML replies in the shapes its unmarshallers read. Only the actions the 003 plug-ins
 * call: StartDBCluster, StopDBCluster, StartDBInstance, CreateDBSnapshot (rds) and CreateSnapshot
 * (ec2); the service is taken from the credential scope of the Authorization header, whose access
 * key must be the one given (the signature is not checked). A started cluster or instance is then
 * available, a stopped cluster stopped; an unknown name or a wrong state gets AWS's error code.
 *
 * java stubs.aws.AwsServer [port] [accessKey] [cluster:ID:STATUS|instance:ID:STATUS|volume:ID ...]
 */
package stubs.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AwsServer {
    /** An EC2 snapshot: the volume it was taken of and its description. */
    public record Snapshot(String volumeId, String description) {}

    /** DB cluster and DB instance statuses by identifier, DB snapshots' instances, volumes, EC2 snapshots by id. */
    public final Map<String, String> clusters = new ConcurrentHashMap<>();
    public final Map<String, String> instances = new ConcurrentHashMap<>();
    public final Map<String, String> dbSnapshots = new ConcurrentHashMap<>();
    public final Map<String, Integer> volumes = new ConcurrentHashMap<>();
    public final Map<String, Snapshot> snapshots = new ConcurrentHashMap<>();
    private final String accessKey;
    private final HttpServer server;

    public AwsServer(int port, String accessKey) throws IOException {
        this.accessKey = accessKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AwsServer s = new AwsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091, args.length > 1 ? args[1] : "AKIDLOCAL");
        for (int i = 2; i < args.length; i++) {
            String[] p = args[i].split(":");
            switch (p[0]) {
                case "cluster" -> s.clusters.put(p[1], p[2]);
                case "instance" -> s.instances.put(p[1], p[2]);
                // Any argument whose kind is neither cluster nor instance adds a volume of fixed
                // size 8, which CreateSnapshot then echoes as volumeSize; AWS reports the volume's
                // own size.
                default -> s.volumes.put(p[1], 8);
            }
        }
        System.out.println("AWS RDS/EC2 replacement at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Thrown for an AWS error reply: HTTP status, error code, message. */
    static class Fault extends Exception {
        final int status;
        final String code;

        Fault(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        int at = auth.indexOf("Credential=");
        String[] scope = at < 0 ? new String[0] : auth.substring(at + 11).split("[/,]");
        boolean ec2 = scope.length > 3 && "ec2".equals(scope[3]);
        String action = form.getOrDefault("Action", "");
        String requestId = UUID.randomUUID().toString();
        String ns = ec2 ? "http://ec2.amazonaws.com/doc/2016-11-15/" : "http://rds.amazonaws.com/doc/2014-10-31/";
        try {
            if (scope.length < 4 || !accessKey.equals(scope[0])) {
                throw ec2 ? new Fault(401, "AuthFailure", "AWS was not able to validate the provided access credentials")
                        : new Fault(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
            }
            String body = ec2 ? ec2(action, form) : rds(action, form);
            String xml = ec2 ? "<" + action + "Response xmlns=\"" + ns + "\"><requestId>" + requestId + "</requestId>" + body + "</" + action + "Response>"
                    : "<" + action + "Response xmlns=\"" + ns + "\"><" + action + "Result>" + body + "</" + action + "Result>"
                    + "<ResponseMetadata><RequestId>" + requestId + "</RequestId></ResponseMetadata></" + action + "Response>";
            send(ex, 200, xml);
        } catch (Fault f) {
            String error = "<Error>" + (ec2 ? "" : "<Type>Sender</Type>") + "<Code>" + f.code + "</Code><Message>" + esc(f.getMessage()) + "</Message></Error>";
            send(ex, f.status, ec2 ? "<Response><Errors>" + error + "</Errors><RequestID>" + requestId + "</RequestID></Response>"
                    : "<ErrorResponse xmlns=\"" + ns + "\">" + error + "<RequestId>" + requestId + "</RequestId></ErrorResponse>");
        }
    }

    private String rds(String action, Map<String, String> form) throws Fault {
        switch (action) {
            case "StartDBCluster", "StopDBCluster" -> {
                String id = form.get("DBClusterIdentifier");
                String status = clusters.get(id);
                boolean start = action.startsWith("Start");
                if (status == null) {
                    throw new Fault(404, "DBClusterNotFoundFault", "DBCluster " + id + " not found.");
                }
                if (!status.equals(start ? "stopped" : "available")) {
                    throw new Fault(400, "InvalidDBClusterStateFault", "DbCluster " + id + " is in " + status
                            + " state but expected it to be " + (start ? "stopped" : "available") + ".");
                }
                clusters.put(id, start ? "available" : "stopped");
                return "<DBCluster><DBClusterIdentifier>" + esc(id) + "</DBClusterIdentifier><Status>"
                        + (start ? "starting" : "stopping") + "</Status></DBCluster>";
            }
            case "StartDBInstance" -> {
                String id = form.get("DBInstanceIdentifier");
                String status = instance(id);
                if (!"stopped".equals(status)) {
                    throw new Fault(400, "InvalidDBInstanceState", "Instance " + id + " is not stopped, it is " + status + ".");
                }
                instances.put(id, "available");
                return "<DBInstance><DBInstanceIdentifier>" + esc(id) + "</DBInstanceIdentifier><DBInstanceStatus>starting</DBInstanceStatus></DBInstance>";
            }
            case "CreateDBSnapshot" -> {
                String id = form.get("DBInstanceIdentifier");
                String name = form.get("DBSnapshotIdentifier");
                String status = instance(id);
                if (dbSnapshots.containsKey(name)) {
                    throw new Fault(400, "DBSnapshotAlreadyExists", "Cannot create the snapshot because a snapshot with the identifier " + name + " already exists.");
                }
                if (!"available".equals(status)) {
                    throw new Fault(400, "InvalidDBInstanceState", "Cannot create a snapshot because the database instance " + id + " is not currently in the available state.");
                }
                // The instance's status is left unchanged, unlike RDS, where the instance shows
                // backing-up while the snapshot is taken; the snapshot itself keeps no status
                // here, so it never completes.
                dbSnapshots.put(name, id);
                return "<DBSnapshot><DBSnapshotIdentifier>" + esc(name) + "</DBSnapshotIdentifier><DBInstanceIdentifier>" + esc(id)
                        + "</DBInstanceIdentifier><Status>creating</Status><SnapshotType>manual</SnapshotType></DBSnapshot>";
            }
            default -> throw new Fault(400, "InvalidAction", "Could not find operation " + action + " for version " + form.get("Version"));
        }
    }

    private String instance(String id) throws Fault {
        String status = instances.get(id);
        if (status == null) {
            throw new Fault(404, "DBInstanceNotFound", "DBInstance " + id + " not found.");
        }
        return status;
    }

    private String ec2(String action, Map<String, String> form) throws Fault {
        if (!"CreateSnapshot".equals(action)) {
            throw new Fault(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
        }
        String volumeId = form.get("VolumeId");
        Integer size = volumes.get(String.valueOf(volumeId));
        if (size == null) {
            throw new Fault(400, "InvalidVolume.NotFound", "The volume '" + volumeId + "' does not exist.");
        }
        // Snapshot ids come from a counter written as 17 hex digits, so the first is
        // snap-00000000000000001; the ids AWS hands out do not follow a sequence.
        String id = String.format("snap-%017x", snapshots.size() + 1);
        String description = form.getOrDefault("Description", "");
        snapshots.put(id, new Snapshot(volumeId, description));
        // The owner id and the encrypted flag are fixed, and the snapshot stays pending because
        // nothing moves it on; AWS returns the owning account and the volume's encryption, and
        // later marks the snapshot completed.
        return "<snapshotId>" + id + "</snapshotId><volumeId>" + esc(volumeId) + "</volumeId><status>pending</status><startTime>"
                + Instant.now() + "</startTime><ownerId>111122223333</ownerId><volumeSize>" + size
                + "</volumeSize><description>" + esc(description) + "</description><encrypted>false</encrypted>";
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
