// Stand-in for the app's backend (Constants.BASE_URL), which can't be reached from here: a small
// HTTP server that keeps users, orders, support requests, redeemed codes and rewarded-ad credits in
// memory and reads what the operator sets from a JSON settings file (stubs/backend.json), anew for
// each request. Every endpoint takes a POST with a JSON body and answers a JSON object of
// BaseResponse's shape.
// Run it alone with: BackendServer <port> <settings file>; tests and the start use start().
package com.jalmerio.kazan.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BackendServer {

    static class Account {
        int id;
        String deviceId;
        int credit;
        LocalDate adDay;
        int adsToday;
        boolean followed;
        Set<String> codes = new HashSet<>();
    }

    private static final String AD_LIMIT_REACHED = "Günlük reklam limitinize ulaştınız. Yarın tekrar deneyin.";

    private final HttpServer http;
    private final Path settingsFile;
    private final List<Account> accounts = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> supportRequests = new ArrayList<>();
    private final Set<String> purchaseTokens = new HashSet<>();

    private BackendServer(int port, Path settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Backend stand-in at " + server.url());
    }

    /** Starts a server on the port (0: any free one), reading its settings from the file. */
    public static BackendServer start(int port, Path settingsFile) throws IOException {
        BackendServer server = new BackendServer(port, settingsFile);
        server.http.start();
        return server;
    }

    /** Stops answering; start() on the same port serves again, with no accounts or orders. */
    public void stop() {
        http.stop(0);
    }

    /** The address to give the app as kazan.base_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement request = JsonParser.parseReader(body);
            reply = answer(exchange.getRequestURI().getPath().substring(1),
                    request.isJsonObject() ? request.getAsJsonObject() : new JsonObject());
        } catch (RuntimeException e) {
            reply = refuse("Geçersiz istek.");
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String endpoint, JsonObject request) throws IOException {
        JsonObject settings = JsonParser.parseString(
                new String(Files.readAllBytes(settingsFile), StandardCharsets.UTF_8)).getAsJsonObject();
        switch (endpoint) {
            case "getSystemAvailable.php": {
                JsonObject reply = success(null);
                for (String key : new String[]{"version", "forcedUpdate", "type", "link", "updateNote", "notice", "pnotice", "system_open"}) {
                    reply.add(key, settings.get(key));
                }
                return reply;
            }
            case "checkID.php": {
                String deviceId = text(request, "device_id");
                if (deviceId.isEmpty()) {
                    return refuse("Cihaz kimliği alınamadı.");
                }
                Account account = byDevice(deviceId);
                if (account == null) {
                    account = new Account();
                    account.id = accounts.size() + 1;
                    account.deviceId = deviceId;
                    account.credit = settings.get("startCredit").getAsInt();
                    accounts.add(account);
                }
                return withUser(success(null), account);
            }
            case "services.php": {
                JsonObject reply = success(null);
                reply.add("services", settings.get("services"));
                return reply;
            }
            case "getReward.php": {
                JsonObject reply = success(null);
                reply.addProperty("reward", settings.get("reward").getAsString());
                reply.add("iglink", settings.get("iglink"));
                return reply;
            }
            case "getAdLimit.php": {
                Account account = byId(number(request, "user_id"));
                if (account == null) {
                    return refuse("Kullanıcı bulunamadı.");
                }
                int left = adsLeft(account, settings);
                return left > 0 ? success("Bugün kalan reklam hakkınız: " + left) : refuse(AD_LIMIT_REACHED);
            }
            case "addPurchase.php": {
                Account account = owner(request);
                if (account == null) {
                    return refuse("Kullanıcı bulunamadı.");
                }
                switch (number(request, "method")) {
                    case 0:
                        if (adsLeft(account, settings) <= 0) {
                            return refuse(AD_LIMIT_REACHED);
                        }
                        account.adsToday++;
                        break;
                    case 1:
                        String token = text(request, "token");
                        if (text(request, "product_id").isEmpty() || token.isEmpty()) {
                            return refuse("Satın alma doğrulanamadı.");
                        }
                        if (!purchaseTokens.add(token)) {
                            return refuse("Bu satın alma daha önce kullanıldı.");
                        }
                        break;
                    case 5:
                        if (account.followed) {
                            return refuse("Takip kredisini daha önce aldınız.");
                        }
                        account.followed = true;
                        break;
                    default:
                        return refuse("Geçersiz işlem.");
                }
                account.credit += number(request, "quantity");
                return withUser(success("Kredi eklendi."), account);
            }
            case "saleCode.php": {
                Account account = owner(request);
                if (account == null) {
                    return refuse("Kullanıcı bulunamadı.");
                }
                String code = text(request, "code");
                JsonElement credits = settings.getAsJsonObject("saleCodes").get(code);
                if (credits == null) {
                    return refuse("Geçersiz kod.");
                }
                if (!account.codes.add(code)) {
                    return refuse("Bu kodu daha önce kullandınız.");
                }
                account.credit += credits.getAsInt();
                return withUser(success("Tebrikler! Hesabınıza " + credits.getAsInt() + " kredi eklendi."), account);
            }
            case "api/api.php": {
                Account account = byDevice(text(request, "device_id"));
                if (account == null) {
                    return refuse("Kullanıcı bulunamadı.");
                }
                JsonObject service = null;
                for (JsonElement each : settings.getAsJsonArray("services")) {
                    if (each.getAsJsonObject().get("service_id").getAsInt() == number(request, "service_id")) {
                        service = each.getAsJsonObject();
                    }
                }
                if (service == null) {
                    return refuse("Hizmet bulunamadı.");
                }
                int quantity = number(request, "quantity");
                int min = service.get("minLimit").getAsInt(), max = service.get("maxLimit").getAsInt();
                if (text(request, "url").isEmpty()) {
                    return refuse("Bağlantı boş olamaz.");
                }
                if (quantity < min || quantity > max) {
                    return refuse("Miktar " + min + " ile " + max + " arasında olmalıdır.");
                }
                if (account.credit < quantity) {
                    return refuse("Yetersiz kredi!");
                }
                account.credit -= quantity;
                JsonObject order = new JsonObject();
                order.addProperty("id", orders.size() + 1);
                order.addProperty("device_id", account.deviceId);
                order.addProperty("service_id", number(request, "service_id"));
                order.addProperty("quantity", quantity);
                order.addProperty("user_id", account.id);
                order.addProperty("url", text(request, "url"));
                order.addProperty("datetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                orders.add(order);
                return withUser(success("Siparişiniz alındı."), account);
            }
            case "checkHistory.php": {
                JsonArray history = new JsonArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).get("user_id").getAsInt() == number(request, "user_id")) {
                        history.add(orders.get(i));
                    }
                }
                JsonObject reply = success(null);
                reply.add("history", history);
                return reply;
            }
            case "addSupport.php": {
                if (text(request, "message").isEmpty() || text(request, "mail").isEmpty()) {
                    return refuse("Mesaj ve e-posta adresi gereklidir.");
                }
                supportRequests.add(request);
                return success("Destek talebiniz alındı.");
            }
            default:
                return null;
        }
    }

    /** How many more rewarded ads the daily limit allows the account today. */
    private static int adsLeft(Account account, JsonObject settings) {
        if (!LocalDate.now().equals(account.adDay)) {
            account.adDay = LocalDate.now();
            account.adsToday = 0;
        }
        return settings.get("dailyAdLimit").getAsInt() - account.adsToday;
    }

    /** The user of the request's user_id, when the request's device_id is that user's. */
    private Account owner(JsonObject request) {
        Account account = byId(number(request, "user_id"));
        return account != null && account.deviceId.equals(text(request, "device_id")) ? account : null;
    }

    private Account byDevice(String deviceId) {
        for (Account account : accounts) {
            if (account.deviceId.equals(deviceId)) {
                return account;
            }
        }
        return null;
    }

    private Account byId(int id) {
        return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
    }

    // The app sends some numbers as numeric strings: both are read; anything else is -1.
    private static int number(JsonObject request, String key) {
        try {
            return request.get(key).getAsInt();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String text(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static JsonObject withUser(JsonObject reply, Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(account.id));
        user.addProperty("device_id", account.deviceId);
        user.addProperty("credit", String.valueOf(account.credit));
        user.addProperty("isVerify", "0");
        reply.add("user", user);
        return reply;
    }

    private static JsonObject success(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject refuse(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }
}
