/*
 * STAND-IN: not the real SDK backend. A plain in-memory HTTPS stand-in for the sign-in and billing
 * service at https://api.sdk-service.example/sdk/..., for tests and local runs only. It keeps
 * accounts, sessions, the captcha code and payments in memory and forgets them when stopped.
 * Payments are never paid here unless a test marks them paid (markCardPaid, markBankPaid,
 * markGooglePaid).
 */
package example.sdkservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers every endpoint GameSdkApi calls under /sdk/, plus the captcha PNG, the game icons
 * (/sdk/icon/...) and the pages its urls point at (/sdk/page/...). Requests are checked with the
 * app's request sign and every JSON answer is signed with the answer sign.
 */
public class SdkServer {

    static class Account {
        int userId, level;
        String username, password = "", email = "", phone = "";
    }

    static class Session {
        Account account;
        String accessToken, refreshToken;
        boolean expired;
    }

    static class Payment {
        Account account;
        String transRef, amount, time;
        int typePay;
    }

    /** Games advertised by getadvertise: name, players, sortId. */
    private static final String[][] GAMES = {{"Jade Dragon", "1200", "1"},
            {"Pirate Kingdom", "860", "2"}, {"Star Racer", "430", "3"}};
    /** Card distributors: id (sent back as the card type), code (logo name), display name. */
    private static final String[][] CARDS = {{"1", "viettel", "Viettel"}, {"2", "mobifone", "Mobifone"},
            {"3", "vinaphone", "Vinaphone"}, {"4", "gate", "Gate"}};
    /** Google Play items: product id, amount in USD, value in game currency. */
    private static final String[][] PRODUCTS = {{"com.brarerix.publish.rxxj.knb100", "0.99", "100"},
            {"com.brarerix.publish.rxxj.knb550", "4.99", "550"}};
    private static final String CURRENCY = "KNB";

    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> facebookAccounts = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Integer> failedLogins = new HashMap<>();
    private final Map<String, Integer> paidCards = new HashMap<>();
    private final Map<String, Payment> bankOrders = new HashMap<>();
    private final List<String> paidBankRefs = new ArrayList<>();
    private final List<String> paidGoogleTokens = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<String> disabledMethods = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String captchaCode;
    private int nextId = 1;
    private HttpsServer server;

    public SdkServer(String appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    /** Starts a stand-in for app "1001" (key "sdk-demo-key") on 127.0.0.1:port with a PKCS12 keystore. */
    public static SdkServer start(int port, String keystorePath, String password) throws Exception {
        System.setProperty("java.awt.headless", "true");
        SdkServer sdk = new SdkServer("1001", "sdk-demo-key");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        sdk.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sdk.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sdk.server.createContext("/sdk/", sdk::handle);
        sdk.server.start();
        return sdk;
    }

    public void stop() {
        server.stop(0);
    }

    /** java example.sdkservice.SdkServer [port] keystore.p12 [password] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[0]) : 8443;
        String keystore = args.length > 1 ? args[1] : args[0];
        start(port, keystore, args.length > 2 ? args[2] : "changeit");
        System.out.println("SDK stand-in listening on https://127.0.0.1:" + port + "/sdk/");
    }

    // ---- test-only calls ----

    /** Test-only: the code drawn into the last captcha image. */
    public synchronized String lastCaptcha() {
        return captchaCode;
    }

    /** Test-only: the next call with this access token answers status 2 (refresh needed). */
    public synchronized void expireToken(String accessToken) {
        Session s = byAccess.get(accessToken);
        if (s != null) s.expired = true;
    }

    /** Test-only: the next paymentcard with this pin and serial is paid with the amount. */
    public synchronized void markCardPaid(String pin, String serial, int amount) {
        paidCards.put(pin + "/" + serial, amount);
    }

    /** Test-only: the bank transfer with this trans_ref counts as paid when confirmed. */
    public synchronized void markBankPaid(String transRef) {
        paidBankRefs.add(transRef);
    }

    /** Test-only: the Google Play purchase with this token counts as paid. */
    public synchronized void markGooglePaid(String purchaseToken) {
        paidGoogleTokens.add(purchaseToken);
    }

    /** Test-only: getconfig answers this payment method ("bank", "card" or "google") as off, or on again. */
    public synchronized void setMethodEnabled(String method, boolean enabled) {
        if (enabled) disabledMethods.remove(method);
        else disabledMethods.add(method);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/sdk/".length());
            if (name.startsWith("icon/")) {
                send(ex, 200, "image/png", icon(name.substring(5)));
            } else if (name.startsWith("page/")) {
                String page = page(name.substring(5), params(ex.getRequestURI().getRawQuery()));
                if (page == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                p.putAll(params(body));
                String key = appKeys.get(p.get("appId"));
                if (key == null) {
                    answer(ex, "", fail(p, "Unknown appId", "Sai appId"));
                } else if (!sign(p, key).equals(p.get("sign"))) {
                    answer(ex, key, fail(p, "Invalid sign", "Invalid sign"));
                } else if (name.equals("captcha")) {
                    send(ex, 200, "image/png", captcha());
                } else {
                    JSONObject json = endpoint(name, p, "https://" + ex.getRequestHeaders().getFirst("Host"));
                    if (json == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    else answer(ex, key, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject endpoint(String name, Map<String, String> p, String base) throws Exception {
        switch (name) {
            case "register": return register(p);
            case "login": return login(p);
            case "loginquick": return loginQuick(p);
            case "loginfacebook": return loginFacebook(p);
            case "forgotpassemail": return forgotPassword(p);
            case "refresh": return refresh(p);
            case "logout": return logout(p);
            case "getadvertise": return advertise(base);
            case "getgame": return ok().put("msg_invite", msg(p, "Come and play Jade Dragon with me!",
                    "Hãy cùng chơi Jade Dragon với tôi!"));
            case "geturl": return ok().put("giftcode_url", base + "/sdk/page/giftcode")
                    .put("forum_url", base + "/sdk/page/forum").put("support_url", base + "/sdk/page/support");
            case "updateinfo": case "getconfig": case "paymentcard": case "paymentbank":
            case "paymentbankconfirm": case "paymentgoogle": case "paymentlog":
                Session s = byAccess.get(p.get("access_token"));
                if (s == null) return status(4, msg(p, "Your session has ended, please log in again",
                        "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại"));
                if (s.expired) return status(2, msg(p, "Access token expired", "Access token đã hết hạn"));
                return withSession(name, p, s.account, base);
            default: return null;
        }
    }

    private JSONObject withSession(String name, Map<String, String> p, Account a, String base) throws Exception {
        switch (name) {
            case "updateinfo": return updateInfo(p, a);
            case "getconfig": return config();
            case "paymentcard": return paymentCard(p, a);
            case "paymentbank": return paymentBank(p, a, base);
            case "paymentbankconfirm": return paymentBankConfirm(p);
            case "paymentgoogle": return paymentGoogle(p, a);
            default: return paymentLog(a);
        }
    }

    // ---- accounts ----

    private JSONObject register(Map<String, String> p) throws Exception {
        String username = p.get("username"), password = p.get("password");
        if (empty(username) || empty(password))
            return fail(p, "Please enter username and password", "Vui lòng nhập tên đăng nhập và mật khẩu");
        if (accounts.containsKey(username))
            return fail(p, "Username already exists", "Tên đăng nhập đã tồn tại");
        Account a = newAccount(username, 1);
        a.password = password;
        a.email = value(p, "email");
        a.phone = value(p, "phone");
        return session(a);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String username = p.get("username"), password = p.get("password");
        if (empty(username) || empty(password))
            return fail(p, "Please enter username and password", "Vui lòng nhập tên đăng nhập và mật khẩu");
        String who = empty(p.get("deviceId")) ? username : p.get("deviceId");
        int failed = failedLogins.getOrDefault(who, 0);
        if (failed >= 3) {
            String code = p.get("captcha");
            // One captcha code is shared by every client. A newer captcha request replaces it, and
            // a correct answer clears it, so a solved code passes only one login.
            if (captchaCode == null || code == null || !captchaCode.equalsIgnoreCase(code))
                return status(3, msg(p, "Please enter the captcha", "Vui lòng nhập mã xác nhận"));
            captchaCode = null;
            failed = 0;
        }
        Account a = accounts.get(username);
        if (a == null || !a.password.equals(password)) {
            failedLogins.put(who, failed + 1);
            return fail(p, "Wrong username or password", "Sai tên đăng nhập hoặc mật khẩu");
        }
        failedLogins.remove(who);
        return session(a);
    }

    private JSONObject loginQuick(Map<String, String> p) throws Exception {
        String deviceId = p.get("deviceId");
        if (empty(deviceId)) return fail(p, "Missing device id", "Thiếu mã thiết bị");
        Account a = guests.get(deviceId);
        if (a == null) guests.put(deviceId, a = newAccount("guest" + nextId, 0));
        return session(a);
    }

    private JSONObject loginFacebook(Map<String, String> p) throws Exception {
        String token = p.get("facebook_token");
        // Any non-empty facebook_token is accepted without asking Facebook. Each distinct token
        // string gets its own account, so a different token for the same Facebook user makes a new
        // account here.
        if (empty(token)) return fail(p, "Facebook login failed", "Đăng nhập Facebook thất bại");
        Account a = facebookAccounts.get(token);
        if (a == null) facebookAccounts.put(token, a = newAccount("fb" + nextId, 1));
        return session(a);
    }

    private JSONObject forgotPassword(Map<String, String> p) throws Exception {
        Account a = accounts.get(p.get("username"));
        if (a == null || empty(a.email) || !a.email.equalsIgnoreCase(value(p, "email")))
            return fail(p, "Username and e-mail do not match", "Tên đăng nhập và email không khớp");
        // No e-mail is sent. The answer only reports one once the username and the stored e-mail
        // match, ignoring case.
        return ok().put("msg", msg(p, "A password reset e-mail was sent to " + a.email,
                "Email đặt lại mật khẩu đã được gửi tới " + a.email));
    }

    private JSONObject refresh(Map<String, String> p) throws Exception {
        Session s = byRefresh.get(p.get("refresh_token"));
        if (s == null) return status(4, msg(p, "Your session has ended, please log in again",
                "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại"));
        byAccess.remove(s.accessToken);
        s.accessToken = UUID.randomUUID().toString().replace("-", "");
        s.expired = false;
        byAccess.put(s.accessToken, s);
        return sessionJson(s);
    }

    private JSONObject logout(Map<String, String> p) throws Exception {
        Session s = byAccess.remove(value(p, "access_token"));
        if (s != null) byRefresh.remove(s.refreshToken);
        return ok().put("msg", msg(p, "Logged out", "Đã đăng xuất"));
    }

    private JSONObject updateInfo(Map<String, String> p, Account a) throws Exception {
        String username = value(p, "username").trim();
        if (!username.isEmpty() && !username.equals(a.username)) {
            if (accounts.containsKey(username)) return fail(p, "Username already exists", "Tên đăng nhập đã tồn tại");
            accounts.remove(a.username);
            a.username = username;
            accounts.put(username, a);
        }
        if (!value(p, "password").trim().isEmpty()) a.password = p.get("password");
        if (a.password.isEmpty()) return fail(p, "Please enter a password", "Vui lòng nhập mật khẩu");
        a.email = value(p, "email");
        a.phone = value(p, "phone");
        a.level = 1;
        return ok().put("msg", msg(p, "Updated successfully!", "Cập nhật thông tin thành công!"));
    }

    private Account newAccount(String username, int level) {
        Account a = new Account();
        a.userId = nextId++;
        a.level = level;
        a.username = username;
        while (accounts.containsKey(a.username)) a.username += "0";
        accounts.put(a.username, a);
        return a;
    }

    private JSONObject session(Account a) throws Exception {
        Session s = new Session();
        s.account = a;
        s.accessToken = UUID.randomUUID().toString().replace("-", "");
        s.refreshToken = UUID.randomUUID().toString().replace("-", "");
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return sessionJson(s);
    }

    /** The IGSession JSON fields; no "msg", so the client treats a refresh answer as a session. */
    private JSONObject sessionJson(Session s) throws Exception {
        Account a = s.account;
        return ok().put("username", a.username).put("access_token", s.accessToken)
                .put("refresh_token", s.refreshToken).put("email", a.email).put("phone", a.phone)
                .put("levelUpdate", a.level).put("userId", a.userId);
    }

    // ---- payments ----

    private JSONObject config() throws Exception {
        JSONArray datas = new JSONArray();
        // The amounts and the rate of 100 per unit of game currency are fixed. For example, 50000
        // is listed as "500 KNB".
        int[] cardAmounts = {10000, 20000, 50000, 100000};
        for (int amount : cardAmounts) datas.put(new JSONObject().put("amount", amount + "").put("typePay", 1)
                .put("value", amount / 100 + " " + CURRENCY));
        int[] bankAmounts = {50000, 100000, 200000, 500000};
        for (int amount : bankAmounts) datas.put(new JSONObject().put("amount", amount + "").put("typePay", 2)
                .put("value", amount / 100 + " " + CURRENCY));
        for (String[] product : PRODUCTS) datas.put(new JSONObject().put("amount", product[1]).put("typePay", 3)
                .put("value", product[2] + " " + CURRENCY)
                .put("productId", product[0]));
        JSONArray cards = new JSONArray();
        for (String[] card : CARDS)
            cards.put(new JSONObject().put("id", Integer.parseInt(card[0])).put("value", card[1]).put("name", card[2]));
        return ok().put("bank", !disabledMethods.contains("bank")).put("card", !disabledMethods.contains("card"))
                .put("google", !disabledMethods.contains("google")).put("gameCurrency", CURRENCY)
                .put("datas", datas).put("cards", cards);
    }

    private JSONObject paymentCard(Map<String, String> p, Account a) throws Exception {
        if (empty(p.get("pin")) || empty(p.get("serial")) || empty(p.get("type")))
            return fail(p, "Card info is missing", "Thiếu thông tin thẻ");
        // Only pin/serial pairs registered through markCardPaid are accepted, and the remove makes
        // each one work once. The type must be present but is never checked against CARDS. The
        // credited amount is the one the test gave, not one derived from the card.
        Integer amount = paidCards.remove(p.get("pin") + "/" + p.get("serial"));
        if (amount == null) return fail(p, "The card is invalid or has already been used",
                "Thẻ không hợp lệ hoặc đã được sử dụng");
        record(a, "CARD" + nextId++, amount + "", 1);
        return ok().put("msg", msg(p, "Card accepted: " + amount + " VND", "Nạp thẻ thành công: " + amount + " VND"));
    }

    private JSONObject paymentBank(Map<String, String> p, Account a, String base) throws Exception {
        if (!value(p, "amount").matches("[0-9]{1,12}") || Long.parseLong(p.get("amount")) <= 0)
            return fail(p, "Invalid amount", "Số tiền không hợp lệ");
        Payment order = new Payment();
        order.account = a;
        order.amount = Long.parseLong(p.get("amount")) + "";
        order.transRef = "BANK" + nextId++;
        bankOrders.put(order.transRef, order);
        return ok().put("url", base + "/sdk/page/bank?trans_ref=" + order.transRef).put("trans_ref", order.transRef);
    }

    private JSONObject paymentBankConfirm(Map<String, String> p) throws Exception {
        Payment order = bankOrders.get(value(p, "trans_ref"));
        if (order == null) return fail(p, "Unknown transaction", "Không tìm thấy giao dịch");
        if (!paidBankRefs.remove(order.transRef))
            return fail(p, "The payment has not been received yet", "Chưa nhận được thanh toán");
        bankOrders.remove(order.transRef);
        record(order.account, order.transRef, order.amount, 2);
        return ok().put("msg", msg(p, "Payment successful: " + order.amount + " VND",
                "Thanh toán thành công: " + order.amount + " VND"));
    }

    private JSONObject paymentGoogle(Map<String, String> p, Account a) throws Exception {
        if (!paidGoogleTokens.remove(value(p, "purchase_token")))
            return fail(p, "The purchase was not verified", "Giao dịch chưa được xác nhận");
        String amount = "0";
        // The product_id is not checked against the purchase token. An id missing from PRODUCTS
        // still records a payment, with amount "0".
        for (String[] product : PRODUCTS) if (product[0].equals(p.get("product_id"))) amount = product[1];
        record(a, "GOOGLE" + nextId++, amount, 3);
        return ok().put("msg", msg(p, "Purchase successful", "Mua thành công"));
    }

    private void record(Account a, String transRef, String amount, int typePay) {
        Payment payment = new Payment();
        payment.account = a;
        payment.transRef = transRef;
        payment.amount = amount;
        payment.typePay = typePay;
        payment.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payments.add(payment);
    }

    private JSONObject paymentLog(Account a) throws Exception {
        JSONArray datas = new JSONArray();
        for (Payment payment : payments) {
            if (payment.account == a) datas.put(new JSONObject().put("transaction_id", payment.transRef)
                    .put("response_time", payment.time).put("amount", payment.amount).put("type_pay", payment.typePay));
        }
        return ok().put("datas", datas);
    }

    // ---- games, pages, images ----

    private JSONObject advertise(String base) throws Exception {
        JSONArray datas = new JSONArray();
        for (int i = 0; i < GAMES.length; i++) {
            datas.put(new JSONObject().put("name", GAMES[i][0]).put("appUrl", base + "/sdk/page/game" + (i + 1))
                    .put("iconUrl", base + "/sdk/icon/game" + (i + 1) + ".png")
                    .put("view", Integer.parseInt(GAMES[i][1])).put("sortId", Integer.parseInt(GAMES[i][2])));
        }
        return ok().put("giftcodeUrl", base + "/sdk/page/giftcode").put("datas", datas);
    }

    private String page(String name, Map<String, String> query) {
        String text;
        if (name.equals("bank")) {
            Payment order = bankOrders.get(query.get("trans_ref"));
            text = order == null ? "Unknown transaction" : "Bank transfer " + order.transRef + ": "
                    + order.amount + " VND. This stand-in bank takes no payments.";
        } else if (name.matches("game[1-" + GAMES.length + "]")) {
            text = GAMES[name.charAt(4) - '1'][0];
        } else if (name.matches("giftcode|forum|support")) {
            text = name.substring(0, 1).toUpperCase() + name.substring(1);
        } else {
            return null;
        }
        return "<html><body><h3>" + text + "</h3></body></html>";
    }

    private byte[] icon(String name) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Icons are plain 48x48 squares with no picture. The colour comes from the name's hash
        // code, ORed with 0x404040 so that each colour channel is at least 64.
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        return png(image);
    }

    private byte[] captcha() throws Exception {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        captchaCode = code.toString();
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(captchaCode, 20, 30);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- answers and signs ----

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 1);
    }

    private static JSONObject status(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static JSONObject fail(Map<String, String> p, String en, String vi) throws Exception {
        return status(0, msg(p, en, vi));
    }

    /** languageId 1 is Vietnamese, anything else English. */
    private static String msg(Map<String, String> p, String en, String vi) {
        return "1".equals(p.get("languageId")) ? vi : en;
    }

    private void answer(HttpExchange ex, String key, JSONObject json) throws Exception {
        StringBuilder concat = new StringBuilder();
        TreeSet<String> keys = new TreeSet<>();
        json.keys().forEachRemaining(keys::add);
        for (String k : keys) concat.append(String.valueOf(json.opt(k)));
        json.put("sign", md5(key + concat));
        send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Request sign: values ordered by name (sign left out), then the app key. */
    private static String sign(Map<String, String> p, String key) throws Exception {
        StringBuilder concat = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
            if (!e.getKey().equals("sign")) concat.append(e.getValue());
        return md5(concat + key);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * JDK's HttpServer sends the header name as "Content-type"; Volley 1.0.19 keeps response
     * headers in a case-insensitive map, so the client's get("Content-Type") still finds it.
     */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String form) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(URLDecoder.decode(pair, "UTF-8"), "");
            else map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String value(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
