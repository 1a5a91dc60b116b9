// Replacement for the wiki site that Detail reads, which no machine here reaches. JDK only; run it
// alone with `java stubs/site/wiki/WikiSite.java [pages folder] [port]` (port 80 needs root), or
// start it in-process with WikiSite.start. It serves the HTML files of its pages folder as
// articles, titled by their file names, and does what the site's search, "go" and random page do.
package wiki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

/**
 * Lists the pages folder again on every request, so added or removed files show at once, then
 * answers with a random article, the exact title, a search list or a 404 page, gzipped when the
 * client accepts gzip.
 */
public class WikiSite
{
    static final String RANDOM = "Служебная:Random";
    static final Random random = new Random();

    public static HttpServer start(Path pages, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(pages, exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        Path pages = Paths.get(args.length > 0 ? args[0] : "stubs/site/wiki/pages");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(pages, port);
        System.out.println("Serving " + pages + " on 127.0.0.1:" + port);
    }

    /** Titles compare with '_' and ' ' alike. */
    static String normalize(String title)
    {
        return title.trim().replace(' ', '_');
    }

    static TreeMap<String, Path> articles(Path pages) throws IOException
    {
        TreeMap<String, Path> articles = new TreeMap<>();
        try (Stream<Path> files = Files.list(pages))
        {
            files.filter(f -> f.toString().endsWith(".html")).forEach(f ->
            {
                String name = f.getFileName().toString();
                articles.put(normalize(name.substring(0, name.length() - 5)), f);
            });
        }
        return articles;
    }

    static String param(String query, String name)
    {
        if (query != null)
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name))
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        return null;
    }

    static void serve(Path pages, HttpExchange exchange) throws IOException
    {
        TreeMap<String, Path> articles = articles(pages);
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
        String search = path.equals("index.php") ? param(exchange.getRequestURI().getRawQuery(), "search") : null;
        // A search naming an existing title gets that article's HTML itself, whereas the wiki
        // answers such a "go" search with a redirect to the article's own address.
        String title = normalize(search != null ? search : path);
        int status = 200;
        String body;
        // The wiki's random page redirects to the chosen article; here its HTML comes straight
        // back with status 200, so the address stays the random page's.
        if (title.equals(normalize(RANDOM)))
        {
            List<Path> plain = new ArrayList<>();
            articles.forEach((name, file) -> { if (!name.contains(":")) plain.add(file); });
            body = Files.readString(plain.get(random.nextInt(plain.size())));
        }
        else if (articles.containsKey(title))
            body = Files.readString(articles.get(title));
        else if (search != null)
            body = results(search, articles);
        else
        {
            status = 404;
            body = page("Нет такой статьи", "<p>Статьи «" + escape(path) + "» здесь нет.</p>");
        }
        send(exchange, status, body);
    }

    static String results(String search, TreeMap<String, Path> articles)
    {
        StringBuilder list = new StringBuilder("<ul>");
        String wanted = normalize(search).toLowerCase();
        for (String name : articles.keySet())
            if (name.toLowerCase().contains(wanted))
                list.append("<li><a href=\"/").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                        .append("\">").append(escape(name.replace('_', ' '))).append("</a></li>");
        return page("Результаты поиска", "<p>Искали: " + escape(search) + "</p>" + list + "</ul>");
    }

    static String page(String heading, String content)
    {
        return "<html><head><title>" + escape(heading) + "</title></head><body><div id=\"globalWrapper\">"
                + "<div id=\"content\"><h1 id=\"firstHeading\">" + escape(heading) + "</h1>"
                + "<div id=\"bodyContent\">" + content + "</div></div>"
                + "<div id=\"footer\">Подвал сайта</div></div></body></html>";
    }

    static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip"))
        {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed))
            {
                gzip.write(bytes);
            }
            bytes = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
