/*
 * Stand-in for the helpdesk service behind the customer-support library (com.teldevo.support),
 * which can't be had here. It serves the library's web API (/api/...: devices, the FAQ manifest,
 * votes, metrics, tickets, attachments, chats), the FAQ bundle and the files it stores, the chat
 * websocket, and an agent side (the Java calls below, and /agent/... over HTTP) that answers a
 * ticket, sends it an image and closes it. Every answer comes from what it was sent and what it
 * stored; the FAQ is built from the plain data file faq.json beside this file. It listens on
 * 127.0.0.1 on free ports. Alone: see main (and the README).
 */
package helpdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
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
    private ChatServer chat;
    private String base;

    private JSONObject faq;
    private int faqVersion;
    private int faqDownloads;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, int[]> votes = new HashMap<>();
    private final List<JSONObject> metrics = new ArrayList<>();
    /** id → {id, owner, status, events}; the owner is the device's user id, else its uuid. */
    private final Map<String, JSONObject> tickets = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    /** chat endpoint key → owner */
    private final Map<String, String> chatKeys = new HashMap<>();
    private int nextTicketId = 1001;
    private long lastMillis;
    private boolean chatAnswers = true;
    private final Map<String, Integer> fetches = new HashMap<>();
    private String downPath;
    private int downAnswers;

    /** The app's credentials, as the library is initialized with them. */
    public HelpdeskServer(String token, String secret, String appId) {
        this.token = token;
        this.secret = secret;
        this.appId = appId;
    }

    /** Starts both listeners and returns the web API base, e.g. http://127.0.0.1:40123. */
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
        chat = new ChatServer();
        chat.start();
        chat.started.await();
        return base;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        chat.stop(1000);
    }

    // ---- agent side -------------------------------------------------------------------------

    /** Every ticket with its owner, status and events. */
    public synchronized JSONArray tickets() {
        return new JSONArray(tickets.values());
    }

    /** An agent's text message on the ticket, stored and pushed to the owner's open chat. */
    public synchronized JSONObject reply(String ticketId, String text) throws JSONException {
        return addEvent(ticketId, event(ticketId, "message", "agent").put("text", text));
    }

    /** An agent's image on the ticket. */
    public synchronized JSONObject sendImage(String ticketId, byte[] image, String contentType) throws JSONException {
        return addEvent(ticketId, event(ticketId, "attachment", "agent").put("url", storeFile(image, contentType)));
    }

    /** The agent closes the ticket; the user is then asked whether it is solved. */
    public synchronized JSONObject close(String ticketId) throws JSONException {
        return addEvent(ticketId, event(ticketId, "change_status", "agent").put("status", "closed"));
    }

    /**
     * Off: the chat's frames get lost on the way, so nothing is stored or echoed, as on a broken
     * connection; on again: frames arrive as usual.
     */
    public synchronized void setChatAnswers(boolean answering) {
        chatAnswers = answering;
    }

    /**
     * The web API path whose service is down (null: none): the gateway in front of it answers 503
     * with no body.
     */
    public synchronized void setDown(String path) {
        downPath = path;
    }

    /** How many calls the gateway answered so. */
    public synchronized int downAnswers() {
        return downAnswers;
    }

    /** Publishes the data file's FAQ as a new version (the first call makes version 1). */
    public synchronized int publishFaq() throws IOException, JSONException {
        faq = new JSONObject(new String(Files.readAllBytes(FAQ_FILE.toPath()), StandardCharsets.UTF_8));
        return ++faqVersion;
    }

    /** How often the user's app fetched the ticket's history. */
    public synchronized int fetches(String ticketId) {
        return fetches.getOrDefault(ticketId, 0);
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

    /** A small PNG of one colour, for an agent's image and the support avatar. */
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
            if (path.equals(downPath)) {
                downAnswers++;
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            } else if (path.startsWith("/api/")) {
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
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                respond(exchange, 200, fileTypes.get(path.substring(7)), files.get(path.substring(7)));
            } else if (method.equals("GET") && path.equals("/agent/tickets")) {
                // the agent side over HTTP, for a run of the stand-in alone
                respond(exchange, 200, "application/json", new JSONObject().put("tickets", tickets()).toString());
            } else if (method.equals("POST") && (m = match("/agent/tickets/([^/]+)/(messages|attachments|close)", path)) != null
                    && tickets.containsKey(m.group(1))) {
                JSONObject event;
                if (m.group(2).equals("messages")) {
                    event = reply(m.group(1), new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("text"));
                } else if (m.group(2).equals("attachments")) {
                    event = sendImage(m.group(1), body, exchange.getRequestHeaders().getFirst("Content-Type"));
                } else {
                    event = close(m.group(1));
                }
                respond(exchange, 200, "application/json", event.toString());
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
        String owner = owner(uuid);
        Matcher m;
        if (method.equals("POST") && path.equals("/api/devices")) {
            devices.put(uuid, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            JSONObject answer = new JSONObject().put("avatar", base + "/avatar.png")
                    .put("faq", new JSONObject().put("version", faqVersion).put("css", base + "/faq.css"));
            JSONObject last = null;
            for (JSONObject ticket : tickets.values()) {
                if (ticket.getString("owner").equals(owner(uuid))) {
                    last = ticket;
                }
            }
            if (last != null && !last.getString("status").equals("confirmed")) {
                answer.put("ongoing_ticket", last);
            } else if (last != null) {
                answer.put("last_ticket_id", last.getString("id"));
            }
            return answer;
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
        } else if (method.equals("POST") && path.equals("/api/tickets")) {
            Map<String, Part> parts = multipart(body, contentType);
            String id = String.valueOf(nextTicketId++);
            JSONObject ticket = new JSONObject().put("id", id).put("owner", owner).put("status", "ongoing")
                    .put("name", parts.get("name").text()).put("events", new JSONArray());
            if (parts.containsKey("email")) {
                ticket.put("email", parts.get("email").text());
            }
            tickets.put(id, ticket);
            addEvent(id, event(id, "ticket_create", "user").put("text", parts.get("description").text()));
            for (Part part : parts.values()) {
                if (part.name.equals("attachments[]")) {
                    addEvent(id, event(id, "attachment", "user").put("url", storeFile(part.content, part.type)));
                }
            }
            return ticket;
        } else if (method.equals("GET") && path.equals("/api/tickets")) {
            JSONArray list = new JSONArray();
            for (JSONObject ticket : tickets.values()) {
                if (ticket.getString("owner").equals(owner)) {
                    list.put(ticket);
                }
            }
            return new JSONObject().put("tickets", list);
        } else if ((m = match("/api/tickets/([^/]+)", path)) != null && method.equals("GET")) {
            fetches.merge(m.group(1), 1, Integer::sum);
            return ownTicket(m.group(1), owner);
        } else if ((m = match("/api/tickets/([^/]+)/attachments", path)) != null && method.equals("POST")) {
            Part file = multipart(body, contentType).get("file");
            if (ownTicket(m.group(1), owner) == null || file == null) {
                return null;
            }
            return addEvent(m.group(1), event(m.group(1), "attachment", "user").put("url", storeFile(file.content, file.type)));
        } else if (method.equals("POST") && path.equals("/api/chats")) {
            String key = UUID.randomUUID().toString();
            chatKeys.put(key, owner);
            return new JSONObject().put("endpoint", "ws://127.0.0.1:" + chat.getPort() + "/chat/" + key);
        }
        return null;
    }

    private String owner(String uuid) {
        JSONObject device = devices.get(uuid);
        return device != null && device.has("user_id") ? device.optString("user_id") : uuid;
    }

    private JSONObject ownTicket(String id, String owner) throws JSONException {
        JSONObject ticket = tickets.get(id);
        return ticket != null && ticket.getString("owner").equals(owner) ? ticket : null;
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

    private String storeFile(byte[] content, String contentType) {
        String name = UUID.randomUUID() + ".img";
        files.put(name, content);
        fileTypes.put(name, contentType == null ? "application/octet-stream" : contentType);
        return base + "/files/" + name;
    }

    // ---- tickets and the chat ---------------------------------------------------------------

    /** A new event on a ticket, timed now (seconds with milliseconds, each later than the last). */
    private JSONObject event(String ticketId, String type, String sender) throws JSONException {
        lastMillis = Math.max(lastMillis + 1, System.currentTimeMillis());
        return new JSONObject().put("ticket_id", ticketId).put("type", type).put("sender", sender)
                .put("timestamp", String.format(Locale.ENGLISH, "%.3f", lastMillis / 1000D));
    }

    /** Stores the event on its ticket (a status change sets the ticket's status) and pushes it. */
    private JSONObject addEvent(String ticketId, JSONObject event) throws JSONException {
        JSONObject ticket = tickets.get(ticketId);
        ticket.getJSONArray("events").put(event);
        if (event.getString("type").equals("change_status")) {
            ticket.put("status", event.getString("status"));
        }
        for (WebSocket socket : chat.getConnections()) {
            if (ticket.getString("owner").equals(socket.getAttachment()) && socket.isOpen()) {
                socket.send(event.toString());
            }
        }
        return event;
    }

    /**
     * A frame from the user's chat: a message, or the answer to "solved?" (confirmed or
     * waiting_for_user). It is stored and echoed with reply_to, the client's row id.
     */
    private synchronized void onFrame(WebSocket socket, String text) throws JSONException {
        JSONObject frame = new JSONObject(text);
        String type = frame.getString("type");
        if (!chatAnswers || (!type.equals("message") && !type.equals("change_status"))) {
            return;
        }
        JSONObject ticket = ownTicket(frame.getString("ticket_id"), socket.getAttachment());
        if (ticket == null || (type.equals("change_status") && !frame.getString("status").matches("confirmed|waiting_for_user"))) {
            return;
        }
        JSONObject event = new JSONObject().put("ticket_id", ticket.getString("id")).put("type", type).put("sender", "user")
                .put("timestamp", frame.getString("timestamp"));
        event.put(type.equals("message") ? "text" : "status", frame.getString(type.equals("message") ? "text" : "status"));
        ticket.getJSONArray("events").put(event);
        if (type.equals("change_status")) {
            ticket.put("status", event.getString("status"));
        }
        socket.send(new JSONObject(event.toString()).put("reply_to", frame.getLong("id")).toString());
    }

    private class ChatServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        ChatServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        /** The endpoint's key tells whose chat it is, before the socket counts as open. */
        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket socket, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            String key = request.getResourceDescriptor().replaceFirst("^/chat/", "");
            synchronized (HelpdeskServer.this) {
                if (!chatKeys.containsKey(key)) {
                    throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown chat");
                }
                socket.setAttachment(chatKeys.remove(key));
            }
            return super.onWebsocketHandshakeReceivedAsServer(socket, draft, request);
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            try {
                onFrame(socket, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            e.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static class Part {
        String name;
        String type;
        byte[] content;

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body by name; a repeated name is kept as name#index. */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + contentType.replaceFirst(".*boundary=", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            int end = indexOf(body, delimiter, from);
            if (end < 0) {
                break;
            }
            String raw = new String(body, from, end - from, StandardCharsets.ISO_8859_1);
            int headerEnd = raw.indexOf("\r\n\r\n");
            if (headerEnd > 0) {
                Part part = new Part();
                String headers = raw.substring(0, headerEnd);
                part.name = headers.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
                Matcher type = Pattern.compile("Content-Type: *(\\S+)").matcher(headers);
                part.type = type.find() ? type.group(1) : null;
                part.content = raw.substring(headerEnd + 4).replaceFirst("(\r\n)+$", "").getBytes(StandardCharsets.ISO_8859_1);
                parts.put(parts.containsKey(part.name) ? part.name + "#" + parts.size() : part.name, part);
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
