/*
 * Stand-in for the SDK maker's passport server (the login host, and the pay host's order check),
 * which can't be had here. It listens on 127.0.0.1 on a free port and speaks the wire rules the
 * SDK's request and convert
 * code expect: Init checked with the app key it knows for the pid and answering an ik; every
 * other call signed with that ik (type 1: MD5 of the sorted key=value pairs plus the secret);
 * login replies AES-encrypted with md5hex of the `info` device id and the SDK's IV, errors too.
 * It keeps guest accounts per guest id, sessions per lk, inherit codes per account, provider
 * (Google, Facebook, Twitter) accounts and the account each signs in to, the email codes it sent
 * (mailed to an outbox the tests read, outbox(email), and printed), and every request it was sent
 * with its reply (the statistics posts are also printed). Other calls are added with
 * on(path, endpoint).
 * Alone: PassportServer [pid=appKey ...] prints the host to give the SDK as -Dmtsdk.login_host.
 */
package passport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PassportServer {

    /** One call: the form or query parameters in, the reply body out. */
    public interface Endpoint {
        String answer(Map<String, String> params) throws Exception;
    }

    /** An account on the server; acc is the guest id it was made for. */
    public static class Account {
        public String uid;
        public String acc;
        public String nickname;
        public String inheritCode;
        public String email = "";
        public int google;
        public int facebook;
        public int twitter;

        /** The bind flag of a provider: 0 none, 1 bound, 2 the account was made with it. */
        public int flag(String provider) {
            return provider.equals("Google") ? google : provider.equals("Facebook") ? facebook : twitter;
        }

        public void setFlag(String provider, int state) {
            if (provider.equals("Google")) {
                google = state;
            } else if (provider.equals("Facebook")) {
                facebook = state;
            } else {
                twitter = state;
            }
        }
    }

    /** A login: lk is what the game gets, bk the second pay secret. */
    public static class Session {
        public String lk;
        public String bk;
        public Account account;
    }

    private static final byte[] IV = {-0x38, -0x23, -0x5e, 0x07, 0x22, -0x79, 0x16, -0x42, 0x63, -0x4d, -0x46, -0x59, 0x28, -0x24, 0x52, -0x01};
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** In the order of UnBindAcc's account types 7, 8, 9. */
    private static final String[] PROVIDERS = {"Google", "Facebook", "Twitter"};

    private final HttpServer httpServer;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;

    protected final Map<String, String> appKeys = new HashMap<>();
    /** ik issued at Init, per request id (rid) of the SDK that asked. */
    protected final Map<String, String> iks = new HashMap<>();
    /** The orders rechargenew made, per the game's trade number: the game's order, cid and uid. */
    protected final Map<String, Map<String, String>> orders = new HashMap<>();
    protected final Map<String, Account> guests = new HashMap<>();
    protected final Map<String, Account> inheritCodes = new HashMap<>();
    protected final Map<String, Session> sessions = new HashMap<>();
    /** The account each provider account ("Google:" + its access token) signs in to. */
    protected final Map<String, Account> providerAccounts = new HashMap<>();
    /** Email codes sent and not used yet, per "bind|unbind uid email". */
    protected final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();

    public PassportServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", this::handle);
        on("mobile/Init", this::init);
        on("mobile/loginx", this::loginx);
        on("mobile/ChangelkNew", this::changeLk);
        on("mobile/inheritCode", this::inheritCode);
        on("mobile/rechargenew", this::recharge);
        on("mobile/DeviceCollect", this::collect);
        on("mobile/InfoCollect", this::collect);
        for (String provider : PROVIDERS) {
            on("mobile/" + provider.toLowerCase() + "Grant", params -> grant(provider, params));
            on("mobile/Bind" + provider, params -> bind(provider, params));
        }
        on("mobile/UnBindAcc", this::unBind);
        on("mobile/BindMesEmailSms", params -> sendCode("bind", params));
        on("mobile/BindMesEmail", params -> useCode("bind", params));
        on("mobile/UnBindMesEmailSms", params -> sendCode("unbind", params));
        on("mobile/UnBindMesEmail", params -> useCode("unbind", params));
    }

    public static void main(String[] args) throws IOException {
        PassportServer server = new PassportServer();
        for (String app : args) {
            server.addApp(app.substring(0, app.indexOf('=')), app.substring(app.indexOf('=') + 1));
        }
        server.start();
        System.out.println("passport stand-in at " + server.url() + " (give it as -Dmtsdk.login_host; apps: "
                + server.appKeys.keySet() + ")");
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public synchronized void addApp(String pid, String appKey) {
        appKeys.put(pid, appKey);
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The host root, e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
    }

    /**
     * The parameters of each request to the path (e.g. "mobile/InfoCollect"), in the order they
     * came, with the reply under "reply".
     */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (path.equals(request.get("path"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** The codes mailed to the address, oldest first. */
    public synchronized List<String> outbox(String email) {
        return List.copyOf(outbox.getOrDefault(email, List.of()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Endpoint endpoint = endpoints.get(path);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(query);
        params.putAll(parse(body));
        int status = 200;
        String reply;
        try {
            if (endpoint == null) {
                status = 404;
                reply = "no such call: " + path;
            } else {
                params.put("path", path);
                reply = endpoint.answer(params);
                params.put("reply", reply);
                requests.add(params);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ---- wire rules ----

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 over the sorted key=value pairs (all but the signature and the path) plus the secret. */
    public static boolean signed(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("signature") && !entry.getKey().equals("path")) {
                text.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return md5(text.append(secret).toString()).equals(params.get("signature"));
    }

    /** The ik this SDK got at Init, or null when the call isn't signed with it. */
    protected String checkIk(Map<String, String> params) {
        String ik = iks.get(params.get("rid"));
        return ik != null && signed(params, ik) ? ik : null;
    }

    public static String reply(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    public static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Base64 of AES/CBC/PKCS5 with the key md5hex(deviceId) and the SDK's IV. */
    public static String encrypt(String deviceId, String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(deviceId).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** A login error, encrypted for the device that asked. */
    protected String loginError(Map<String, String> params, String msg) throws Exception {
        return encrypt(params.get("info"), reply(-1, msg, null));
    }

    /** Opens a session on the account and answers the login, encrypted for the device that asked. */
    protected String login(Map<String, String> params, Account account) throws Exception {
        Session session = new Session();
        session.lk = UUID.randomUUID().toString().replace("-", "");
        session.bk = UUID.randomUUID().toString().replace("-", "");
        session.account = account;
        sessions.put(session.lk, session);
        String data = "{\"lk\":" + quote(session.lk) + ",\"bk\":" + quote(session.bk)
                + ",\"uid\":" + quote(account.uid) + ",\"nickname\":" + quote(account.nickname)
                + ",\"acc\":" + quote(account.acc) + ",\"bindmobile\":\"\",\"bindemail\":" + quote(account.email)
                + ",\"gender\":\"\",\"signatureinfo\":\"\",\"avatar\":\"\""
                + ",\"bind\":{\"google\":" + account.google + ",\"facebook\":" + account.facebook
                + ",\"twitter\":" + account.twitter + "}}";
        return encrypt(params.get("info"), reply(0, "", data));
    }

    /** The refusal of a call that isn't signed with the ik or whose lk isn't logged in, else null. */
    protected String refused(Map<String, String> params) {
        if (checkIk(params) == null) {
            return reply(-1, "signature does not match", null);
        }
        return sessions.containsKey(params.get("lk")) ? null : reply(-1, "not logged in", null);
    }

    protected Account newAccount(String acc) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.acc = acc;
        account.nickname = "guest" + account.uid;
        return account;
    }

    // ---- calls ----

    /** Init: the app key is never sent; sign = md5(rid + timestamp + appKey). */
    private String init(Map<String, String> params) {
        String appKey = appKeys.get(params.get("pid"));
        if (appKey == null) {
            return reply(-1, "unknown app id " + params.get("pid"), null);
        }
        if (!md5(params.get("rid") + params.get("timestamp") + appKey).equals(params.get("sign"))) {
            return reply(-1, "wrong app key for app " + params.get("pid"), null);
        }
        String ik = UUID.randomUUID().toString().replace("-", "");
        iks.put(params.get("rid"), ik);
        return reply(0, "", "{\"ik\":" + quote(ik) + ",\"app_an\":1}");
    }

    /**
     * loginx: lt 5 logs into the guest account of acc (made on its first login), lt 6 into the
     * account whose inherit code acc is.
     */
    private String loginx(Map<String, String> params) throws Exception {
        if (checkIk(params) == null) {
            return loginError(params, "signature does not match");
        }
        String acc = params.get("acc");
        if ("5".equals(params.get("lt"))) {
            Account account = guests.get(acc);
            if (account == null) {
                account = newAccount(acc);
                guests.put(acc, account);
            }
            return login(params, account);
        }
        if ("6".equals(params.get("lt"))) {
            Account account = inheritCodes.get(acc);
            return account == null ? loginError(params, "no account has the inherit code " + acc) : login(params, account);
        }
        return loginError(params, "login type " + params.get("lt") + " is not offered");
    }

    /** ChangelkNew: a known lk is swapped for a new session on the same account. */
    private String changeLk(Map<String, String> params) throws Exception {
        if (checkIk(params) == null) {
            return loginError(params, "signature does not match");
        }
        Session session = sessions.remove(params.get("lk"));
        return session == null ? loginError(params, "the login has expired, please log in again")
                : login(params, session.account);
    }

    /**
     * rechargenew (pay host): signed with the ik and the session's bk (type 2); extend_p is the
     * game's order, URL-encoded once more. Makes the order and answers its cid and the game's
     * trade number; plain JSON.
     */
    private String recharge(Map<String, String> params) {
        Session session = sessions.get(params.get("lk"));
        if (session == null) {
            return reply(-1, "not logged in", null);
        }
        String ik = iks.get(params.get("rid"));
        if (ik == null || !signed(params, ik + session.bk)) {
            return reply(-1, "signature does not match", null);
        }
        Map<String, String> order = new LinkedHashMap<>();
        for (String pair : URLDecoder.decode(params.get("extend_p"), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        order.put("cid", params.get("cid"));
        order.put("uid", session.account.uid);
        orders.put(order.get("out_trade_no"), order);
        return reply(0, "", "{\"cid\":" + order.get("cid") + ",\"out_trade_no\":" + quote(order.get("out_trade_no")) + "}");
    }

    /** inheritCode: the account's code, made on first ask; plain JSON. */
    private String inheritCode(Map<String, String> params) {
        if (checkIk(params) == null) {
            return reply(-1, "signature does not match", null);
        }
        Session session = sessions.get(params.get("lk"));
        if (session == null) {
            return reply(-1, "not logged in", null);
        }
        Account account = session.account;
        if (account.inheritCode == null) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
            }
            account.inheritCode = code.toString();
            inheritCodes.put(account.inheritCode, account);
        }
        return reply(0, "", "{\"inheritCode\":" + quote(account.inheritCode) + "}");
    }

    /** DeviceCollect, InfoCollect: kept with the other requests, and printed. */
    private String collect(Map<String, String> params) {
        if (checkIk(params) == null) {
            return reply(-1, "signature does not match", null);
        }
        System.out.println("[passport] " + params.get("path") + " " + params.get("json"));
        return reply(0, "", null);
    }

    /**
     * googleGrant, facebookGrant, twitterGrant: the provider account logs into the account bound
     * to it, or into one made for it on its first login (flag 2: the provider it was made with).
     * The calls carry no provider user id and the server can't verify a token, so the access
     * token stands for the provider account (the sign-in stand-ins give each account one token).
     */
    private String grant(String provider, Map<String, String> params) throws Exception {
        if (checkIk(params) == null) {
            return loginError(params, "signature does not match");
        }
        Account account = providerAccounts.get(provider + ":" + params.get("access_token"));
        if (account == null) {
            account = newAccount(null);
            account.acc = account.uid + "&" + provider.charAt(0);
            account.nickname = provider + account.uid;
            account.setFlag(provider, 2);
            providerAccounts.put(provider + ":" + params.get("access_token"), account);
        }
        return login(params, account);
    }

    /** BindGoogle, BindFacebook, BindTwitter: data.state is the account's flag for the provider. */
    private String bind(String provider, Map<String, String> params) {
        String refused = refused(params);
        if (refused != null) {
            return refused;
        }
        Account account = sessions.get(params.get("lk")).account;
        Account bound = providerAccounts.get(provider + ":" + params.get("access_token"));
        if (bound != null && bound != account) {
            return reply(-1, "this " + provider + " account is already bound to another account", null);
        }
        if (bound == null && account.flag(provider) != 0) {
            return reply(-1, "the account has a " + provider + " account already", null);
        }
        providerAccounts.put(provider + ":" + params.get("access_token"), account);
        account.setFlag(provider, Math.max(1, account.flag(provider)));
        return reply(0, "", "{\"state\":" + account.flag(provider) + "}");
    }

    /** UnBindAcc: at 7, 8, 9 unbind Google, Facebook, Twitter; not the one the account was made with. */
    private String unBind(Map<String, String> params) {
        String refused = refused(params);
        if (refused != null) {
            return refused;
        }
        Account account = sessions.get(params.get("lk")).account;
        int at = Integer.parseInt(params.get("at"));
        if (at < 7 || at > 9) {
            return reply(-1, "unknown account type " + at, null);
        }
        String provider = PROVIDERS[at - 7];
        if (account.flag(provider) != 1) {
            return reply(-1, account.flag(provider) == 0 ? "no " + provider + " account is bound"
                    : "the account was made with its " + provider + " account, which stays", null);
        }
        providerAccounts.entrySet().removeIf(entry -> entry.getKey().startsWith(provider + ":") && entry.getValue() == account);
        account.setFlag(provider, 0);
        return reply(0, "", null);
    }

    /**
     * BindMesEmailSms, UnBindMesEmailSms: mails a six-digit code to the address (an account binds
     * one address; unbinding takes the bound one).
     */
    private String sendCode(String purpose, Map<String, String> params) {
        String refused = refused(params);
        if (refused != null) {
            return refused;
        }
        Account account = sessions.get(params.get("lk")).account;
        String email = params.get("email");
        if (purpose.equals("bind") && !account.email.isEmpty()) {
            return reply(-1, "the account has an email already", null);
        }
        if (purpose.equals("unbind") && !account.email.equals(email)) {
            return reply(-1, "the email is not the account's", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(purpose + " " + account.uid + " " + email, code);
        outbox.computeIfAbsent(email, address -> new ArrayList<>()).add(code);
        System.out.println("[passport] mail to " + email + ": your " + purpose + " code is " + code);
        return reply(0, "", null);
    }

    /** BindMesEmail, UnBindMesEmail: with the code mailed for it, binds the address or unbinds it. */
    private String useCode(String purpose, Map<String, String> params) {
        String refused = refused(params);
        if (refused != null) {
            return refused;
        }
        Account account = sessions.get(params.get("lk")).account;
        String key = purpose + " " + account.uid + " " + params.get("email");
        String sent = emailCodes.get(key);
        if (sent == null || !sent.equals(params.get("code"))) {
            return reply(-1, "wrong code", null);
        }
        emailCodes.remove(key);
        account.email = purpose.equals("bind") ? params.get("email") : "";
        return reply(0, "", null);
    }
}
