/*
 * Stand-in for the like server that templates.UpdateLikeCount posts to, which is not to be had
 * here. On the JDK alone: it answers POST on the add and sub paths with the form field "link",
 * keeps each link's like count in memory and prints every change.
 * Start: java stubs/likeserver/LikeServer.java 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LikeServer {
    private static final String PATH = "/public_html/android_ads/";
    private static final Map<String, Integer> likes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH + "update_like_add_glitch.php", exchange -> change(exchange, 1));
        server.createContext(PATH + "update_like_sub_glitch.php", exchange -> change(exchange, -1));
        server.start();
        System.out.println("Like server on http://localhost:" + port);
    }

    private static void change(HttpExchange exchange, int step) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String link = null;
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals("link")) {
                link = URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
            }
        }
        String reply = "{\"success\":0}";
        if (link != null) {
            System.out.println(link + " " + likes.merge(link, step, Integer::sum));
            reply = "{\"success\":1}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
