// Stand-in for the servers the app talks to, all on one local port (127.0.0.1): the account and
// pay server (Constants.serverUrl), the login/pay gateway (BeeSdkCodeContent.LOGIN_URL/ORDER_URL
// under /gw/), the report server (ReportManager.reportUrl under /rpt/), the version server and the
// game's own files (under /game/). State lives in memory and every answer is computed from the
// request; verification codes are printed, as a mail or an SMS would carry them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    /** An account of the account server. type: 1 mail, 2 phone, 3 guest, 4 google/facebook. */
    public static class Account {
        public String account;
        public String pass = "";
        public String uid;
        public String phone = "";
        public String email = "";
        public int type;
    }

    /** An order of the account server. */
    public static class Order {
        public String orderId;
        public String account;
        public String productId;
        public String productName;
        public String amount;
        public String serverId;
        public String roleId;
        public String plat = "";
        public boolean paid;
        public long payTime;
    }

    private final HttpServer server;
    private final Random random = new Random();
    private int nextUid = 10000;
    private int nextOrder = 1;

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** device id -> the name of the guest account made for it */
    public final Map<String, String> deviceGuests = new ConcurrentHashMap<>();
    /** sid -> account name */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** target + "|" + todo -> code */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** uni_user_id -> ticket of a passed login check */
    public final Map<String, String> gatewayUsers = new ConcurrentHashMap<>();
    /** each report: its event name, then its fields */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** every request: path?query */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** gateway setting: 0 pays by Google billing, anything else by web pay */
    public volatile int ext5 = 0;
    /** rows a page of Pay/plist */
    public volatile int pageSize = 10;
    /** game files: path -> version, content */
    public final Map<String, Integer> fileVersions = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile int gameVersion = 1;

    public StubServer(Path gameDir) throws IOException {
        if (gameDir != null && Files.isDirectory(gameDir)) {
            for (String line : Files.readAllLines(gameDir.resolve("map.txt"))) {
                String[] f = line.trim().split(" ");
                if (f.length == 2) {
                    fileVersions.put(f[1], Integer.parseInt(f[0]));
                    files.put(f[1], Files.readAllBytes(gameDir.resolve(f[1])));
                }
            }
            gameVersion = Integer.parseInt(new String(Files.readAllBytes(gameDir.resolve("version.txt"))).trim());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a new game version in which the file has this content. */
    public synchronized void publish(String path, String content) {
        gameVersion++;
        files.put(path, content.getBytes(StandardCharsets.UTF_8));
        fileVersions.put(path, gameVersion);
    }

    public String code(String target, String todo) {
        return codes.get(target + "|" + todo);
    }

    public List<Map<String, String>> reports(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : reports) {
            if (event.equals(r.get("_event"))) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> p = parse(query);
        p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        byte[] body;
        String type = "application/json";
        synchronized (this) {
            if (path.equals("/json.php")) {
                body = account(p.get("_c") + "/" + p.get("_f"), p).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/gw/json.php")) {
                body = gateway(p.get("_c") + "/" + p.get("_f"), p).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/rpt/json.php")) {
                Map<String, String> r = new LinkedHashMap<>(p);
                r.put("_event", p.get("_f"));
                reports.add(r);
                body = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/pay_google.php")) {
                body = payGoogle(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/p.php")) {
                Order o = orders.get(p.get("order_id"));
                type = "text/html";
                body = ("<html><body><h1>Pay order " + p.get("order_id") + "</h1><p>plat " + p.get("plat")
                        + (o == null ? "</p><p>unknown order" : "</p><p>" + o.productName + " " + o.amount)
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/game/getVersion.php")) {
                body = ("{\"version\":\"" + gameVersion + "\",\"mapUrl\":\"" + base() + "/game/map.txt\"}")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/game/map.txt")) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Integer> e : fileVersions.entrySet()) {
                    sb.append(e.getValue()).append(' ').append(e.getKey()).append('\n');
                }
                type = "text/plain";
                body = sb.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/game/") && files.containsKey(path.substring(6))) {
                type = path.endsWith(".html") ? "text/html" : "application/javascript";
                body = files.get(path.substring(6));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private String account(String api, Map<String, String> p) {
        Account a;
        switch (api) {
            case "User/randcode": {
                String target = p.containsKey("phone") ? p.get("phone") : p.get("account");
                String todo = p.get("todo");
                if (target == null || target.isEmpty()) {
                    return ret(12);
                }
                if ("reg".equals(todo) && accounts.containsKey(target)) {
                    return ret(20);
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(target + "|" + todo, code);
                System.out.println("[stub server] code for " + target + " (" + todo + "): " + code);
                return ret(0);
            }
            case "User/reg": {
                String name = p.get("account");
                if (name == null || name.isEmpty() || p.get("pass") == null) {
                    return ret(22);
                }
                if (accounts.containsKey(name)) {
                    return ret(20);
                }
                if (!takeCode(name, "reg", p.get("code"))) {
                    return ret(13);
                }
                a = newAccount(name, "1".equals(p.get("account_type")) ? 1 : 2);
                a.pass = p.get("pass");
                if (a.type == 1) {
                    a.email = name;
                } else {
                    a.phone = name;
                }
                return data(a, null);
            }
            case "User/login": {
                String plat = p.get("plat");
                if (plat != null) {
                    String token = p.get("token");
                    if (token == null || token.isEmpty()) {
                        return ret(24);
                    }
                    String name = plat + "_" + Integer.toHexString(token.hashCode());
                    a = accounts.get(name);
                    if (a == null) {
                        a = newAccount(name, 4);
                    }
                    return data(a, newSession(a));
                }
                a = accounts.get(p.get("account"));
                if (a == null || !a.pass.equals(p.get("pass"))) {
                    return ret(10);
                }
                return data(a, newSession(a));
            }
            case "User/guest": {
                String guest = p.get("guest");
                if (guest == null || guest.isEmpty()) {
                    // this device's guest, made on its first guest login
                    String device = String.valueOf(p.get("device"));
                    a = accounts.get(deviceGuests.getOrDefault(device, ""));
                    if (a == null || a.type != 3) {
                        a = newAccount("guest" + (nextUid + 1), 3);
                        deviceGuests.put(device, a.account);
                    }
                } else {
                    a = accounts.get(guest);
                    if (a == null || a.type != 3) {
                        return ret(11);
                    }
                }
                return data(a, newSession(a));
            }
            case "User/logout":
                if (sessions.remove(String.valueOf(p.get("sid"))) == null) {
                    return ret(4);
                }
                return ret(0);
            case "User/update": {
                a = sessionAccount(p);
                if (a == null) {
                    return ret(4);
                }
                String name = p.get("account");
                if (p.containsKey("regtype")) {
                    // guest upgrade: the guest account becomes a normal one under the new name
                    if (a.type != 3) {
                        return ret(25);
                    }
                    if (name == null || name.isEmpty() || accounts.containsKey(name)) {
                        return ret(20);
                    }
                    boolean byPhone = "2".equals(p.get("regtype"));
                    if (byPhone && !takeCode(name, "reg", p.get("code"))) {
                        return ret(13);
                    }
                    accounts.remove(a.account);
                    a.account = name;
                    a.pass = p.get("pass");
                    a.type = byPhone ? 2 : 1;
                    if (byPhone) {
                        a.phone = name;
                    } else {
                        a.email = name;
                    }
                    accounts.put(name, a);
                    sessions.put(p.get("sid"), name);
                    return data(a, p.get("sid"));
                }
                // mail binding
                if (!takeCode(name, "update", p.get("code"))) {
                    return ret(13);
                }
                a.email = name;
                if (p.get("pass") != null) {
                    a.pass = p.get("pass");
                }
                return data(a, p.get("sid"));
            }
            case "User/bind": {
                a = sessionAccount(p);
                if (a == null) {
                    return ret(4);
                }
                String phone = p.get("phone");
                for (Account other : accounts.values()) {
                    if (other != a && phone != null && phone.equals(other.phone)) {
                        return ret(26);
                    }
                }
                if (!takeCode(phone, "bind", p.get("code"))) {
                    return ret(13);
                }
                a.phone = phone;
                return data(a, p.get("sid"));
            }
            case "Pay/order": {
                a = sessionAccount(p);
                if (a == null) {
                    return ret(4);
                }
                int amount;
                try {
                    amount = Integer.parseInt(p.get("amount"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    return ret(1);
                }
                Order o = new Order();
                o.orderId = "B" + (nextOrder++);
                o.account = a.account;
                o.productId = p.get("product_id");
                o.productName = p.get("product_name");
                o.amount = String.valueOf(amount);
                o.serverId = p.get("server_id");
                o.roleId = p.get("game_role_id");
                orders.put(o.orderId, o);
                return "{\"ret\":0,\"data\":{\"order_id\":\"" + o.orderId + "\",\"game_id\":\"" + esc(p.get("game_id"))
                        + "\",\"game_role_id\":\"" + esc(o.roleId) + "\",\"server_id\":\"" + esc(o.serverId)
                        + "\",\"amount\":\"" + o.amount + "\",\"product_id\":\"" + esc(o.productId)
                        + "\",\"product_name\":\"" + esc(o.productName) + "\",\"pay_status\":\"0\",\"currency_code\":\""
                        + esc(p.get("currency_code")) + "\"}}";
            }
            case "Pay/plist": {
                a = sessionAccount(p);
                if (a == null) {
                    return ret(4);
                }
                List<Order> paid = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.paid && o.account.equals(a.account)) {
                        paid.add(0, o);
                    }
                }
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("pageNum", "1")));
                StringBuilder sb = new StringBuilder("{\"ret\":0,\"total\":" + paid.size() + ",\"data\":[");
                for (int i = (page - 1) * pageSize; i < Math.min(paid.size(), page * pageSize); i++) {
                    Order o = paid.get(i);
                    sb.append(i > (page - 1) * pageSize ? "," : "").append("{\"order_id\":\"").append(o.orderId)
                            .append("\",\"amount\":\"").append(o.amount).append("\",\"pay_time\":").append(o.payTime)
                            .append(",\"rcg_status\":1,\"plat\":\"").append(o.plat).append("\"}");
                }
                return sb.append("]}").toString();
            }
            default:
                return ret(1);
        }
    }

    private String payGoogle(Map<String, String> p) {
        if (sessionAccount(p) == null) {
            return ret(4);
        }
        Order o = orders.get(p.get("order_id"));
        if (o == null || !o.productId.equals(p.get("product_id")) || p.get("token") == null) {
            return ret(1);
        }
        if (!o.paid) {
            o.paid = true;
            o.plat = "google";
            o.payTime = System.currentTimeMillis() / 1000;
        }
        return ret(0);
    }

    private String gateway(String api, Map<String, String> p) {
        if (api.equals("login/check")) {
            String name = sessions.get(String.valueOf(p.get("token")));
            Account a = name == null ? null : accounts.get(name);
            if (a == null || !a.uid.equals(p.get("uid"))) {
                return ret(1);
            }
            String uni = p.get("channel_id") + "_" + a.uid;
            String ticket = Long.toHexString(random.nextLong());
            gatewayUsers.put(uni, ticket);
            return "{\"ret\":0,\"data\":{\"uni_user_id\":\"" + uni + "\",\"user_id\":\"" + a.uid + "\",\"ticket\":\""
                    + ticket + "\"}}";
        }
        if (api.equals("pay/order")) {
            if (!gatewayUsers.containsKey(String.valueOf(p.get("uni_user_id")))) {
                return ret(1);
            }
            return "{\"ret\":0,\"data\":{\"order_id\":\"G" + (nextOrder++) + "\",\"amount\":\"" + esc(p.get("amount"))
                    + "\",\"ext5\":" + ext5 + "}}";
        }
        return ret(1);
    }

    private Account newAccount(String name, int type) {
        Account a = new Account();
        a.account = name;
        a.uid = String.valueOf(++nextUid);
        a.type = type;
        accounts.put(name, a);
        return a;
    }

    private String newSession(Account a) {
        String sid = Long.toHexString(random.nextLong());
        sessions.put(sid, a.account);
        return sid;
    }

    private Account sessionAccount(Map<String, String> p) {
        String name = sessions.get(String.valueOf(p.get("sid")));
        return name == null ? null : accounts.get(name);
    }

    private boolean takeCode(String target, String todo, String code) {
        String key = target + "|" + todo;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static String ret(int ret) {
        return "{\"ret\":" + ret + "}";
    }

    private static String data(Account a, String sid) {
        return "{\"ret\":0,\"data\":{\"account\":\"" + esc(a.account) + "\",\"uid\":\"" + a.uid + "\",\"sid\":\""
                + (sid == null ? "" : sid) + "\",\"phone\":\"" + esc(a.phone) + "\",\"email\":\"" + esc(a.email)
                + "\",\"type\":" + a.type + ",\"pass\":\"" + esc(a.pass) + "\"}}";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> parse(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
