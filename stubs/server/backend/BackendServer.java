/*
 * Backend replacement: stands in for the app's HTTP server (test source root, never shipped).
 * A com.sun.net.httpserver server on 127.0.0.1 at the port of server.baseUrl in
 * src/main/assets/app_config.json, serving every path of AuthApi, VipApi, PaymentApi, PointApi and
 * FeedbackApi. Answers are AppResult JSON {code, msg, data}, code 200 meaning success; dates are
 * "yyyy-MM-dd HH:mm:ss". All data lives in memory for as long as the server runs.
 *
 * Every request must carry X-Timestamp (epoch ms, within 5 minutes), a fresh X-Nonce and X-Sign =
 * hex HMAC-SHA256(server.apiSecret, METHOD\npath[?query]\ntimestamp\nnonce\nbody), else 403.
 * Sign-in: a WeChat code is any text starting "wx-", a QQ code any text starting "qq-"; each code
 * is accepted once, and the text after the prefix up to an optional "." names the account, so
 * "wx-alice.1" and "wx-alice.2" sign in the same user. QQ may instead send an accessToken starting
 * "qq-" with an openId, which names the account. Sign-in, refresh and the plan list need no token;
 * every other path needs "Authorization: Bearer <accessToken>", else HTTP 401 (refresh too, when
 * its token is unknown or used). Member status and orders stay unpaid until a test calls
 * setOrderPaid.
 *
 * For tests: start(), stop(), signIn(code), expireAccessTokens(), failNext(httpStatus),
 * lastOrderNo(), setOrderPaid(orderNo), setFeedbackReply(id, reply), grantPoints(userNumber, n).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    private static final long DAY = 86_400_000L, ACCESS_TTL = 2 * 3_600_000L, REFRESH_TTL = 30 * DAY;
    private static BackendServer running;

    /** What a test gets from signIn: the pair to save in the app and the user's number. */
    public static final class Login {
        public final String accessToken, refreshToken, userNumber;
        Login(String a, String r, String u) { accessToken = a; refreshToken = r; userNumber = u; }
    }

    private static final class User {
        String number, nickname, planName;
        long available, total, used;
        Long planId;
        Date vipStart, vipEnd;
        boolean permanent;
        final List<Map<String, Object>> logs = new ArrayList<>(), records = new ArrayList<>(), feedbacks = new ArrayList<>();
        final List<Long> rewardTimes = new ArrayList<>();
        final Set<String> adIds = new HashSet<>();
    }

    private static final class Session {
        final User user; final String access = token(), refresh = token();
        long accessExpire = System.currentTimeMillis() + ACCESS_TTL;
        final long refreshExpire = System.currentTimeMillis() + REFRESH_TTL;
        Session(User user) { this.user = user; }
    }

    private static final class Order {
        final String no, payType; final User user; final Map<String, Object> plan; boolean paid;
        Order(String no, String payType, User user, Map<String, Object> plan) { this.no = no; this.payType = payType; this.user = user; this.plan = plan; }
    }

    /** An answer other than success: HTTP status and the AppResult code and msg. */
    private static final class Refusal extends RuntimeException {
        final int http, code;
        Refusal(int http, int code, String msg) { super(msg); this.http = http; this.code = code; }
    }

    private final HttpServer http;
    private final String secret, wxAppId;
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>(), nonces = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> feedbacks = new HashMap<>();
    private final List<Map<String, Object>> plans = List.of(
            plan(1, "month", "月度会员", "18.00", 67, "12.00", "2.80", 30, false, false),
            plan(2, "year", "年度会员", "128.00", 53, "68.00", "1.31", 365, true, false),
            plan(3, "forever", "永久会员", "298.00", 53, "158.00", "0.00", 0, false, true));
    private final List<Map<String, Object>> items = List.of(
            item(1, "7天VIP会员", 100, 7), item(2, "30天VIP会员", 300, 30));
    private final Map<String, Object> adConfig = map("id", 1L, "codeId", "YOUR_REWARD_AD_CODE_ID", "adName", "看视频领积分",
            "adType", "reward", "description", "完整观看激励视频获得积分", "rewardPoint", 10L, "dailyLimit", 5L,
            "perUserLimit", 100L, "sortOrder", 1L, "firstDailyMultiplier", 1L);
    private Integer failNext;
    private long seq;

    private BackendServer() throws IOException {
        JsonObject config = JsonParser.parseString(Files.readString(Paths.get("src/main/assets/app_config.json"))).getAsJsonObject();
        JsonObject server = config.getAsJsonObject("server");
        secret = server.get("apiSecret").getAsString();
        wxAppId = config.getAsJsonObject("login").getAsJsonObject("wx").get("appId").getAsString();
        int port = URI.create(server.get("baseUrl").getAsString()).getPort();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static synchronized BackendServer start() throws IOException {
        if (running == null) running = new BackendServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    // ---- test-only calls ----

    public synchronized Login signIn(String code) {
        Map<String, Object> result = login(code.startsWith("qq-") ? "qq" : "wx", code);
        @SuppressWarnings("unchecked") Map<String, Object> pair = (Map<String, Object>) result.get("tokenPair");
        return new Login((String) pair.get("accessToken"), (String) pair.get("refreshToken"), (String) result.get("userNumber"));
    }

    public synchronized void expireAccessTokens() {
        for (Session s : byAccess.values()) s.accessExpire = 0;
    }

    public synchronized void failNext(int httpStatus) {
        failNext = httpStatus;
    }

    public synchronized String lastOrderNo() {
        String last = null;
        for (String no : orders.keySet()) last = no;
        return last;
    }

    public synchronized void setOrderPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null) throw new IllegalArgumentException("no order " + orderNo);
        order.paid = true;
        grantVip(order.user, (Long) order.plan.get("duration"), (Long) order.plan.get("id"), (String) order.plan.get("planName"),
                (Boolean) order.plan.get("isPermanent"));
    }

    public synchronized void setFeedbackReply(long id, String reply) {
        Map<String, Object> fb = feedbacks.get(id);
        if (fb == null) throw new IllegalArgumentException("no feedback " + id);
        fb.put("reply", reply);
        fb.put("status", 2);
        fb.put("statusDesc", "已解决");
        fb.put("updateTime", new Date());
    }

    public synchronized void grantPoints(String userNumber, long points) {
        for (User u : users.values()) if (u.number.equals(userNumber)) change(u, points, "admin", "后台补发");
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> result;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            result = map("code", 200, "msg", "操作成功", "data", route(ex, body));
        } catch (Refusal r) {
            status = r.http;
            result = map("code", r.code, "msg", r.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            result = map("code", 400, "msg", "请求格式错误");
        }
        byte[] out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(HttpExchange ex, String body) {
        if (failNext != null) {
            int s = failNext;
            failNext = null;
            throw new Refusal(s, s, "服务器内部错误");
        }
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), rawQuery = ex.getRequestURI().getRawQuery();
        checkSignature(ex, method + "\n" + path + (rawQuery != null ? "?" + rawQuery : "") + "\n", body);
        Map<String, String> q = query(rawQuery);
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (method + " " + path) {
            case "POST /api/app/user/loginWx": return login("wx", str(json, "code"));
            case "POST /api/app/user/loginQq": return str(json, "code") != null ? login("qq", str(json, "code")) : loginQqToken(json);
            case "POST /api/app/user/refreshToken": return refresh(str(json, "refreshToken"));
            case "GET /api/app/member/plan/list": return plans;
            default: break;
        }
        Session session = session(ex.getRequestHeaders().getFirst("Authorization"));
        User u = session.user;
        switch (method + " " + path) {
            case "POST /api/app/user/logout": byAccess.remove(session.access); byRefresh.remove(session.refresh); return null;
            case "GET /api/app/member/user/status": return memberStatus(u);
            case "POST /api/app/payment/wx/unifiedOrder": return unifiedOrder(u, "wx", json);
            case "POST /api/app/payment/ali/unifiedOrder": return unifiedOrder(u, "ali", json);
            case "GET /api/app/payment/wx/query": return paymentResult(order(u, "wx", q.get("orderNo")));
            case "GET /api/app/payment/ali/query": return paymentResult(order(u, "ali", q.get("orderNo")));
            case "POST /api/app/payment/wx/query": return order(u, "wx", str(json, "orderNo")).paid;
            case "POST /api/app/payment/ali/query": return order(u, "ali", str(json, "orderNo")).paid;
            case "GET /api/app/point/user/info": return balance(u);
            case "GET /api/app/point/user/logs": return newestFirst(u.logs);
            case "GET /api/app/point/exchange/list": return items;
            case "GET /api/app/point/ad/config/list": return List.of(adConfig);
            case "GET /api/app/point/center/data": return map("balance", balance(u), "exchangeItems", items, "adConfigs", List.of(adConfig));
            case "POST /api/app/point/exchange": return exchange(u, json.get("itemId").getAsLong());
            case "POST /api/app/point/ad/reward": return reward(u, json);
            case "GET /api/app/point/exchange/records": return newestFirst(u.records);
            case "POST /api/app/feedback": return createFeedback(u, json);
            case "GET /api/app/feedback/page": return feedbackPage(u, q);
            default: break;
        }
        if ("GET".equals(method) && path.startsWith("/api/app/feedback/")) {
            long id = Long.parseLong(path.substring("/api/app/feedback/".length()));
            for (Map<String, Object> fb : u.feedbacks) if (fb.get("id").equals(id)) return fb;
            throw fail("反馈不存在");
        }
        throw new Refusal(404, 404, "接口不存在");
    }

    private void checkSignature(HttpExchange ex, String head, String body) {
        String ts = ex.getRequestHeaders().getFirst("X-Timestamp"), nonce = ex.getRequestHeaders().getFirst("X-Nonce"),
                sign = ex.getRequestHeaders().getFirst("X-Sign");
        if (ts == null || nonce == null || sign == null) throw new Refusal(403, 403, "缺少签名");
        if (Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > 300_000L) throw new Refusal(403, 403, "请求已过期");
        if (!hmac(head + ts + "\n" + nonce + "\n" + body).equals(sign)) throw new Refusal(403, 403, "签名错误");
        if (!nonces.add(nonce)) throw new Refusal(403, 403, "重复请求");
    }

    private Session session(String authorization) {
        Session s = authorization != null && authorization.startsWith("Bearer ") ? byAccess.get(authorization.substring(7)) : null;
        if (s == null || s.accessExpire < System.currentTimeMillis()) throw new Refusal(401, 401, "登录已过期，请重新登录");
        return s;
    }

    // ---- auth ----

    private Map<String, Object> login(String provider, String code) {
        if (code == null || !code.startsWith(provider + "-") || code.length() == 3 || !usedCodes.add(code)) throw new Refusal(200, 400, "授权码无效");
        String account = code.substring(3);
        return loginResult(user(provider, account.contains(".") ? account.substring(0, account.indexOf('.')) : account));
    }

    private Map<String, Object> loginQqToken(JsonObject json) {
        String token = str(json, "accessToken"), openId = str(json, "openId");
        if (token == null || !token.startsWith("qq-") || openId == null || openId.isEmpty()) throw new Refusal(200, 400, "QQ授权无效");
        return loginResult(user("qq", openId));
    }

    private User user(String provider, String account) {
        return users.computeIfAbsent(provider + ":" + account, k -> {
            User u = new User();
            u.number = String.valueOf(100001 + users.size());
            u.nickname = ("wx".equals(provider) ? "微信用户" : "QQ用户") + account;
            return u;
        });
    }

    private Map<String, Object> loginResult(User u) {
        return map("avatar", "", "nickname", u.nickname, "userNumber", u.number, "tokenPair", newSession(u));
    }

    private Map<String, Object> newSession(User u) {
        Session s = new Session(u);
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return map("accessToken", s.access, "accessTokenExpireTime", new Date(s.accessExpire),
                "refreshToken", s.refresh, "refreshTokenExpireTime", new Date(s.refreshExpire));
    }

    private Map<String, Object> refresh(String refreshToken) {
        Session old = refreshToken != null ? byRefresh.remove(refreshToken) : null;
        if (old == null || old.refreshExpire < System.currentTimeMillis()) throw new Refusal(401, 401, "刷新令牌无效，请重新登录");
        byAccess.remove(old.access);
        return newSession(old.user);
    }

    // ---- VIP and payment ----

    private Map<String, Object> memberStatus(User u) {
        long now = System.currentTimeMillis();
        boolean vip = u.permanent || (u.vipEnd != null && u.vipEnd.getTime() > now);
        long days = vip && !u.permanent ? (u.vipEnd.getTime() - now + DAY - 1) / DAY : 0;
        return map("isVip", vip, "planId", u.planId, "planName", u.planName, "startTime", u.vipStart, "endTime", u.vipEnd,
                "status", vip ? 1L : 0L, "isPermanent", u.permanent, "remainingDays", days);
    }

    private void grantVip(User u, long days, Long planId, String planName, boolean permanent) {
        long now = System.currentTimeMillis();
        boolean active = u.vipEnd != null && u.vipEnd.getTime() > now;
        if (!active && !u.permanent) u.vipStart = new Date(now);
        u.vipEnd = new Date((active ? u.vipEnd.getTime() : now) + days * DAY);
        u.permanent |= permanent;
        u.planId = planId;
        u.planName = planName;
    }

    private Map<String, Object> unifiedOrder(User u, String payType, JsonObject json) {
        Map<String, Object> plan = null;
        for (Map<String, Object> p : plans) if (json.has("planId") && p.get("id").equals(json.get("planId").getAsLong())) plan = p;
        if (plan == null) throw fail("套餐不存在");
        String no = payType.toUpperCase() + System.currentTimeMillis() + (++seq);
        orders.put(no, new Order(no, payType, u, plan));
        String amount = ((BigDecimal) plan.get("discountPrice")).toPlainString();
        String params;
        if ("wx".equals(payType)) {
            Map<String, Object> p = map("appId", wxAppId, "partnerId", "1900000109", "prepayId", "wx" + no, "package", "Sign=WXPay",
                    "nonceStr", token(), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("sign", hmac(gson.toJson(p)));
            params = gson.toJson(p);
        } else {
            params = "out_trade_no=" + no + "&total_amount=" + amount + "&subject=" + plan.get("planName");
            params += "&sign=" + hmac(params);
        }
        return map("amount", amount, "orderNo", no, "payParams", params, "payType", payType);
    }

    private Order order(User u, String payType, String orderNo) {
        Order o = orderNo != null ? orders.get(orderNo) : null;
        if (o == null || o.user != u || !o.payType.equals(payType)) throw fail("订单不存在");
        return o;
    }

    private Map<String, Object> paymentResult(Order o) {
        return map("orderNo", o.no, "status", o.paid ? 1L : 0L, "transactionId", o.paid ? "T" + o.no : null,
                "message", o.paid ? "支付成功" : "未支付");
    }

    // ---- points ----

    private Map<String, Object> balance(User u) {
        return map("availablePoint", u.available, "totalPoint", u.total, "usedPoint", u.used, "frozenPoint", 0L,
                "todayRemainTimes", (Long) adConfig.get("dailyLimit") - today(u.rewardTimes),
                "userRemainTimes", (Long) adConfig.get("perUserLimit") - u.rewardTimes.size());
    }

    private void change(User u, long amount, String source, String remark) {
        long before = u.available;
        u.available += amount;
        if (amount > 0) u.total += amount; else u.used -= amount;
        u.logs.add(map("id", ++seq, "source", source, "type", amount > 0 ? "add" : "reduce", "amount", Math.abs(amount),
                "beforePoint", before, "afterPoint", u.available, "remark", remark, "createTime", new Date()));
    }

    private Map<String, Object> reward(User u, JsonObject json) {
        String adId = str(json, "adId");
        if (!json.has("adConfigId") || json.get("adConfigId").getAsLong() != (Long) adConfig.get("id")) throw fail("广告配置不存在");
        if (adId == null || adId.isEmpty() || u.adIds.contains(adId)) throw fail("该广告奖励已领取");
        if (today(u.rewardTimes) >= (Long) adConfig.get("dailyLimit")) throw fail("今日观看次数已用完");
        if (u.rewardTimes.size() >= (Long) adConfig.get("perUserLimit")) throw fail("观看次数已达上限");
        u.adIds.add(adId);
        u.rewardTimes.add(System.currentTimeMillis());
        change(u, (Long) adConfig.get("rewardPoint"), "ad", "观看激励视频");
        Map<String, Object> balance = balance(u);
        return map("balance", balance, "adConfig", adConfig, "todayRemainTimes", balance.get("todayRemainTimes"),
                "userRemainTimes", balance.get("userRemainTimes"));
    }

    private Map<String, Object> exchange(User u, long itemId) {
        Map<String, Object> item = null;
        for (Map<String, Object> i : items) if (i.get("id").equals(itemId)) item = i;
        if (item == null || (Long) item.get("status") != 0) throw fail("兑换商品不存在或已下架");
        long stock = (Long) item.get("stock"), cost = (Long) item.get("costPoint"), vipDays = (Long) item.get("vipAddDays");
        List<Long> times = new ArrayList<>();
        for (Map<String, Object> r : u.records) if (r.get("itemId").equals(itemId)) times.add(((Date) r.get("createTime")).getTime());
        if (stock == 0) throw fail("库存不足");
        if (today(times) >= (Long) item.get("dailyLimit")) throw fail("今日兑换次数已达上限");
        if (times.size() >= (Long) item.get("perUserLimit")) throw fail("兑换次数已达上限");
        if (u.available < cost) throw fail("积分不足");
        if (stock > 0) item.put("stock", stock - 1);
        change(u, -cost, "exchange", "兑换" + item.get("itemName"));
        if (vipDays > 0) grantVip(u, vipDays, null, "积分兑换", false);
        Date now = new Date();
        Map<String, Object> record = map("id", ++seq, "itemId", itemId, "itemName", item.get("itemName"), "status", 1L,
                "costPoint", cost, "vipDays", vipDays, "createTime", now, "completedTime", now);
        u.records.add(record);
        return record;
    }

    // ---- feedback ----

    private Long createFeedback(User u, JsonObject json) {
        String content = str(json, "content");
        if (content == null || content.trim().isEmpty()) throw fail("反馈内容不能为空");
        int type = json.has("feedbackType") && !json.get("feedbackType").isJsonNull() ? json.get("feedbackType").getAsInt() : 9;
        String[] types = {null, "功能异常", "广告问题", "积分问题", "会员问题", "功能建议", "登录问题", null, null, "其他"};
        if (type < 1 || type > 9 || types[type] == null) throw fail("反馈类型无效");
        Date now = new Date();
        Map<String, Object> fb = map("id", ++seq, "feedbackType", type, "feedbackTypeDesc", types[type], "content", content,
                "images", json.has("images") ? json.get("images") : new JsonArray(), "status", 0, "statusDesc", "未处理",
                "createTime", now, "updateTime", now);
        for (String k : new String[] {"contactPhone", "contactQq", "contactWechat", "contactOther"}) fb.put(k, str(json, k));
        u.feedbacks.add(fb);
        feedbacks.put((Long) fb.get("id"), fb);
        return (Long) fb.get("id");
    }

    private Map<String, Object> feedbackPage(User u, Map<String, String> q) {
        int pageNum = Integer.parseInt(q.getOrDefault("pageNum", "1")), pageSize = Integer.parseInt(q.getOrDefault("pageSize", "10"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> fb : newestFirst(u.feedbacks)) {
            if (q.containsKey("feedbackType") && !String.valueOf(fb.get("feedbackType")).equals(q.get("feedbackType"))) continue;
            if (q.containsKey("status") && !String.valueOf(fb.get("status")).equals(q.get("status"))) continue;
            hits.add(fb);
        }
        int from = Math.min(hits.size(), Math.max(0, (pageNum - 1) * pageSize));
        return map("code", 200, "msg", "查询成功", "total", (long) hits.size(),
                "rows", hits.subList(from, Math.min(hits.size(), from + pageSize)));
    }

    // ---- helpers ----

    private static Refusal fail(String msg) {
        return new Refusal(200, 500, msg);
    }

    private static long today(List<Long> times) {
        LocalDate today = LocalDate.now();
        return times.stream().filter(t -> new Date(t).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(today)).count();
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String hmac(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> plan(long id, String alias, String name, String price, int discount, String discountPrice,
                                            String weekly, long days, boolean recommended, boolean permanent) {
        return map("id", id, "alias", alias, "planName", name, "price", new BigDecimal(price), "discountPercent", discount,
                "discountPrice", new BigDecimal(discountPrice), "weeklyPrice", new BigDecimal(weekly), "duration", days,
                "sort", id, "isRecommended", recommended, "isPermanent", permanent);
    }

    private static Map<String, Object> item(long id, String name, long cost, long vipDays) {
        return map("id", id, "itemName", name, "description", "兑换后立即生效", "itemType", "vip", "costPoint", cost,
                "vipAddDays", vipDays, "stock", 999L, "dailyLimit", 1L, "perUserLimit", 10L, "activityPoint", 0L,
                "isActivityTime", false, "status", 0L);
    }
}
