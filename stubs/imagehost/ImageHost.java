/*
 * A stand-in for the app's remote image host (http://images.example/idea/...), which can't be had.
 * It serves <folder>/<category>/1 (<n>).jpg for /idea/<category>/1%20(<n>).jpg and 404 for anything
 * missing or outside the folder. The app's URLs stay as written: point the JVM's http.proxyHost /
 * http.proxyPort at it (127.0.0.1). Run: java imagehost.ImageHost <images folder> [port, 8080]
 */
package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageHost {
    /** The decoded paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File folder;
    private final HttpServer server;

    private ImageHost(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the folder on 127.0.0.1 at the port (0: any free one). */
    public static ImageHost start(File folder, int port) throws IOException {
        return new ImageHost(folder, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        File file = path.startsWith("/idea/") ? new File(folder, path.substring(6)).getCanonicalFile() : null;
        if (file == null || !file.isFile() || !file.getPath().startsWith(folder.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ImageHost host = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Image host on http://127.0.0.1:" + host.port() + "/ serving " + host.folder
                + " (use it as http.proxyHost/http.proxyPort)");
    }
}
