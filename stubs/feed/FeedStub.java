// Stand-in for the recipe feed server (www.recipefeed.example), which can't be had here.
// Run: java stubs/feed/FeedStub.java PORT POSTS_FILE
// The app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT). It serves
// getAllArticle.php?projectid=607[&pageno=N] as {"posts":[...]}: page N (1 without pageno) holds
// posts (N-1)*10 to N*10-1 of the file's JSON list, in order; past the end the array is empty.
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedStub {

    static final int PAGE_SIZE = 10;

    public static void main(String[] args) throws IOException {
        List<String> posts = split(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            byte[] body = new byte[0];
            int status = 404;
            if (exchange.getRequestURI().getPath().endsWith("/getAllArticle.php") && "607".equals(query.get("projectid"))) {
                int page = Integer.parseInt(query.getOrDefault("pageno", "1"));
                int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, posts.size());
                int to = Math.min(from + PAGE_SIZE, posts.size());
                body = ("{\"posts\":[" + String.join(",", posts.subList(from, to)) + "]}").getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
            System.out.println(status + " " + exchange.getRequestURI());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Feed stub on 127.0.0.1:" + server.getAddress().getPort() + " with " + posts.size() + " posts");
    }

    /** The texts of the objects in a JSON list, in order. */
    static List<String> split(String json) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 1) {
                    start = i;
                }
            } else if (c == '}' || c == ']') {
                if (--depth == 1) {
                    items.add(json.substring(start, i + 1));
                }
            }
        }
        return items;
    }
}
