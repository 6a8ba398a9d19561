/*
 * Stand-in for the story sites and the update server that Urls names, which can't be reached
 * here. Listening on 127.0.0.1, it serves the stories of stubs/stories.txt (title, author, then
 * paragraphs; a blank line between stories) in the page forms that StoryScraper (list pages
 * /<category> and /<category>/index_<n>.shtml, articles /a/<n>.shtml) and StoryFetcher (/home,
 * the day's story) parse, and at /update/ the update JSON made from the values it is started with.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInSites implements HttpHandler {

    private static final int PAGES = 2;
    private static final Pattern ARTICLE = Pattern.compile("/a/(\\d+)\\.shtml");
    private static final Pattern LIST = Pattern.compile("/\\w+(?:/index_(\\d+)\\.shtml)?");

    private final List<String[]> stories = new ArrayList<>();
    private final HttpServer server;
    private final String updateJson;

    /**
     * Starts serving on 127.0.0.1:port (0 takes a free port); the update JSON offers versionCode
     * with description, to be downloaded from this server as daystory-<versionCode>.apk.
     */
    public StandInSites(int port, int versionCode, String description) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/stories.txt")), StandardCharsets.UTF_8)
                .replaceAll("(?m)^#.*\n", "");
        for (String story : text.trim().split("\n\n")) {
            stories.add(story.split("\n"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("versionCode", versionCode);
        update.put("description", description);
        update.put("appName", "daystory-" + versionCode + ".apk");
        update.put("downUrl", url() + "/daystory-" + versionCode + ".apk");
        updateJson = new Gson().toJson(update);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher article = ARTICLE.matcher(path);
        Matcher list = LIST.matcher(path);
        String body = null;
        if (path.startsWith("/update/")) {
            body = updateJson;
        } else if (path.equals("/home")) {
            String[] story = stories.get((int) (System.currentTimeMillis() / 86400000L % stories.size()));
            body = "<h1>" + story[0] + "</h1><div class=\"article_text\"><p>作者：" + story[1] + "</p>"
                    + paragraphs(story) + "</div><div class=\"article_text\">相关阅读</div>";
        } else if (article.matches() && Integer.parseInt(article.group(1)) < stories.size()) {
            String[] story = stories.get(Integer.parseInt(article.group(1)));
            body = "<h1>" + story[0] + "</h1><div class=\"wzxx\">作者：<a href=\"/author/\">" + story[1]
                    + "</a></div><div class=\"zw\">" + paragraphs(story) + "<div>广告</div><img src=\"/ad.png\"></div>";
        } else if (list.matches()) {
            int page = list.group(1) == null ? 1 : Integer.parseInt(list.group(1));
            StringBuilder links = new StringBuilder();
            for (int i = page - 1; i < stories.size(); i += PAGES) {
                links.append("<li><a href=\"/a/").append(i).append(".shtml\" title=\"").append(stories.get(i)[0])
                        .append("\">").append(stories.get(i)[0]).append("</a></li>");
            }
            body = "<ul class=\"list_gs\">" + links + "</ul><div class=\"total\">" + page + "/" + PAGES + "</div>";
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body == updateJson ? "application/json" : "text/html") + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String paragraphs(String[] story) {
        StringBuilder text = new StringBuilder();
        for (int i = 2; i < story.length; i++) {
            text.append("<p>").append(story[i]).append("</p>");
        }
        return text.toString();
    }
}
