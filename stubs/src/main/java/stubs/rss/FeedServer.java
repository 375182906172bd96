/* Local replacement of the status pages' RSS feeds (not a real status page): a small HTTP file server on
 * localhost that serves the files of one folder, e.g. http://localhost:PORT/aws.rss for DIR/aws.rss.
 * Usage: FeedServer <dir> [port] */
package stubs.rss;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {
    private final HttpServer server;

    public FeedServer(Path dir, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(dir) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", found ? "application/rss+xml" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        FeedServer server = new FeedServer(Paths.get(args[0]).toAbsolutePath().normalize(),
                args.length > 1 ? Integer.parseInt(args[1]) : 8088);
        System.out.println("Serving " + args[0] + " on http://localhost:" + server.getPort() + "/");
    }
}
