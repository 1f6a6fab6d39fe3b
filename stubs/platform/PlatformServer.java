/*
 * Stand-in for the platform server (not the real service): a plain HTTP server on 127.0.0.1, started by the
 * example and by tests. It answers what the SDK asks and keeps what it receives so a run can read it back.
 * The SDK finds it through the string resource mpg_server_url; the server listens on that URL's port.
 */
package platform;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {
    private static PlatformServer instance;

    private final HttpServer server;
    private final String baseUrl;
    /** Request bodies received, per path, in order. */
    public final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private PlatformServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        startUpEndpoints();
        signInEndpoints();
        welfareEndpoints();
        server.createContext("/files/", this::handleFile);
        payEndpoints();
        vipEndpoints();
        server.start();
    }

    /** Starts the server once, on the port of the app's mpg_server_url setting. */
    public static synchronized PlatformServer start(Context context) throws IOException {
        if (instance == null) {
            int id = context.getResources().getIdentifier("mpg_server_url", "string", context.getPackageName());
            instance = new PlatformServer(context.getString(id));
        }
        return instance;
    }

    public String url(String path) {
        return baseUrl + path;
    }

    public List<String> received(String path) {
        return received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Start-up and event reporting: config, H5 config list, event log ----

    /** What the config endpoint answers: "success", "maintenance", "update" (a required update) or "error". */
    public volatile String configMode = "success";
    /** The H5 services that the H5 config endpoint lists: id to page path on this server. */
    public final Map<Integer, String> h5Services = new ConcurrentHashMap<>();
    /** The HTTP status the log endpoint answers (it keeps every body either way); not 2xx means the upload failed. */
    public volatile int logStatus = 200;

    private void startUpEndpoints() {
        h5Services.put(71, "/h5/menu");
        h5Services.put(81, "/h5/vip");
        server.createContext("/sdk/config", ex -> {
            received(ex.getRequestURI().getPath()).add(body(ex));
            if ("error".equals(configMode)) {
                sendJson(ex, "{\"code\":500,\"message\":\"config unavailable\"}");
                return;
            }
            String data = "{\"success\":" + !"maintenance".equals(configMode)
                + ",\"updateInfo\":{\"forceUpdate\":" + "update".equals(configMode) + "}"
                + ",\"configData\":{\"coinRate\":100,\"coinDesc\":\"1 coin = 1 cent\",\"h5Enabled\":true,\"payChannels\":[16,1,2,32],\"couponEnabled\":true}}";
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}");
        });
        server.createContext("/sdk/h5config", ex -> {
            received(ex.getRequestURI().getPath()).add(body(ex));
            StringBuilder list = new StringBuilder();
            for (Map.Entry<Integer, String> e : h5Services.entrySet()) {
                list.append(list.length() == 0 ? "" : ",")
                    .append("{\"id\":").append(e.getKey()).append(",\"url\":\"").append(url(e.getValue())).append("\"}");
            }
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":[" + list + "]}");
        });
        server.createContext("/sdk/log", ex -> {
            received(ex.getRequestURI().getPath()).add(body(ex));
            send(ex, logStatus, "{}".getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- Sign-in and phone binding: log in, text a code, bind a phone, verify the bound phone ----

    /** What log-in answers: the account, the game's id, the sign-in status and the menu entries (a JSON array). */
    public volatile String uid = "10001";
    public volatile String gameId = "1001";
    public volatile int loginStatus = 2;
    public volatile String menuJson = "[{\"type\":\"H5\",\"title\":\"Events\",\"url\":\"/h5/events\"},"
        + "{\"type\":\"WELFARE\",\"title\":\"Welfare\"}]";
    /** The last code texted to each phone (a run reads it here as a player reads the message). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The phone bound to each account. */
    public final Map<String, String> boundPhones = new ConcurrentHashMap<>();
    private final java.util.Random random = new java.util.Random();

    private void signInEndpoints() {
        server.createContext("/account/login", ex -> {
            received(ex.getRequestURI().getPath()).add(body(ex));
            String phone = boundPhones.get(uid);
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":{\"uid\":\"" + uid + "\",\"phone\":"
                + (phone == null ? "null" : "\"" + phone + "\"") + ",\"gameId\":\"" + gameId
                + "\",\"loginStatus\":" + loginStatus + ",\"menuItems\":" + menuJson.replace("\"url\":\"/", "\"url\":\"" + baseUrl + "/") + "}}");
        });
        server.createContext("/account/sendCode", ex -> {
            Map<String, String> req = fields(ex);
            String phone = req.get("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                sendError(ex, "Enter an 11-digit phone number");
                return;
            }
            codes.put(phone, String.format("%06d", random.nextInt(1000000)));
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":{}}");
        });
        server.createContext("/account/bindPhone", ex -> {
            Map<String, String> req = fields(ex);
            if (checkCode(ex, req)) {
                boundPhones.put(req.get("uid"), req.get("phone"));
                sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":{}}");
            }
        });
        server.createContext("/account/verifyPhone", ex -> {
            Map<String, String> req = fields(ex);
            String bound = boundPhones.get(req.get("uid"));
            if (bound == null || !bound.equals(req.get("phone"))) {
                sendError(ex, "This phone is not bound to the account");
            } else if (checkCode(ex, req)) {
                sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":{}}");
            }
        });
    }

    private Map<String, String> fields(HttpExchange ex) throws IOException {
        String body = body(ex);
        received(ex.getRequestURI().getPath()).add(body);
        return new com.google.gson.Gson().fromJson(body, new com.google.gson.reflect.TypeToken<Map<String, String>>() {
        }.getType());
    }

    /** A code is good once: a used or wrong one gets an error answer. */
    private boolean checkCode(HttpExchange ex, Map<String, String> req) throws IOException {
        String code = req.get("code");
        if (code == null || !codes.remove(req.get("phone"), code)) {
            sendError(ex, "Wrong verification code");
            return false;
        }
        return true;
    }

    private static void sendError(HttpExchange ex, String message) throws IOException {
        sendJson(ex, "{\"code\":400,\"message\":\"" + message + "\"}");
    }

    // ---- Welfare: the signed-in player's welfare activities and taking one ----

    /**
     * The welfare list (coupon, cd-key and link activities, as the SDK's Coupon reads them), settable by a
     * run. activityStatus: 0 not started, 1 open and not taken, 2 taken, other values ended.
     */
    public final List<com.google.gson.JsonObject> welfare = new CopyOnWriteArrayList<>();

    private void welfareEndpoints() {
        server.createContext("/welfare/list", ex -> {
            if (signedIn(ex, fields(ex))) {
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (com.google.gson.JsonObject item : welfare) {
                    list.add(withGroup(item));
                }
                sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":" + list + "}");
            }
        });
        server.createContext("/welfare/claim", ex -> {
            Map<String, String> req = fields(ex);
            if (!signedIn(ex, req)) {
                return;
            }
            for (com.google.gson.JsonObject item : welfare) {
                if (!item.get("id").getAsString().equals(req.get("id"))) {
                    continue;
                }
                com.google.gson.JsonObject award = item.getAsJsonArray("awardList").get(0).getAsJsonObject();
                long end = item.has("endTime") ? item.get("endTime").getAsLong() : -1;
                boolean unlimited = award.has("unLimited") && award.get("unLimited").getAsBoolean();
                int left = award.has("leftLimit") ? award.get("leftLimit").getAsInt() : 0;
                if (item.get("activityStatus").getAsInt() != 1 || (end != -1 && end < System.currentTimeMillis())
                        || (!unlimited && left <= 0)) {
                    sendError(ex, "This welfare cannot be taken");
                    return;
                }
                item.addProperty("activityStatus", 2);
                if (!unlimited) {
                    award.addProperty("leftLimit", left - 1);
                }
                sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":" + withGroup(item) + "}");
                return;
            }
            sendError(ex, "No such welfare");
        });
    }

    private boolean signedIn(HttpExchange ex, Map<String, String> req) throws IOException {
        if (!uid.equals(req.get("uid"))) {
            sendError(ex, "Not signed in");
            return false;
        }
        return true;
    }

    /** A copy of the item with its group's size and whether it is the group's first row. */
    private com.google.gson.JsonObject withGroup(com.google.gson.JsonObject item) {
        com.google.gson.JsonObject copy = item.deepCopy();
        String group = String.valueOf(item.get("groupText"));
        int count = 0;
        com.google.gson.JsonObject head = null;
        for (com.google.gson.JsonObject other : welfare) {
            if (group.equals(String.valueOf(other.get("groupText")))) {
                head = head == null ? other : head;
                count++;
            }
        }
        copy.addProperty("totalCountGroup", count);
        copy.addProperty("showTitle", head == item);
        return copy;
    }

    // ---- Files (the ranged zip download, pictures), answering HTTP Range requests ----

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile boolean ignoreRange;

    /** Serves data at path (under /files/): a Range request gets 206 with Content-Range, others 200. */
    public void serveFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** When set, Range requests get the whole file with 200, as a server without range support does. */
    public void ignoreRange(boolean ignore) {
        ignoreRange = ignore;
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = files.get(path);
        String range = ex.getRequestHeaders().getFirst("Range");
        received(path).add(range == null ? "" : range);
        if (data == null) {
            send(ex, 404, new byte[0]);
        } else if (range == null || ignoreRange) {
            send(ex, 200, data);
        } else {
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = bounds.length > 1 ? Math.min(Integer.parseInt(bounds[1]), data.length - 1) : data.length - 1;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(ex, 206, Arrays.copyOfRange(data, start, end + 1));
        }
    }

    // ---- Payment: discount items, orders and the coin balance ----

    /** The discount items that the pay dialog loads, a JSON array (none unless a test or the example sets some). */
    public volatile String payItems = "[]";
    /** The coin balance the balance request answers (0 unless set). */
    public volatile long coinBalance;
    /** The coins that the best coupon makes the order cost, answered with the balance (no coupon unless set). */
    public volatile Integer bestCoupon;
    /** Orders created, in order; every order stays unpaid unless markPaid is called for it. */
    public final List<String> orderNos = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();

    /** Marks an order paid: only a test's own call does this. */
    public void markPaid(String orderNo) {
        paidOrders.put(orderNo, true);
    }

    private void payEndpoints() {
        server.createContext("/pay/items", ex -> {
            received(ex.getRequestURI().getPath()).add(body(ex));
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":" + payItems + "}");
        });
        server.createContext("/pay/balance", ex -> {
            received(ex.getRequestURI().getPath()).add(body(ex));
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":{\"coinConfig\":{\"balance\":" + coinBalance + "}"
                + (bestCoupon == null ? "" : ",\"bestCoupon\":{\"coinAmount\":" + bestCoupon + "}") + "}}");
        });
        server.createContext("/pay/order", ex -> {
            received(ex.getRequestURI().getPath()).add(body(ex));
            String orderNo = "order-" + (orderNos.size() + 1);
            paidOrders.put(orderNo, false);
            orderNos.add(orderNo);
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":{\"orderNo\":\"" + orderNo + "\"}}");
        });
        server.createContext("/pay/state", ex -> {
            String body = body(ex);
            received(ex.getRequestURI().getPath()).add(body);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"orderNo\":\"([^\"]*)\"").matcher(body);
            Boolean paid = m.find() ? paidOrders.get(m.group(1)) : null;
            sendJson(ex, paid == null ? "{\"code\":404,\"message\":\"no such order\"}"
                : "{\"code\":200,\"message\":\"ok\",\"data\":{\"paid\":" + paid + "}}");
        });
    }

    // ---- VIP info: the player's VIP level, asked by the assistant menu ----

    /** The VIP level each account has (0, none, unless set). */
    public final Map<String, Integer> vipLevels = new ConcurrentHashMap<>();

    private void vipEndpoints() {
        server.createContext("/vip/info", ex -> {
            Map<String, String> req = fields(ex);
            Integer level = vipLevels.get(String.valueOf(req.get("uid")));
            sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"data\":{\"level\":" + (level == null ? 0 : level) + "}}");
        });
    }
}
