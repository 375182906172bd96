/* Local replacement of a MongoDB server (not a real MongoDB): mongo-java-server with its in-memory backend,
 * speaking the MongoDB wire protocol on localhost. Usage: LocalMongoServer [port] (default 27017). */
package stubs.mongodb;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

public class LocalMongoServer {
    private final MongoServer server = new MongoServer(new MemoryBackend());

    public LocalMongoServer(int port) {
        server.bind("localhost", port);
    }

    public int getPort() { return server.getLocalAddress().getPort(); }

    public void stop() { server.shutdownNow(); }

    public static void main(String[] args) {
        LocalMongoServer server = new LocalMongoServer(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        System.out.println("MongoDB wire-protocol server (in memory) on localhost:" + server.getPort());
    }
}
