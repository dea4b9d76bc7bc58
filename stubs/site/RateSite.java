import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the two servers the app reads and that can't be had here: the rate page that
 * MainActivity's PageTask scrapes, and the version document that CheckVersonDAO reads.
 * Run from the project's folder: java stubs/site/RateSite.java PORT [VERSION]. The app keeps the
 * addresses it names and reaches this server through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=PORT). The page is a table id="tb" whose td class="wb"
 * cells are, row by row in the order of stubs/site/rates, the rate from that row's currency to each
 * of the others, computed from each currency's value in one base currency. The version document
 * gives VERSION; without it, it is not there (404).
 */
public class RateSite {
    public static void main(String[] args) throws Exception {
        List<String[]> values = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/site/rates"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                values.add(line.trim().split("\\s+"));
            }
        }
        String version = args.length > 1 ? args[1] : null;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = null;
            if (path.endsWith("/rate_tb.html")) {
                body = page(values);
            } else if (path.endsWith("/version.json") && version != null) {
                body = "{\"version\":\"" + version + "\"}";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("RateSite serving on 127.0.0.1:" + args[0] + (version == null ? "" : ", version " + version));
    }

    static String page(List<String[]> values) {
        StringBuilder html = new StringBuilder("<html><body><table id=\"tb\">");
        for (String[] from : values) {
            html.append("<tr><th>").append(from[0]).append("</th>");
            for (String[] to : values) {
                if (from != to) {
                    BigDecimal rate = new BigDecimal(from[1]).divide(new BigDecimal(to[1]), new MathContext(6));
                    html.append("<td class=\"wb\">").append(rate.toPlainString()).append("</td>");
                }
            }
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }
}
