/*
 * Stand-in server for the app's backend (www.app-backend.example) and the outside services it
 * reaches (gpodder.net, news.google.com, g.etfv.co, news sites, radio streams, podcast feeds).
 * JDK 17 only. Every answer is built from the JSON files in the data directory (each an object
 * with "_comment" and "items"), filtered by the request's Host header, path and query; anything
 * else is 404.
 *
 * Run: java [-Dhttp.port=80] [-Dhttps.port=443] [-Dkeystore=target/standin.jks]
 *           [-Dkeystore.password=standin] [-Dstandin.log=true] stubs/server/StandIn.java [dataDir]
 * https.port=-1 turns the https listener off. The hosts reach it through stubs/hosts.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    static final String BACKEND = "/android/newsradiospodcasts/";
    /** Audio bytes between two ICY metadata blocks. */
    static final int METAINT = 8192;
    /** Audio bytes one stream connection sends before it closes. */
    static final int STREAM_BYTES = 4 * METAINT;
    static final boolean LOG = Boolean.getBoolean("standin.log");
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Path.of(args.length > 0 ? args[0] : "stubs/server/data");
        int httpPort = Integer.getInteger("http.port", 80);
        int httpsPort = Integer.getInteger("https.port", 443);
        if (httpsPort >= 0) {
            // Made first, so a missing keystore stops the start before anything listens.
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            start(https);
        }
        start(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50));
        System.out.println("StandIn: http " + httpPort + ", https " + httpsPort + ", data "
                + data.toAbsolutePath());
    }

    static void start(HttpServer server) {
        server.createContext("/", StandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("keystore.password", "standin").toCharArray();
        File file = new File(System.getProperty("keystore", "target/standin.jks"));
        KeyStore ks = KeyStore.getInstance(file, pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void handle(HttpExchange x) {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT)
                .replaceFirst(":\\d+$", "");
        String path = x.getRequestURI().getPath();
        try (x) {
            route(x, host, path, query(x.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
        if (LOG) {
            System.out.println(x.getRequestMethod() + " " + host + x.getRequestURI() + " -> "
                    + x.getResponseCode());
        }
    }

    /** Picks the answer by host and path; the data files are read again on every request. */
    static void route(HttpExchange x, String host, String path, Map<String, String> q) throws Exception {
        String key = host + path;
        switch (host) {
            case "www.app-backend.example":
                if (path.startsWith(BACKEND)) {
                    Map<String, Object> body = backend(path.substring(BACKEND.length()), q);
                    if (body != null) {
                        sendJson(x, body);
                        return;
                    }
                }
                break;
            case "gpodder.net":
                if (path.equals("/search.json")) {
                    String k = q.getOrDefault("q", "");
                    // gpodder.net's search also returns more fields per podcast, such as
                    // subscribers and website. Here each hit carries only title, description,
                    // logo_url and url, and a podcast matches when its title or description holds
                    // the q text, ignoring case.
                    sendJson(x, pick(list("podcasts.json"), m -> contains(m.get("title"), k)
                            || contains(m.get("description"), k), "title", "title", "description", "logo_url", "url"));
                    return;
                }
                break;
            case "news.google.com":
                if (path.equals("/news/feeds")) {
                    googleNews(x, q.getOrDefault("q", ""));
                    return;
                }
                break;
            case "g.etfv.co":
                // g.etfv.co returns the favicon of the site named in the path. Here any path gets
                // a plain 16x16 square whose colour comes only from the path's hash, so the image
                // never depends on a real site.
                send(x, 200, "image/png", png(path));
                return;
            default:
                for (Map<String, Object> pod : list("podcasts.json")) {
                    if (key.equals(key(pod.get("url")))) {
                        podcastFeed(x, pod);
                        return;
                    }
                    if (key.equals(key(pod.get("logo_url")))) {
                        send(x, 200, "image/png", png(path));
                        return;
                    }
                    for (Map<String, Object> ep : maps(pod.get("episodes"))) {
                        String media = str(ep.get("media"));
                        if (key.equals(key(media))) {
                            // The enclosure URL only redirects; the bytes live under /files/. The
                            // Host header keeps a trial port.
                            x.getResponseHeaders().set("Location", "http://" + x.getRequestHeaders().getFirst("Host")
                                    + path.replaceFirst("/media/", "/files/"));
                            send(x, 302, "text/plain", new byte[0]);
                            return;
                        }
                        if (key.equals(key(media).replaceFirst("/media/", "/files/"))) {
                            send(x, 200, "audio/mpeg", mp3((int) num(ep.get("kb")) * 1024));
                            return;
                        }
                    }
                }
                for (Map<String, Object> radio : list("radios.json")) {
                    if (key.equals(key(radio.get("WebUrl")))) {
                        stream(x, radio);
                        return;
                    }
                }
                for (Map<String, Object> site : list("sites.json")) {
                    if (host.equals(site.get("host")) && site(x, site, path)) {
                        return;
                    }
                }
        }
        send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- the app's backend -------------------------------------------------------------------

    /** Answers one backend script, or null for an unknown one. */
    static Map<String, Object> backend(String script, Map<String, String> q) throws IOException {
        switch (script) {
            case "getNewsPaperList.php":
                return wrap("NewsPapers", pick(list("newspapers.json"), eq("countryId", q.get("countryid")),
                        "NewsId", "NewsId", "Title", "WebUrl"));
            case "searchNews.php": {
                // Magazines are answered in the newspaper shape too, as the app reads only "NewsPapers".
                boolean magazines = "Magazine".equalsIgnoreCase(q.get("type"));
                return wrap("NewsPapers", pick(list(magazines ? "magazines.json" : "newspapers.json"),
                        titleHas(q.get("key")), "NewsId", magazines ? "MagazineId" : "NewsId", "Title", "WebUrl"));
            }
            case "getCategory.php":
                return wrap("Category", pick(list("categories.json"), m -> true,
                        "CategoryId", "CategoryId", "Name"));
            case "getMagazineList.php":
                return wrap("Magazines", pick(list("magazines.json"), eq("categoryId", q.get("categoryid")),
                        "MagazineId", "MagazineId", "Title", "WebUrl"));
            case "getNewRadioStationList.php":
                return wrap("RadioStation", pick(list("radios.json"), eq("countryId", q.get("countryid")),
                        "RadioId", "RadioId", "Title", "WebUrl"));
            case "getUsRadioStation.php":
                return wrap("RadioStation", pick(list("radios.json"), eq("stateId", q.get("stateid")),
                        "RadioId", "RadioId", "Title", "WebUrl"));
            case "searchReadioStation.php":
                return wrap("RadioStation", pick(list("radios.json"), titleHas(q.get("key")),
                        "RadioId", "RadioId", "Title", "WebUrl"));
            default:
                return null;
        }
    }

    static Map<String, Object> wrap(String name, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(name, value);
        return m;
    }

    /** Matches items whose numeric field equals the parameter; a missing or bad one matches none. */
    static Predicate<Map<String, Object>> eq(String field, String value) {
        return m -> m.get(field) instanceof Number && value != null
                && String.valueOf(num(m.get(field))).equals(value.trim());
    }

    static Predicate<Map<String, Object>> titleHas(String key) {
        return m -> contains(m.get("Title"), key);
    }

    static boolean contains(Object text, String key) {
        return text != null && key != null
                && text.toString().toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /**
     * Filters the items and copies out the named fields. The first two names are the output id
     * key and the data id key; the rest are copied as they are.
     */
    static List<Object> pick(List<Map<String, Object>> items, Predicate<Map<String, Object>> filter,
                             String idOut, String idIn, String... fields) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (filter.test(item)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put(idOut, item.get(idIn));
                for (String f : fields) {
                    m.put(f, item.get(f));
                }
                out.add(m);
            }
        }
        return out;
    }

    // ---- podcasts ----------------------------------------------------------------------------

    static void podcastFeed(HttpExchange x, Map<String, Object> pod) throws IOException {
        StringBuilder b = rssStart(str(pod.get("title")), str(pod.get("url")), str(pod.get("description")));
        b.append("<image><url>").append(esc(pod.get("logo_url"))).append("</url><title>")
                .append(esc(pod.get("title"))).append("</title><link>").append(esc(pod.get("url")))
                .append("</link></image>\n");
        for (Map<String, Object> ep : maps(pod.get("episodes"))) {
            b.append("<item><title>").append(esc(ep.get("title"))).append("</title><pubDate>")
                    .append(pubDate(ep.get("ageDays"))).append("</pubDate><description>")
                    .append(esc(ep.get("description"))).append("</description><guid>")
                    .append(esc(ep.get("media"))).append("</guid><enclosure url=\"").append(esc(ep.get("media")))
                    .append("\" type=\"audio/mpeg\" length=\"").append(num(ep.get("kb")) * 1024)
                    .append("\"/></item>\n");
        }
        sendRss(x, b);
    }

    // ---- news sites and RSS ------------------------------------------------------------------

    /** Serves a site's home page, its pages and its /rss.xml; false for any other path. */
    static boolean site(HttpExchange x, Map<String, Object> site, String path) throws IOException {
        String title = str(site.get("title"));
        String home = "http://" + site.get("host") + "/";
        List<Map<String, Object>> pages = maps(site.get("pages"));
        StringBuilder b = new StringBuilder();
        if (path.equals("/") || path.equals("/index.html")) {
            b.append("<ul>\n");
            for (Map<String, Object> p : pages) {
                b.append("<li><a href=\"").append(esc(p.get("path"))).append("\">").append(esc(p.get("title")))
                        .append("</a></li>\n");
            }
            b.append("</ul>\n<p><a href=\"#top\">Top</a> | <a href=\"").append(esc(offSite(site)))
                    .append("\">Our partner site</a></p>\n");
            sendHtml(x, title, title, b);
            return true;
        }
        if (path.equals("/rss.xml")) {
            b = rssStart(title, home, title + " - latest stories");
            for (Map<String, Object> p : pages) {
                rssItem(b, p, home);
            }
            sendRss(x, b);
            return true;
        }
        for (Map<String, Object> p : pages) {
            if (path.equals(p.get("path"))) {
                b.append("<p><i>").append(pubDate(p.get("ageDays"))).append("</i></p>\n<p>")
                        .append(esc(p.get("text"))).append("</p>\n<p><a href=\"/\">").append(esc(title))
                        .append("</a></p>\n");
                sendHtml(x, p.get("title") + " - " + title, str(p.get("title")), b);
                return true;
            }
        }
        return false;
    }

    /** The next site in sites.json, as the one off-site link of a home page. */
    static String offSite(Map<String, Object> site) throws IOException {
        List<Map<String, Object>> sites = list("sites.json");
        return "http://" + sites.get((sites.indexOf(site) + 1) % sites.size()).get("host") + "/";
    }

    static void googleNews(HttpExchange x, String k) throws IOException {
        StringBuilder b = rssStart("\"" + k + "\" - Google News", "https://news.google.com/",
                "News items matching " + k);
        for (Map<String, Object> site : list("sites.json")) {
            for (Map<String, Object> p : maps(site.get("pages"))) {
                if (contains(p.get("title"), k)) {
                    rssItem(b, p, "http://" + site.get("host") + "/");
                }
            }
        }
        sendRss(x, b);
    }

    static StringBuilder rssStart(String title, String link, String description) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n<title>")
                .append(esc(title)).append("</title><link>").append(esc(link)).append("</link><description>")
                .append(esc(description)).append("</description>\n");
    }

    static void rssItem(StringBuilder b, Map<String, Object> page, String home) {
        String link = home + str(page.get("path")).substring(1);
        b.append("<item><title>").append(esc(page.get("title"))).append("</title><link>").append(esc(link))
                .append("</link><guid>").append(esc(link)).append("</guid><pubDate>")
                .append(pubDate(page.get("ageDays"))).append("</pubDate><description>")
                .append(esc(page.get("text"))).append("</description></item>\n");
    }

    static void sendRss(HttpExchange x, StringBuilder b) throws IOException {
        b.append("</channel></rss>\n");
        send(x, 200, "application/rss+xml; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendHtml(HttpExchange x, String title, String heading, StringBuilder body) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title>\n<link rel=\"alternate\" type=\"application/rss+xml\" href=\"/rss.xml\"></head>\n"
                + "<body><a id=\"top\"></a><h1>" + esc(heading) + "</h1>\n" + body + "</body></html>\n";
        send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** RFC 822 date, ageDays before now, made at request time so "recent" stays recent. */
    static String pubDate(Object ageDays) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        double age = ageDays instanceof Number ? ((Number) ageDays).doubleValue() : 0;
        return f.format(new Date(System.currentTimeMillis() - (long) (age * 86400000L)));
    }

    // ---- radio streams -----------------------------------------------------------------------

    /**
     * Sends STREAM_BYTES of MP3 and closes. With "Icy-MetaData: 1" it adds icy-metaint and, after
     * every METAINT audio bytes, a StreamTitle block; the title moves through the playlist every
     * 10 s and with each block.
     */
    static void stream(HttpExchange x, Map<String, Object> radio) throws IOException {
        boolean icy = "1".equals(x.getRequestHeaders().getFirst("Icy-MetaData"));
        List<?> playlist = radio.get("playlist") instanceof List ? (List<?>) radio.get("playlist") : List.of();
        byte[] audio = mp3(STREAM_BYTES);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long slot = System.currentTimeMillis() / 10000;
        // A live radio stream keeps sending audio until the client disconnects. Here the whole
        // answer is built in memory first and stops after STREAM_BYTES (four METAINT chunks, 32768
        // audio bytes), so a player that keeps listening sees the stream end and must reconnect.
        for (int i = 0; i < STREAM_BYTES; i += METAINT) {
            out.write(audio, i, METAINT);
            if (icy) {
                String title = playlist.isEmpty() ? "" : str(playlist.get((int) ((slot + i / METAINT) % playlist.size())));
                byte[] meta = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                int blocks = (meta.length + 15) / 16;
                byte[] padded = new byte[blocks * 16];
                System.arraycopy(meta, 0, padded, 0, meta.length);
                out.write(blocks);
                out.write(padded);
            }
        }
        x.getResponseHeaders().set("icy-name", str(radio.get("Title")));
        if (icy) {
            x.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        // The answer goes out through send with a fixed Content-Length covering audio plus
        // metadata blocks, whereas live stream servers send audio with no length. A client that
        // trusts the length reads exactly these bytes and then sees the connection close.
        send(x, 200, "audio/mpeg", out.toByteArray());
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), cut to the given length. */
    static byte[] mp3(int length) {
        byte[] b = new byte[length];
        for (int i = 0; i + 4 <= length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0xC4;
        }
        return b;
    }

    /** A 16x16 PNG whose colour depends on the path. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- plumbing ----------------------------------------------------------------------------

    /** Sends the status and body with Content-Length; HEAD gets the headers only. */
    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(body);
        }
    }

    static void sendJson(HttpExchange x, Object value) throws IOException {
        StringBuilder b = new StringBuilder();
        Json.write(value, b);
        send(x, 200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Query parameters, form-decoded as UTF-8, or as ISO-8859-1 when that is not valid UTF-8. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                String d = URLDecoder.decode(v, StandardCharsets.UTF_8);
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        d.indexOf('\uFFFD') >= 0 ? URLDecoder.decode(v, StandardCharsets.ISO_8859_1) : d);
            }
        }
        return q;
    }

    /** host + path of a URL in the data, the form requests are matched on. */
    static String key(Object url) {
        URI u = URI.create(str(url));
        return String.valueOf(u.getHost()).toLowerCase(Locale.ROOT) + u.getPath();
    }

    /** The "items" array of a data file (the files are objects so they can carry a "_comment"). */
    static List<Map<String, Object>> list(String file) throws IOException {
        Object v = new Json(Files.readString(data.resolve(file))).value();
        return maps(v instanceof Map ? ((Map<?, ?>) v).get("items") : v);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object list) {
        return list instanceof List ? (List<Map<String, Object>>) list : List.of();
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    static String esc(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (next() != ']') {
                    l.add(value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) {
                return Boolean.valueOf(t);
            }
            return t.equals("null") ? null : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        char next() {
            skip();
            return s.charAt(i);
        }

        void skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("Expected " + c + " at " + i);
            }
            i++;
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int k = "nrtbf".indexOf(c);
                    if (c == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        b.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : c);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                String sep = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(e.getKey().toString(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append(sep.equals("{") ? "{}" : "}");
            } else if (v instanceof List) {
                String sep = "[";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(sep.equals("[") ? "[]" : "]");
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
