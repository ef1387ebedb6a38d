/*
 * Stand-in for every outside server the app talks to, for runs and tests on this machine: the
 * weather host, the weather icon host, the update host (/cusv/), the news feeds and the CASEE ad
 * platform. The app reaches it as its http proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so each request names the host it was meant for. Its answers come from
 * the files in stubs/data.
 *
 * Run: java stubs/StubServer.java PORT   (from the project's root)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    static final Path DATA = Paths.get("stubs", "data");
    static final Path CLICKS = Paths.get("target", "ad-clicks.log");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = uri.getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " http://" + host + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + (body.isEmpty() ? "" : " " + body));
        try {
            if (host.equals("php.weather.sina.com.cn") && path.equals("/xml.php")) {
                send(ex, "text/xml; charset=UTF-8", weather(query(uri, "city")));
            } else if (host.equals("www.sinaimg.cn") && path.endsWith(".gif")) {
                send(ex, "image/gif", gif(path, Integer.parseInt(path.replaceAll(".*/(\\d+)_\\d+/.*", "$1"))));
            } else if (host.equals("203.0.113.10") && path.startsWith("/cusv/")) {
                send(ex, path.endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8",
                        Files.readAllBytes(DATA.resolve(path.substring(1))));
            } else if (host.endsWith("news.sohu.com") && path.startsWith("/rss/")) {
                send(ex, "text/xml; charset=UTF-8", rss("http://" + host + path));
            } else if (host.equals("wap.casee.cn") && path.equals("/mo/SiteAd.ad")) {
                send(ex, "application/json; charset=UTF-8", Files.readAllBytes(DATA.resolve("ad.json")));
            } else if (host.equals("wap.casee.cn") && path.equals("/mo/Click.ad")) {
                Files.createDirectories(CLICKS.getParent());
                Files.write(CLICKS, (uri.getRawQuery() + " " + body + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                send(ex, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("wap.casee.cn") && path.endsWith(".gif")) {
                send(ex, "image/gif", gif(path, 38));
            } else {
                notFound(ex);
            }
        } catch (IOException | RuntimeException e) {
            notFound(ex);
        }
    }

    static String query(URI uri, String name) {
        for (String pair : uri.getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The city's days from weather.tsv, day 0 being today by this machine's clock. */
    static byte[] weather(String city) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weather>\n");
        for (String[] f : rows("weather.tsv", city)) {
            LocalDate date = LocalDate.now().plusDays(Integer.parseInt(f[1]));
            sb.append("<day date=\"").append(date).append("\" week=\"")
                    .append(date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA))
                    .append("\" ").append(f[2]).append("/>\n");
        }
        return sb.append("</weather>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An RSS 2.0 feed of the items news.tsv gives the feed's address. */
    static byte[] rss(String address) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        for (String[] f : rows("news.tsv", address)) {
            sb.append("<item><title>").append(f[1]).append("</title><link>").append(f[2])
                    .append("</link><pubDate>").append(f[3]).append("</pubDate><description><![CDATA[")
                    .append(f[4]).append("]]></description></item>\n");
        }
        return sb.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A square GIF of one colour, the colour told by the image's name. */
    static byte[] gif(String path, int size) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    /** The rows of a data file whose first column is key; a key with none is answered 404. */
    static List<String[]> rows(String file, String key) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals(key)) {
                rows.add(f);
            }
        }
        if (rows.isEmpty()) {
            throw new IOException("nothing in " + file + " for " + key);
        }
        return rows;
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void notFound(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }
}
