/*
 * Stand-in for the theme-materials server (s1.materials.example) that FlashVideoManager's catalog
 * and the themes' media come from; that server cannot be reached here. A small HTTP server on a
 * loopback port (com.sun.net.httpserver) that serves one folder:
 *   - GET .../getGroupFlashVideo: the catalog, in the JSON form FlashVideoManager.parseJson and
 *     MaterialBean.fromJson read, made from the folder's entries.txt, URLs pointing back here;
 *   - GET /files/<name>: that file of the folder, 404 when it is missing.
 * entries.txt has one theme a line, "name | video | small image | big image | flags", the flags
 * space-separated, any of voice, outside (featured), new, hot; lines starting with # are skipped.
 */
package materials;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class MaterialsServer {
    private final HttpServer server;
    private final File folder;

    private MaterialsServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Serves folder on 127.0.0.1:port (0 picks a free port) until stop(). */
    public static MaterialsServer start(File folder, int port) throws IOException {
        MaterialsServer materialsServer = new MaterialsServer(folder, port);
        materialsServer.server.start();
        return materialsServer;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to put in the app's catalog_url setting. */
    public String getCatalogUrl() {
        return "http://127.0.0.1:" + getPort() + "/getGroupFlashVideo";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.endsWith("/getGroupFlashVideo")) {
            body = catalog().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (file.isFile() && file.getParentFile().equals(folder)) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String catalog() throws IOException {
        String files = "http://127.0.0.1:" + getPort() + "/files/";
        StringBuilder conf = new StringBuilder();
        List<String> lines = Files.readAllLines(new File(folder, "entries.txt").toPath(), StandardCharsets.UTF_8);
        int index = 0;
        for (String line : lines) {
            String[] f = line.split("\\|");
            if (line.trim().isEmpty() || line.startsWith("#") || f.length < 4) {
                continue;
            }
            String flags = f.length > 4 ? " " + f[4].trim() + " " : "";
            conf.append(index == 0 ? "" : ",").append("{\"index\":").append(index).append(",\"sort_num\":").append(index++)
                    .append(",\"is_voice\":").append(flag(flags, "voice")).append(",\"is_new\":").append(flag(flags, "new"))
                    .append(",\"is_hot\":").append(flag(flags, "hot")).append(",\"is_lock\":0,\"material\":{")
                    .append("\"item_name\":\"").append(f[0].trim()).append("\",\"video_url\":\"").append(files).append(f[1].trim())
                    .append("\",\"small_image_url\":\"").append(files).append(f[2].trim())
                    .append("\",\"big_image_url\":\"").append(files).append(f[3].trim())
                    .append("\",\"out_big_image\":\"").append(files).append(f[3].trim())
                    .append("\",\"is_outside\":").append(flag(flags, "outside")).append(",\"desc\":\"").append(f[0].trim()).append("\"}}");
        }
        return "{\"status\":1,\"data\":[{\"conf\":[" + conf + "]}]}";
    }

    private static int flag(String flags, String name) {
        return flags.contains(" " + name + " ") ? 1 : 0;
    }
}
