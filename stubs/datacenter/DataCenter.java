// Stand-in for the company's data-collection centre (stubs/, not the real server): receives the
// events that DataUploader posts and prints each one. Start: java stubs/datacenter/DataCenter.java [port]
package datacenter;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class DataCenter {
    public static final int DEFAULT_PORT = 8765;

    /** Listens on loopback at port (0: any free port) and hands each posted body to sink. */
    public static HttpServer start(int port, final Consumer<String> sink) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                sink.accept(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port, body -> System.out.println("event " + body));
        System.out.println("data centre listening on http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
    }
}
