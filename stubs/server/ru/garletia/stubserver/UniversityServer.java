/*
 * Stand-in for the university's servers: the schedule and progress portal (lk/android/*.php), the
 * site's news feed and article pages, and the app's update file. It serves them from TSV files in
 * a data folder, read again on each request, on 127.0.0.1 only. Compiled into the tests and by the
 * start script, never into the app.
 *
 * Usage: java -cp <classes> ru.garletia.stubserver.UniversityServer <port> <dataDir>
 *        (port 0 picks a free port; the bound port is printed as the first line)
 *        or from a test: UniversityServer server = UniversityServer.start(0, dataDir);
 *        ... server.getPort() ... server.stop();
 *
 * Endpoints:
 *   GET  /lk/android/AndroidSchedule.php?gruppa=N      <Schedule> of <ScheduleItem>s of group N
 *   GET|POST /lk/android/AndroidProgress.php alaffair=ID   <Progress> of <ProgressItem>s (query or form)
 *   GET  /rss/news.xml                                 RSS 2.0, items linking to /news/<id>.html
 *   GET  /news/<id>.html                               article page (div.arttext, div.artauthor)
 *   GET  /app/GarleTiaUpdate.txt                       latest version code, bare digits
 *
 * Data files (UTF-8, tab-separated, the first line a header). An empty field gives an empty
 * element in the portal's XML, no element in a feed item and no paragraph in an article:
 *   schedule.tsv  group, week (Нечетная|Четная), day, time, room, kind, discipline, teacher
 *   progress.tsv  student, term, discipline, km, rating, mark
 *   news.tsv      id, title, description, pubDate (RFC 822), author, lead, text (paragraphs split by |)
 *   version.txt   the version code
 */
package ru.garletia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class UniversityServer {

    private final HttpServer mServer;
    private final File mDataDir;

    private UniversityServer(HttpServer server, File dataDir) {
        mServer = server;
        mDataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        UniversityServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println(server.getPort());
        System.out.flush();
    }

    public static UniversityServer start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final UniversityServer server = new UniversityServer(httpServer, dataDir);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    server.handle(exchange);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", "error");
                } finally {
                    exchange.close();
                }
            }
        });
        httpServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        if (path.equals("/lk/android/AndroidSchedule.php")) {
            send(exchange, 200, "text/xml", schedule(params.get("gruppa")));
        } else if (path.equals("/lk/android/AndroidProgress.php")) {
            send(exchange, 200, "text/xml", progress(params.get("alaffair")));
        } else if (path.equals("/rss/news.xml")) {
            send(exchange, 200, "text/xml", news(host(exchange)));
        } else if (path.startsWith("/news/") && path.endsWith(".html")) {
            String page = article(path.substring("/news/".length(), path.length() - ".html".length()));
            if (page == null) {
                send(exchange, 404, "text/html", "<html><body><h1>404</h1></body></html>");
            } else {
                send(exchange, 200, "text/html", page);
            }
        } else if (path.equals("/app/GarleTiaUpdate.txt")) {
            String version = new String(Files.readAllBytes(new File(mDataDir, "version.txt").toPath()),
                    StandardCharsets.UTF_8).trim();
            send(exchange, 200, "text/plain", version);
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

//region answers

    private String schedule(String group) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Schedule>\n");
        for (String[] row : rows("schedule.tsv")) {
            if (row[0].equals(group)) {
                xml.append("<ScheduleItem>")
                        .append(cdata("CH_NCH", row[1]))
                        .append(cdata("DAY", row[2]))
                        .append(cdata("TIME", row[3]))
                        .append(cdata("AUD", row[4]))
                        .append(cdata("VID", row[5]))
                        .append(cdata("DISC", row[6]))
                        .append(cdata("PREPOD", row[7]))
                        .append("</ScheduleItem>\n");
            }
        }
        return xml.append("</Schedule>\n").toString();
    }

    private String progress(String student) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Progress>");
        for (String[] row : rows("progress.tsv")) {
            if (row[0].equals(student)) {
                xml.append("\n<ProgressItem>")
                        .append(cdata("TERM", row[1]))
                        .append(cdata("DISCIPL", row[2]))
                        .append(cdata("KM", row[3]))
                        .append(cdata("RATING", row[4]))
                        .append(cdata("CODE_MARK", row[5]))
                        .append("</ProgressItem>");
            }
        }
        return xml.append("</Progress>\n").toString();
    }

    private String news(String host) throws IOException {
        List<String[]> rows = rows("news.tsv");
        String lastDate;
        if (rows.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            lastDate = format.format(new Date());
        } else {
            lastDate = rows.get(0)[3];
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
                .append(element("title", "Новости университета"))
                .append(element("link", "http://" + host + "/"))
                .append(element("description", "Новости университета"))
                .append(element("lastBuildDate", lastDate))
                .append(element("pubDate", lastDate))
                .append('\n');
        for (String[] row : rows) {
            xml.append("<item>")
                    .append(element("title", row[1]))
                    .append(element("description", row[2]))
                    .append(element("pubDate", row[3]))
                    .append(element("link", "http://" + host + "/news/" + row[0] + ".html"))
                    .append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private String article(String id) throws IOException {
        for (String[] row : rows("news.tsv")) {
            if (row[0].equals(id)) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>")
                        .append(escape(row[1]))
                        .append("</title></head>\n<body>\n<h1>")
                        .append(escape(row[1]))
                        .append("</h1>\n<div class=\"arttext\">\n<p>")
                        .append(escape(row[5]))
                        .append("</p>\n");
                for (String paragraph : row[6].split("\\|")) {
                    if (!paragraph.isEmpty()) {
                        html.append("<p>").append(escape(paragraph)).append("</p>\n");
                    }
                }
                return html.append("</div>\n<div class=\"artauthor\">")
                        .append(escape(row[4]))
                        .append("</div>\n</body>\n</html>\n")
                        .toString();
            }
        }
        return null;
    }

//endregion

//region helpers

    /**
     * The data lines of a TSV file; a missing file has none.
     */
    private List<String[]> rows(String fileName) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = new File(mDataDir, fileName);
        if (!file.exists()) {
            return rows;
        }
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = 1; i < lines.size(); i++) {
            if (!lines.get(i).trim().isEmpty()) {
                rows.add(lines.get(i).split("\t", -1));
            }
        }
        return rows;
    }

    /**
     * Parameters of the query and, for a form POST, of the body.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            addParams(params, new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Host and port the client asked for, so links lead back to this server.
     */
    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return host;
    }

    private static String element(String name, String value) {
        return value.isEmpty() ? "" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String cdata(String name, String value) {
        return value.isEmpty() ? "<" + name + "></" + name + ">"
                : "<" + name + "><![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]></" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

//endregion
}
