// Stand-in for the speed-test download server that SpeedTestTask measures against (the code
// names none).
package localserver.speed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * Listens on the loopback address only and answers
 * {@code GET /speedtest/download} with {@code size} bytes of random data (a query parameter,
 * default 8 MB), sent at most {@code bytesPerSecond} fast when that is above 0, so a run shows a
 * known speed. Other paths give 404. The system property {@code networkspeed.speedtest.url}
 * points the app at it; {@code http://127.0.0.1:18090/speedtest/download} (DEFAULT_PORT) is the
 * app's default.
 * <p>
 * Run alone: {@code java localserver.speed.SpeedTestServer [port] [bytesPerSecond]}.
 */
public class SpeedTestServer {

    public static final int DEFAULT_PORT = 18090;
    public static final String PATH = "/speedtest/download";
    static final int DEFAULT_SIZE = 8 * 1024 * 1024;
    private static final int CHUNK = 8 * 1024;

    private final HttpServer server;
    private final long bytesPerSecond;

    /**
     * Port 0 takes a free one; bytesPerSecond 0 sends as fast as it can.
     */
    public SpeedTestServer(int port, long bytesPerSecond) throws IOException {
        this.bytesPerSecond = bytesPerSecond;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public SpeedTestServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to hand the app. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long size = DEFAULT_SIZE;
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.startsWith("size=")) {
                size = Long.parseLong(query.substring(5));
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[CHUNK];
            new Random().nextBytes(chunk);
            long begin = System.nanoTime();
            long sent = 0;
            try (OutputStream out = exchange.getResponseBody()) {
                while (sent < size) {
                    int n = (int) Math.min(CHUNK, size - sent);
                    out.write(chunk, 0, n);
                    sent += n;
                    if (bytesPerSecond > 0) {
                        long due = sent * 1000L / bytesPerSecond - (System.nanoTime() - begin) / 1000000L;
                        if (due > 0) {
                            Thread.sleep(due);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (a stopped test)
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        long rate = args.length > 1 ? Long.parseLong(args[1]) : 0;
        SpeedTestServer server = new SpeedTestServer(port, rate).start();
        System.out.println("speed test server on " + server.getUrl());
    }
}
