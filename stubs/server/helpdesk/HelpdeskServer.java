/*
 * Stand-in for the helpdesk service behind the customer-support library (com.teldevo.support),
 * which can't be had here. It serves the library's web API (/api/...: devices, the FAQ manifest,
 * votes, metrics) and the FAQ bundle. Every answer comes from what it was sent and what it
 * stored; the FAQ is built from the plain data file faq.json beside this file. It listens on
 * 127.0.0.1 on a free port. Alone: see main (and the README).
 */
package helpdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class HelpdeskServer {
    /** The FAQ data file, relative to the project folder. */
    public static final File FAQ_FILE = new File("stubs/server/helpdesk/faq.json");

    private final String token;
    private final String secret;
    private final String appId;
    private HttpServer http;
    private String base;

    private JSONObject faq;
    private int faqVersion;
    private int faqDownloads;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, int[]> votes = new HashMap<>();
    private final List<JSONObject> metrics = new ArrayList<>();

    /** The app's credentials, as the library is initialized with them. */
    public HelpdeskServer(String token, String secret, String appId) {
        this.token = token;
        this.secret = secret;
        this.appId = appId;
    }

    /** Starts listening and returns the web API base, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws Exception {
        publishFaq();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                respond(exchange, 500, "application/json", json("error", String.valueOf(e)));
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
    }

    /** Publishes the data file's FAQ as a new version (the first call makes version 1). */
    public synchronized int publishFaq() throws IOException, JSONException {
        faq = new JSONObject(new String(Files.readAllBytes(FAQ_FILE.toPath()), StandardCharsets.UTF_8));
        return ++faqVersion;
    }

    public synchronized int faqDownloads() {
        return faqDownloads;
    }

    /** {up, down} votes of the article. */
    public synchronized int[] votes(String articleId) {
        int[] count = votes.get(articleId);
        return count == null ? new int[2] : count.clone();
    }

    public synchronized List<JSONObject> metrics() {
        return new ArrayList<>(metrics);
    }

    /** What the device last sent to /api/devices, or null. */
    public synchronized JSONObject device(String uuid) {
        return devices.get(uuid);
    }

    /** A small PNG of one colour, for the support avatar. */
    public static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Matcher m;
        synchronized (this) {
            if (path.startsWith("/api/")) {
                String error = checkHeaders(exchange);
                if (error != null) {
                    respond(exchange, 401, "application/json", json("error", error));
                    return;
                }
                String uuid = exchange.getRequestHeaders().getFirst("X-Altenor-UUID");
                JSONObject answer = api(method, path, body, uuid, exchange.getRequestHeaders().getFirst("Content-Type"));
                respond(exchange, answer == null ? 404 : 200, "application/json",
                        (answer == null ? json("error", "not found") : answer).toString());
            } else if (path.equals("/bundles/faq-" + faqVersion + ".zip")) {
                faqDownloads++;
                respond(exchange, 200, "application/zip", bundle());
            } else if (path.equals("/faq.css")) {
                respond(exchange, 200, "text/css", faq.getString("css"));
            } else if (path.equals("/avatar.png")) {
                respond(exchange, 200, "image/png", png(0x1E88E5));
            } else {
                respond(exchange, 404, "application/json", json("error", "not found"));
            }
        }
    }

    /** The app's token and id, and the signature: md5 of the request seed and the app's secret. */
    private String checkHeaders(HttpExchange exchange) throws Exception {
        String seed = exchange.getRequestHeaders().getFirst("X-Altenor-Request-Seed");
        if (!("Token " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || !appId.equals(exchange.getRequestHeaders().getFirst("X-Altenor-App-Id"))) {
            return "unknown app";
        }
        if (seed == null || !md5(seed + secret).equals(exchange.getRequestHeaders().getFirst("X-Altenor-Request-Signature"))) {
            return "bad signature";
        }
        return exchange.getRequestHeaders().getFirst("X-Altenor-UUID") == null ? "no device" : null;
    }

    /** The answer to a web API call, or null for "not found". */
    private JSONObject api(String method, String path, byte[] body, String uuid, String contentType) throws Exception {
        Matcher m;
        if (method.equals("POST") && path.equals("/api/devices")) {
            devices.put(uuid, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            return new JSONObject().put("avatar", base + "/avatar.png")
                    .put("faq", new JSONObject().put("version", faqVersion).put("css", base + "/faq.css"));
        } else if (method.equals("GET") && path.equals("/api/manifests/faq")) {
            JSONArray categories = new JSONArray();
            for (JSONObject category : objects(faq.getJSONArray("categories"))) {
                JSONArray articles = new JSONArray();
                for (JSONObject article : objects(category.getJSONArray("articles"))) {
                    articles.put(new JSONObject().put("id", article.getString("id")).put("title", article.getString("title"))
                            .put("updated_at", article.getString("updated_at")).put("file", article.getString("id") + ".html"));
                }
                categories.put(new JSONObject().put("id", category.getString("id")).put("name", category.getString("name"))
                        .put("articles", articles));
            }
            return new JSONObject().put("url", base + "/bundles/faq-" + faqVersion + ".zip").put("version", faqVersion)
                    .put("categories", categories);
        } else if (method.equals("POST") && (m = match("/api/articles/([^/]+)/vote_(up|down)", path)) != null) {
            if (article(m.group(1)) == null) {
                return null;
            }
            int[] count = votes.computeIfAbsent(m.group(1), id -> new int[2]);
            count[m.group(2).equals("up") ? 0 : 1]++;
            return new JSONObject().put("id", m.group(1)).put("up", count[0]).put("down", count[1]);
        } else if (method.equals("POST") && path.equals("/api/metrics")) {
            JSONArray sent = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("metrics");
            metrics.addAll(objects(sent));
            return new JSONObject().put("stored", sent.length());
        }
        return null;
    }

    private JSONObject article(String id) throws JSONException {
        for (JSONObject category : objects(faq.getJSONArray("categories"))) {
            for (JSONObject article : objects(category.getJSONArray("articles"))) {
                if (article.getString("id").equals(id)) {
                    return article;
                }
            }
        }
        return null;
    }

    /** The FAQ bundle: one <article id>.html file per article. */
    private byte[] bundle() throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (JSONObject category : objects(faq.getJSONArray("categories"))) {
            for (JSONObject article : objects(category.getJSONArray("articles"))) {
                zip.putNextEntry(new ZipEntry(article.getString("id") + ".html"));
                zip.write(article.getString("body").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        zip.close();
        return out.toByteArray();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        respond(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Runs the stand-in alone until it is stopped: java helpdesk.HelpdeskServer [token secret appId]
     * (the default credentials are the ones the game passes to Support.initialize).
     */
    public static void main(String[] args) throws Exception {
        HelpdeskServer server = args.length == 3 ? new HelpdeskServer(args[0], args[1], args[2])
                : new HelpdeskServer("YOUR_ALTENOR_TOKEN", "YOUR_ALTENOR_SECRET", "YOUR_ALTENOR_APP_ID");
        System.out.println("helpdesk stand-in: web API base " + server.start()
                + " (run the app with -Daltenor.webapi_base=<that base>)");
    }
}
