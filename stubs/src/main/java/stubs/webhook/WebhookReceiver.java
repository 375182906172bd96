/* Local replacement of a webhook endpoint (not a real one): an HTTP server on localhost that records every
 * POST it gets (path, headers, body) in memory, prints it and answers 200; GET returns the recorded bodies
 * as a JSON array. Usage: WebhookReceiver [port] (default 8089). */
package stubs.webhook;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebhookReceiver {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public WebhookReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                received.add(body);
                System.out.println("Received POST " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().entrySet() + "\n" + body);
                answer = "{\"received\":true}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = ("[" + String.join(",", received) + "]").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public List<String> getReceived() { return received; }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        WebhookReceiver receiver = new WebhookReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Webhook receiver on http://localhost:" + receiver.getPort() + "/");
    }
}
