// Stands in for the app's own backend (the server behind the string resource base_url), which can't be had.
// A small server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. Its state lives in memory, seeded
// from the classpath resource /stubs/server/backend-data.json (game catalogue, current Android version and
// update URL, ticker rows); every reply is computed from that state and the request. Parameters come in the
// query string; replies are {status, msg, data, total} with status 1 = ok, 0 = failure with a msg.
// Income reaches a user only through credit(...), the way the task wall would credit it.
package stubs.server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendStandIn extends StandInServer {
    private static final int PAGE_SIZE = 10;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static class Account {
        String type, id, nickName, avatar;
        User user;
    }

    private static class User {
        int id;
        String uuid, payUuid, code, channelId;
        long createTime;
        User inviter;
        Account alipay, wechart;
        Integer moneyId;
        long totalMoney, currentMoney;
        final List<String> gameIds = new ArrayList<>();               // most recent first
        final List<Map<String, Object>> received = new ArrayList<>();  // oldest first
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
    }

    private final Random random = new Random();
    private final List<Map<String, Object>> games = new ArrayList<>();
    private String androidVersion;
    private final String androidUpdateUrl;
    private final List<User> users = new ArrayList<>();
    private final List<User> friendsOrder = new ArrayList<>();          // users in the order they bound a friend
    private final Map<String, Account> accounts = new HashMap<>();      // type + ":" + id
    private final List<Map<String, Object>> ticker = new ArrayList<>(); // oldest first
    private int nextIncomeId = 1, nextWithdrawalId = 1, nextMoneyId = 1, authSeq = 1;

    @SuppressWarnings("unchecked")
    private BackendStandIn(int port) throws IOException {
        super(port, new GsonBuilder().disableHtmlEscaping().create());
        Map<?, ?> data;
        try (Reader r = new InputStreamReader(BackendStandIn.class.getResourceAsStream("/stubs/server/backend-data.json"),
                StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Map.class);
        }
        for (Object row : (List<?>) data.get("games")) {
            games.add(new LinkedHashMap<>((Map<String, Object>) row));
        }
        androidVersion = data.get("androidVersion").toString();
        androidUpdateUrl = data.get("androidUpdateUrl").toString();
        for (Object row : (List<?>) data.get("received")) {
            Map<?, ?> m = (Map<?, ?>) row;
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("nickName", m.get("nickName").toString());
            t.put("receiveGold", ((Number) m.get("receiveGold")).longValue());
            ticker.add(t);
        }
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port). */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn s = new BackendStandIn(port);
        s.serve();
        return s;
    }

    /** Task-wall income: adds cents to the user's balance and records an income row. */
    public synchronized void credit(int userId, long cents, String remark) {
        User u = user(userId);
        if (u == null || cents <= 0) {
            throw new IllegalArgumentException("no user " + userId + " or amount " + cents);
        }
        if (u.moneyId == null) {
            u.moneyId = nextMoneyId++;
        }
        u.totalMoney += cents;
        u.currentMoney += cents;
        long now = System.currentTimeMillis();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextIncomeId++);
        row.put("userId", u.id);
        row.put("receiveGold", cents);
        row.put("receiveRemark", remark);
        row.put("type", "1");
        row.put("createTime", now);
        u.received.add(row);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("nickName", nickName(u));
        t.put("receiveGold", cents);
        ticker.add(t);
    }

    /** The id of the user with this uuid, 0 if none. */
    public synchronized int userId(String uuid) {
        for (User u : users) {
            if (u.uuid.equals(uuid)) return u.id;
        }
        return 0;
    }

    public synchronized long currentMoney(int userId) {
        User u = user(userId);
        return u == null ? 0 : u.currentMoney;
    }

    /** Changes the version queryController reports (the update URL stays). */
    public synchronized void setAndroidVersion(String version) {
        androidVersion = version;
    }

    @Override
    protected Object route(String path, Map<String, String> p, HttpExchange ex) throws IOException {
        switch (path) {
            case "adnotice/callback":
            case "appData/checkAppData":
            case "appData/userOpinion":
                record(path, p);
                return ok(p.isEmpty() ? null : new LinkedHashMap<>(p), 0);
            case "app/login_app": return loginApp(p);
            case "app/login_record": return loginRecord(p);
            case "appData/thrLogin": return thrLogin(p);
            case "appData/thrBinding": return thrBinding(p);
            case "appData/getThrBinding": return getThrBinding(p);
            case "appData/myMoney": return myMoney(p);
            case "moneyData/cashOut": return cashOut(p);
            case "moneyData/reflushCashOut": return reflushCashOut(p);
            case "appData/myWithdrawal": return myWithdrawal(p);
            case "app/getUserReceivedList": return receivedList(p);
            case "appData/friendList": return friendList(p);
            case "app/bindingFriend": return bindingFriend(p);
            case "appData/queryGameForMe": return queryGameForMe();
            case "appData/myGameList": return myGameList(p);
            case "appData/userDownLoad":
            case "appData/userOpenApp":
                return userGame(path, p);
            case "appData/userRecommendApp": return userRecommendApp(p);
            case "appData/reflushReceived": return reflushReceived();
            case "app/queryController": return queryController();
            case "appData/queryAlipayAuthInfo": return queryAlipayAuthInfo(p);
            default:
                if (path.startsWith("img/") && path.endsWith(".png")) return image(path);
                if (path.equals(androidUpdateUrl)) return zip("stand-in-update.txt", "versionName=" + androidVersion);
                return null;
        }
    }

    // ---- users and login

    private Object loginApp(Map<String, String> p) {
        String uuid = p.get("uuid");
        if (blank(uuid)) return fail("设备标识为空");
        User u = user(userId(uuid));
        if (u == null) {
            u = new User();
            u.id = users.size() + 1;
            u.uuid = uuid;
            u.payUuid = UUID.randomUUID().toString().replace("-", "");
            u.code = newCode();
            u.channelId = p.getOrDefault("channelId", "");
            u.createTime = System.currentTimeMillis();
            users.add(u);
        }
        return ok(userInfo(u), 0);
    }

    private Object loginRecord(Map<String, String> p) {
        record("app/login_record", p);
        int id = userId(p.getOrDefault("uuid", ""));
        if (id == 0) return fail("用户不存在");
        User u = user(id);
        return ok(userInfo(u), 0);
    }

    private Object thrLogin(Map<String, String> p) {
        Account a = account(p);
        if (a == null) return fail("不支持的登录方式");
        Account bound = accounts.get(a.type + ":" + a.id);
        User u;
        if (bound != null) {
            u = bound.user;
        } else {
            u = user(p);
            if (u == null) return fail("用户不存在");
            if (linked(u, a.type) != null) return fail("该账号未绑定");
            bind(u, a);
        }
        return ok(userInfo(u), 0);
    }

    private Object thrBinding(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail("用户不存在");
        Account a = account(p);
        if (a == null) return fail("不支持的绑定方式");
        if (accounts.containsKey(a.type + ":" + a.id)) return fail("该账号已被绑定");
        if (linked(u, a.type) != null) return fail(a.type.equals("alipay") ? "已绑定支付宝账号" : "已绑定微信账号");
        bind(u, a);
        return ok(binding(u), 0);
    }

    private Object getThrBinding(Map<String, String> p) {
        User u = user(p);
        return u == null ? fail("用户不存在") : ok(binding(u), 0);
    }

    // ---- money

    private Object myMoney(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail("用户不存在");
        if (u.moneyId == null) return ok(null, 0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.moneyId);
        m.put("userId", u.id);
        m.put("totalMoney", u.totalMoney);
        m.put("currentMoney", u.currentMoney);
        return ok(m, 0);
    }

    private Object cashOut(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail("用户不存在");
        String route = p.getOrDefault("type", "");
        if (!route.equals("alipay") && !route.equals("wechart")) return fail("不支持的提现方式");
        long money = num(p.get("money"));
        if (money <= 0) return fail("提现金额必须大于0");
        if (money > u.currentMoney) return fail("余额不足");
        u.currentMoney -= money;
        long now = System.currentTimeMillis();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextWithdrawalId++);
        row.put("userId", u.id);
        row.put("gold", money);
        row.put("route", route);
        row.put("createTime", now);
        u.withdrawals.add(row);
        return transfer(u, row);
    }

    private Object reflushCashOut(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail("用户不存在");
        long id = num(p.get("withdrawalId"));
        for (Map<String, Object> row : u.withdrawals) {
            if (((Integer) row.get("id")) == id) {
                if (!"0".equals(row.get("state"))) return fail("该提现无需重试");
                return transfer(u, row);
            }
        }
        return fail("提现记录不存在");
    }

    // A transfer goes through when the user has an account of the row's route bound; otherwise the row
    // stays failed (state "0") with its money held until a retry succeeds.
    private Object transfer(User u, Map<String, Object> row) {
        Account a = linked(u, row.get("route").toString());
        row.put("aNickName", u.alipay == null ? "" : u.alipay.nickName);
        row.put("wNickName", u.wechart == null ? "" : u.wechart.nickName);
        row.put("state", a == null ? "0" : "1");
        if (a == null) return fail(row.get("route").equals("alipay") ? "提现失败,请先绑定支付宝" : "提现失败,请先绑定微信");
        return ok(row, 0);
    }

    private Object myWithdrawal(Map<String, String> p) {
        User u = user(p);
        return u == null ? fail("用户不存在") : page(u.withdrawals, p);
    }

    private Object receivedList(Map<String, String> p) {
        User u = user(p);
        return u == null ? fail("用户不存在") : page(u.received, p);
    }

    private Object reflushReceived() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = ticker.size() - 1; i >= 0 && rows.size() < PAGE_SIZE; i--) {
            rows.add(ticker.get(i));
        }
        return ok(rows, rows.size());
    }

    // ---- friends

    private Object bindingFriend(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail("用户不存在");
        String code = p.getOrDefault("code", "").trim().toUpperCase();
        if (code.length() != 8) return fail("邀请码应为8位");
        User owner = null;
        for (User o : users) {
            if (o.code.equals(code)) owner = o;
        }
        if (owner == null) return fail("邀请码不存在");
        if (owner == u) return fail("不能绑定自己的邀请码");
        if (u.inviter != null) return fail("已绑定过好友");
        u.inviter = owner;
        friendsOrder.add(u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", owner.id);
        m.put("nickName", nickName(owner));
        return ok(m, 0);
    }

    private Object friendList(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail("用户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User f : friendsOrder) {
            if (f.inviter != u) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", f.id);
            m.put("nickName", nickName(f));
            Account a = f.alipay != null ? f.alipay : f.wechart;
            if (a != null && !a.avatar.isEmpty()) m.put("avatar", a.avatar);
            m.put("totalMoney", f.totalMoney);
            rows.add(m);
        }
        return page(rows, p);
    }

    // ---- games

    private Object queryGameForMe() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : games) rows.add(gameRow(g));
        return ok(rows, rows.size());
    }

    private Object myGameList(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail("用户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : u.gameIds) rows.add(gameRow(game("gameId", id)));
        return ok(rows, rows.size());
    }

    private Object userGame(String path, Map<String, String> p) {
        record(path, p);
        User u = user(p);
        if (u == null) return fail("用户不存在");
        Map<String, Object> g = game("packageName", p.get("pagName"));
        if (g == null) return fail("游戏不存在");
        u.gameIds.remove(g.get("gameId").toString());
        u.gameIds.add(0, g.get("gameId").toString());
        return ok(gameRow(g), 0);
    }

    // The catalogue game the user has not played yet with the most players (the first game once all are played).
    private Object userRecommendApp(Map<String, String> p) {
        User u = user(p);
        Map<String, Object> best = null;
        int bestPlayers = -1;
        for (Map<String, Object> g : games) {
            String id = g.get("gameId").toString();
            if (u != null && u.gameIds.contains(id)) continue;
            if (players(id) > bestPlayers) {
                best = g;
                bestPlayers = players(id);
            }
        }
        if (best == null && !games.isEmpty()) best = games.get(0);
        if (best == null) return fail("暂无推荐");
        Map<String, Object> row = gameRow(best);
        row.put("userNum", String.valueOf(players(best.get("gameId").toString())));
        row.put("moneyNum", String.valueOf(best.get("maxPrize")));
        return ok(row, 0);
    }

    // ---- controller, auth info, files

    private Object queryController() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("androidVersion", androidVersion);
        m.put("androidUpdateUrl", absolute(androidUpdateUrl));
        return ok(m, 0);
    }

    private Object queryAlipayAuthInfo(Map<String, String> p) {
        String target = num(p.get("userId")) + "-" + (authSeq++);
        String info = "apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&biz_type=openservice"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + target;
        // Alipay's auth info string carries a sign_type and an RSA signature of the parameters;
        // here sign is just the first 32 hex characters of a SHA-256 digest of the string, with no
        // sign_type, so the Alipay SDK would not accept it as signed.
        return ok(info + "&sign=" + sha256(info).substring(0, 32), 0);
    }


    // ---- helpers

    private User user(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    private User user(Map<String, String> p) {
        long id = num(p.get("userId"));
        return id > Integer.MAX_VALUE ? null : user((int) id);
    }

    private Account linked(User u, String type) {
        return type.equals("alipay") ? u.alipay : type.equals("wechart") ? u.wechart : null;
    }

    // The third-party account behind authData: the same authData always names the same account.
    private Account account(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        String authData = p.get("authData");
        if (!type.equals("alipay") && !type.equals("wechart") || blank(authData)) return null;
        String h = sha256(type + ":" + authData);
        Account a = new Account();
        a.type = type;
        // Alipay user ids are 16 decimal digits beginning with 2088; here the 12 characters after
        // 2088 are hex digits of a hash, so they can include the letters a to f.
        a.id = (type.equals("alipay") ? "2088" : "wx_") + h.substring(0, 12);
        a.nickName = (type.equals("alipay") ? "支付宝用户" : "微信用户") + h.substring(12, 16);
        a.avatar = "";
        return a;
    }

    private void bind(User u, Account a) {
        a.user = u;
        accounts.put(a.type + ":" + a.id, a);
        if (a.type.equals("alipay")) u.alipay = a; else u.wechart = a;
    }

    private Map<String, Object> binding(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("alipayId", u.alipay == null ? null : u.alipay.id);   // unbound: no id (null, left out of the reply)
        m.put("alipayNickName", u.alipay == null ? "" : u.alipay.nickName);
        m.put("alipayAvatar", u.alipay == null ? "" : u.alipay.avatar);
        m.put("wechartId", u.wechart == null ? null : u.wechart.id);
        m.put("wechartNickName", u.wechart == null ? "" : u.wechart.nickName);
        m.put("wechartAvatar", u.wechart == null ? "" : u.wechart.avatar);
        return m;
    }

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("uuid", u.uuid);
        m.put("payUuid", u.payUuid);
        m.put("code", u.code);
        m.put("nickName", nickName(u));
        m.put("channelId", u.channelId);
        m.put("inviterId", u.inviter == null ? 0 : u.inviter.id);
        m.put("createTime", u.createTime);
        return m;
    }

    private String nickName(User u) {
        return u.alipay != null ? u.alipay.nickName : u.wechart != null ? u.wechart.nickName : "用户" + u.code;
    }

    private String newCode() {
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            boolean taken = false;
            for (User u : users) taken |= u.code.equals(b.toString());
            if (!taken) return b.toString();
        }
    }

    private Map<String, Object> game(String key, String value) {
        for (Map<String, Object> g : games) {
            if (String.valueOf(g.get(key)).equals(value)) return g;
        }
        return null;
    }

    private Map<String, Object> gameRow(Map<String, Object> g) {
        Map<String, Object> row = new LinkedHashMap<>(g);
        row.put("icon", absolute(String.valueOf(g.get("icon"))));
        row.put("images", absolute(String.valueOf(g.get("images"))));
        return row;
    }

    private int players(String gameId) {
        int n = 0;
        for (User u : users) if (u.gameIds.contains(gameId)) n++;
        return n;
    }

    // Newest first, PAGE_SIZE rows per page (page counts from 1); total is the number of all rows.
    private Object page(List<Map<String, Object>> oldestFirst, Map<String, String> p) {
        long page = Math.max(1, num(p.get("page")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (long i = oldestFirst.size() - 1 - (page - 1) * PAGE_SIZE; i >= 0 && rows.size() < PAGE_SIZE; i--) {
            rows.add(oldestFirst.get((int) i));
        }
        return ok(rows, oldestFirst.size());
    }

    private static Map<String, Object> ok(Object data, int total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("msg", "ok");
        m.put("data", data);
        m.put("total", total);
        return m;
    }

    @Override
    protected Object error(int code, String msg) {
        return fail(msg);
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("msg", msg);
        m.put("total", 0);
        return m;
    }

    private static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
