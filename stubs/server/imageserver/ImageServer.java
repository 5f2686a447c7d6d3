// Stand-in for the image server that MainActivity's urlCloud names: serves the files under stubs/
// (stubs/naruto/na1.jpg..na44.jpg) on 127.0.0.1; a name it lacks gets 404.
package imageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ImageServer {
    private final HttpServer server;

    public ImageServer() throws Exception {
        Path root = Paths.get("stubs").toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The base that the app appends "1.jpg".."44.jpg" to. */
    public String urlCloud() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/naruto/na";
    }
}
