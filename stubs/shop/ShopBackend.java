/*
 * Stand-in for the shop backend, which can't be reached from here: a small working replacement
 * that answers the calls of ../shared/backend.md from its own state. The state starts from
 * seed.json beside this folder and changes with every write; nothing is kept on disk. It listens
 * on 127.0.0.1 only. Not the real server.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShopBackend {
    private static final String APP_ID = "1";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Account fields that no reply shows.
     */
    private static final String[] HIDDEN = {"Password", "SocialID", "BirthDate"};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final JSONObject seed;
    private final JSONObject company;
    private final JSONArray accounts;
    private final JSONArray categories;
    private final JSONArray products;
    private final JSONArray services;
    /**
     * What the backend only records: "join_us", "resets", "tokens" and "redemptions".
     */
    private final JSONObject records = new JSONObject();

    private ShopBackend(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(read("/seed.json"), StandardCharsets.UTF_8));
        company = seed.getJSONObject("company");
        accounts = seed.getJSONArray("accounts");
        categories = seed.getJSONArray("categories");
        products = seed.getJSONArray("products");
        services = seed.getJSONArray("services");
        records.put("join_us", new JSONArray());
        records.put("resets", new JSONArray());
        records.put("tokens", new JSONArray());
        records.put("redemptions", new JSONArray());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Request/submit2.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String reply;
                try {
                    reply = answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
                } catch (Exception e) {
                    reply = "{\"result\":\"failed\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/company-voucher.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                if (!APP_ID.equals(query.get("app_id"))) {
                    send(exchange, 404, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "text/html; charset=utf-8", voucherPage(query.get("user_id"), query.get("user_permission")).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/company-image.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!APP_ID.equals(form(exchange.getRequestURI().getRawQuery()).get("id"))) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "image/png", read("/shop.png"));
            }
        });
        server.start();
    }

    /**
     * Starts the stand-in on 127.0.0.1; port 0 takes a free port.
     */
    public static ShopBackend start(int port) throws IOException, JSONException {
        return new ShopBackend(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * A copy of what was recorded under kind ("join_us", "resets", "tokens", "redemptions").
     */
    public synchronized JSONArray getRecords(String kind) throws JSONException {
        return new JSONArray(records.getJSONArray(kind).toString());
    }

    public static void main(String[] args) throws Exception {
        ShopBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop stand-in backend on http://127.0.0.1:" + backend.getPort());
        Thread.currentThread().join();
    }

    private synchronized JSONObject answer(Map<String, String> form) throws JSONException {
        String call = form.get("type") + "/" + form.get("action");
        if (!APP_ID.equals(form.get("app_id"))) {
            return failed("unknown app");
        }
        if ("submit".equals(form.get("hidden")) || call.equals("customer/needed")) {
            if (session(form, false) == null) {
                return failed("invalid session");
            }
        }
        switch (call) {
            case "app/customer":
                return success(company).put("content", seed.getJSONObject("content"));
            case "app/category":
                return success(categories);
            case "app/category-select":
                return found(find(categories, "CategoryID", form.get("category_id")), "no such category");
            case "app/product":
                if (find(categories, "CategoryID", form.get("category_id")) == null) {
                    return failed("no such category");
                }
                return success(filter(products, "CategoryID", form.get("category_id")));
            case "app/product-select":
                JSONObject product = find(products, "ProductID", form.get("product_id"));
                if (product == null || !product.getString("CategoryID").equals(form.get("category_id"))) {
                    return failed("no such product");
                }
                return success(product);
            case "app/service":
                return success(filter(services, "Parent", form.get("parent")));
            case "user/login":
                return login(form);
            case "app/member-new":
                return newMember(form);
            case "app/join-us":
                if (empty(form.get("mobile")) || empty(form.get("email"))) {
                    return failed("mobile and email are needed");
                }
                return record("join_us", new JSONObject().put("mobile", form.get("mobile")).put("email", form.get("email")));
            case "user/forgot-password":
                JSONObject account = empty(form.get("email")) ? null : findAccount("Email", form.get("email"));
                if (account == null) {
                    return failed("unknown email");
                }
                return record("resets", new JSONObject().put("UserID", account.getString("UserID")).put("email", account.getString("Email")));
            case "app/token":
                if (empty(form.get("get_token"))) {
                    return failed("no token");
                }
                return record("tokens", new JSONObject().put("token", form.get("get_token")));
            case "customer/needed":
                JSONArray types = new JSONArray();
                for (int i = 0; i < seed.getJSONArray("business_types").length(); i++) {
                    types.put(new JSONObject().put("Name", seed.getJSONArray("business_types").getString(i)));
                }
                return success(new JSONObject()
                        .put("state", success(seed.getJSONArray("states")))
                        .put("type", success(types)));
            case "customer/app-update":
                for (String key : form.keySet()) {
                    String field = companyField(key);
                    if (field != null) {
                        company.put(field, form.get(key));
                    }
                }
                return success(company);
            case "customer/schedule-update":
                company.put("ScheduleTime", new JSONObject(String.valueOf(form.get("schedule_time"))));
                company.put("Schedule", form.get("schedule"));
                return success(company);
            case "app/branch-update":
                company.put("Branch", new JSONArray(String.valueOf(form.get("branch"))));
                company.put("WithBranch", form.get("with_branch"));
                return success(company);
            case "product/cnew":
                if (empty(form.get("name"))) {
                    return failed("a name is needed");
                }
                JSONObject category = new JSONObject().put("CategoryID", nextId(categories, "CategoryID")).put("Name", form.get("name"));
                categories.put(category);
                return success(category);
            case "product/cupdate":
                return found(set(find(categories, "CategoryID", form.get("category_id")), "Name", form.get("name")), "no such category");
            case "product/ctrash":
                JSONObject gone = find(categories, "CategoryID", form.get("category_id"));
                remove(categories, "CategoryID", form.get("category_id"));
                remove(products, "CategoryID", form.get("category_id"));
                return found(gone, "no such category");
            case "product/new":
                return newProduct(form);
            case "product/update":
                return updateProduct(form);
            case "product/trash":
                JSONObject trashed = find(products, "ProductID", form.get("product_id"));
                remove(products, "ProductID", form.get("product_id"));
                return found(trashed, "no such product");
            case "app/redeem-voucher":
                return redeem(form);
            case "app/current-status":
                JSONObject member = session(form, true);
                if (member == null) {
                    return failed("invalid session");
                }
                return success(redeemStatus(member));
            default:
                return failed("unknown call " + call);
        }
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONObject account;
        if (!empty(form.get("social_id"))) {
            account = findAccount("SocialID", form.get("social_id"));
        } else {
            account = findAccount("UserName", form.get("username"));
            if (account == null) {
                account = findAccount("Email", form.get("username"));
            }
        }
        if (account == null || !account.getString("Password").equals(form.get("password"))) {
            return failed("wrong user name or password");
        }
        byte[] token = new byte[16];
        random.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) {
            hex.append(String.format("%02x", b));
        }
        account.put("Token", hex.toString());
        account.put("LoginCount", String.valueOf(Integer.parseInt(account.optString("LoginCount", "0")) + 1));
        return success(shown(account)).put("result", "success-login");
    }

    private JSONObject newMember(Map<String, String> form) throws JSONException {
        if (empty(form.get("email")) || empty(form.get("name")) || empty(form.get("password"))) {
            return failed("email, name and password are needed");
        }
        if (findAccount("Email", form.get("email")) != null) {
            return failed("email already registered");
        }
        JSONObject member = new JSONObject()
                .put("UserID", nextId(accounts, "UserID"))
                .put("UserName", form.get("email"))
                .put("Name", form.get("name"))
                .put("Email", form.get("email"))
                .put("Mobile", form.containsKey("mobile") ? form.get("mobile") : "")
                .put("BirthDate", form.containsKey("birth_date") ? form.get("birth_date") : "")
                .put("Password", form.get("password"))
                .put("Permission", "member")
                .put("CustomerID", APP_ID)
                .put("LastRedeemable", "")
                .put("NextRedeemable", "")
                .put("LoginCount", "0")
                .put("Token", "");
        if (!empty(form.get("social_id"))) {
            member.put("SocialID", form.get("social_id"));
        }
        accounts.put(member);
        return success(shown(member));
    }

    private JSONObject newProduct(Map<String, String> form) throws JSONException {
        if (find(categories, "CategoryID", form.get("category_id")) == null) {
            return failed("no such category");
        }
        if (empty(form.get("name"))) {
            return failed("a name is needed");
        }
        JSONObject product = new JSONObject()
                .put("ProductID", nextId(products, "ProductID"))
                .put("CategoryID", form.get("category_id"))
                .put("Name", form.get("name"))
                .put("Description", form.containsKey("description") ? form.get("description") : "")
                .put("Image", form.containsKey("image") ? form.get("image") : "");
        products.put(product);
        return success(product);
    }

    private JSONObject updateProduct(Map<String, String> form) throws JSONException {
        JSONObject product = find(products, "ProductID", form.get("product_id"));
        if (product == null) {
            return failed("no such product");
        }
        if (form.containsKey("category_id") && find(categories, "CategoryID", form.get("category_id")) == null) {
            return failed("no such category");
        }
        set(product, "CategoryID", form.get("category_id"));
        set(product, "Name", form.get("name"));
        set(product, "Description", form.get("description"));
        set(product, "Image", form.get("image"));
        return success(product);
    }

    /**
     * A member may redeem once the redeem period since the last redemption has passed.
     */
    private JSONObject redeem(Map<String, String> form) throws JSONException {
        JSONObject member = session(form, true);
        if (member == null) {
            return failed("invalid session");
        }
        String voucher = company.getJSONObject("Voucher").optString(String.valueOf(form.get("voucher")), null);
        if (voucher == null) {
            return failed("no such voucher");
        }
        LocalDateTime now = LocalDateTime.now();
        String next = member.optString("NextRedeemable");
        if (!next.isEmpty() && now.isBefore(LocalDateTime.parse(next, TIME))) {
            return failed("the next redemption is at " + next);
        }
        member.put("LastRedeemable", now.format(TIME));
        member.put("NextRedeemable", now.plusMinutes(seed.getInt("redeem_period_minutes")).format(TIME));
        record("redemptions", new JSONObject()
                .put("date", now.format(TIME))
                .put("voucher", voucher)
                .put("UserID", member.getString("UserID"))
                .put("member", member.getString("Name")));
        return success(redeemStatus(member));
    }

    private JSONObject redeemStatus(JSONObject member) throws JSONException {
        return new JSONObject()
                .put("LastRedeemable", member.getString("LastRedeemable"))
                .put("NextRedeemable", member.getString("NextRedeemable"));
    }

    private synchronized String voucherPage(String userID, String permission) {
        StringBuilder page = new StringBuilder("<html><body><table>\n<tr><th>Date</th><th>Voucher</th><th>Member</th></tr>\n");
        JSONArray redemptions = records.optJSONArray("redemptions");
        for (int i = 0; i < redemptions.length(); i++) {
            JSONObject row = redemptions.optJSONObject(i);
            if ("member".equalsIgnoreCase(permission) && !row.optString("UserID").equals(userID)) {
                continue;
            }
            page.append("<tr><td>").append(html(row.optString("date")))
                    .append("</td><td>").append(html(row.optString("voucher")))
                    .append("</td><td>").append(html(row.optString("member"))).append("</td></tr>\n");
        }
        return page.append("</table></body></html>\n").toString();
    }

    /**
     * The account whose user_id and token match its last login, when it is a member (member) or
     * a merchant (not member); null otherwise.
     */
    private JSONObject session(Map<String, String> form, boolean member) throws JSONException {
        JSONObject account = findAccount("UserID", form.get("user_id"));
        if (account == null || account.getString("Token").isEmpty()
                || !account.getString("Token").equals(form.get("token"))
                || member != account.getString("Permission").equalsIgnoreCase("member")) {
            return null;
        }
        return account;
    }

    /**
     * The company's string field that a posted key names, ignoring case and underscores.
     */
    private String companyField(String key) {
        Iterator<String> fields = company.keys();
        while (fields.hasNext()) {
            String field = fields.next();
            if (company.opt(field) instanceof String
                    && field.equalsIgnoreCase(key.replace("_", ""))) {
                return field;
            }
        }
        return null;
    }

    private JSONObject record(String kind, JSONObject entry) throws JSONException {
        records.getJSONArray(kind).put(entry.put("date", LocalDateTime.now().format(TIME)));
        return success(entry);
    }

    private JSONObject findAccount(String field, String value) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (value != null && account.has(field)
                    && (field.equals("Email") ? account.getString(field).equalsIgnoreCase(value) : account.getString(field).equals(value))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject shown(JSONObject account) throws JSONException {
        JSONObject copy = new JSONObject(account.toString());
        for (String field : HIDDEN) {
            copy.remove(field);
        }
        return copy;
    }

    private static JSONObject find(JSONArray rows, String field, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(field).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray filter(JSONArray rows, String field, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(field).equals(value)) {
                found.put(rows.getJSONObject(i));
            }
        }
        return found;
    }

    private static void remove(JSONArray rows, String field, String value) throws JSONException {
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).getString(field).equals(value)) {
                rows.remove(i);
            }
        }
    }

    /**
     * Sets field when the row exists and value was posted; returns the row.
     */
    private static JSONObject set(JSONObject row, String field, String value) throws JSONException {
        if (row != null && value != null) {
            row.put(field, value);
        }
        return row;
    }

    private static String nextId(JSONArray rows, String field) throws JSONException {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, Integer.parseInt(rows.getJSONObject(i).getString(field)));
        }
        return String.valueOf(max + 1);
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JSONObject success(Object list) throws JSONException {
        return new JSONObject().put("result", "success").put("list", list);
    }

    private static JSONObject found(JSONObject row, String message) throws JSONException {
        return row == null ? failed(message) : success(row);
    }

    private static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("result", "failed").put("message", message);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = ShopBackend.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
