// Stand-in for the app's own backend (api/v1/pub/*), WeChat's sign-in exchange (sns/*) and Aliyun OSS with its STS
// credential server, none of which can be reached here: one local HTTP server (JDK httpserver) keeping everything in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers every request the app sends, from what earlier requests stored. A JSON body is read only under a JSON
 * Content-Type, as a backend does. Nothing marks a pay order paid, so no user ever gets VIP experience.
 * Run: {@code java -cp <classes:gson> standin.StandInServer [port]}; point the app at it with -Dapi.server=URL.
 */
public class StandInServer {
    private static final String API = "/api/v1/pub/";

    private final HttpServer server;
    private final Gson gson = new Gson();
    // WeChat: the signed-in WeChat account of this device, its used codes and its tokens
    private Map<String, Object> wxAccount;
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    // app server
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> forums = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, Object>> examResults = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private int nextId = 1;
    // OSS: temporary keys (id -> secret, token) and stored objects by key, WeChat's head pictures among them
    private final Map<String, String[]> stsKeys = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL, e.g. http://127.0.0.1:8080 (the value for the "api.server" setting). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A copy of the stored user, or null. */
    public synchronized Map<String, Object> user(String unionId) {
        Map<String, Object> user = users.get(unionId);
        return user == null ? null : new LinkedHashMap<>(user);
    }

    /** Puts up a banner, as the backend's operators would; the app has no request that makes one. */
    public synchronized void addBanner(String image, String deeplink, String zlink) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("image", image);
        banner.put("deeplink", deeplink);
        banner.put("zlink", zlink);
        banners.add(banner);
    }

    /** Copies of the pay orders. */
    public synchronized List<Map<String, Object>> orders() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> order : orders) copy.add(new LinkedHashMap<>(order));
        return copy;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Object reply;
            synchronized (this) {
                if (path.startsWith(API)) {
                    reply = api(path.substring(API.length()), new String(body, StandardCharsets.UTF_8),
                            header(ex, "Content-Type"));
                } else if (path.startsWith("/sns/")) {
                    reply = wechat(path, query(ex.getRequestURI().getRawQuery()));
                } else if ("PUT".equals(method)) {
                    reply = putObject(ex, path, body);
                } else if ("/".equals(path)) {
                    reply = sts();
                } else {
                    reply = objects.get(objectKey(ex, path));
                    if (reply == null) {
                        send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            if (reply instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else {
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- app server --------------------------------------------------------------------------------------

    private Object api(String endpoint, String body, String type) {
        JsonObject json = new JsonObject();
        Map<String, String> form = new HashMap<>();
        if (body.trim().startsWith("{")) {
            if (!type.startsWith("application/json")) throw new IllegalArgumentException("JSON body sent as " + type);
            json = JsonParser.parseString(body).getAsJsonObject();
        } else {
            form = query(body);
        }
        switch (endpoint) {
            case "jk_user/update_user": {
                String unionId = str(json, "unionId");
                if (unionId == null) return result(1, null);
                Map<String, Object> user = users.get(unionId);
                if (user == null) {
                    user = new LinkedHashMap<>();
                    user.put("union_id", unionId);
                    user.put("experience", 0);
                    users.put(unionId, user);
                }
                // names and heads the user edited here win over the WeChat profile sent at each login
                if (user.get("name") == null) user.put("name", str(json, "name"));
                if (user.get("head_img") == null) user.put("head_img", str(json, "headImg"));
                user.put("sex", num(json, "sex"));
                user.put("city", str(json, "city"));
                return result(0, null);
            }
            case "jk_user/update_user_name":
            case "jk_user/update_user_head": {
                Map<String, Object> user = users.get(str(json, "unionId"));
                String value = str(json, endpoint.endsWith("name") ? "name" : "headImg");
                if (user == null || value == null) return result(1, null);
                user.put(endpoint.endsWith("name") ? "name" : "head_img", value);
                return result(0, null);
            }
            case "jk_user/query_user": {
                Map<String, Object> user = users.get(form.get("union_id"));
                return user == null ? result(1, null) : result(0, user);
            }
            case "jk_user/delete_user": {
                String unionId = form.get("union_id");
                if (users.remove(unionId) == null) return result(1, null);
                List<Object> gone = new ArrayList<>();
                for (Map<String, Object> forum : forums) {
                    if (unionId.equals(forum.get("union_id"))) gone.add(forum.get("id"));
                }
                forums.removeIf(f -> unionId.equals(f.get("union_id")));
                comments.removeIf(c -> unionId.equals(c.get("union_id")) || gone.contains(c.get("forum_id")));
                for (Map<String, Object> forum : forums) zans(forum).removeIf(z -> unionId.equals(z.get("union_id")));
                examResults.removeIf(r -> unionId.equals(r.get("union_id")));
                return result(0, null);
            }
            case "pay/prePay": {
                String unionId = str(json, "unionId");
                int amount = num(json, "amount");
                if (!users.containsKey(unionId) || amount <= 0) return result(1, null);
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
                order.put("unionId", unionId);
                order.put("openid", str(json, "openid"));
                order.put("description", str(json, "description"));
                order.put("amount", amount);
                order.put("paid", false);
                orders.add(order);
                Map<String, Object> pay = new LinkedHashMap<>();
                pay.put("appId", "YOUR_WECHAT_APP_ID");
                pay.put("partnerId", "stand-in");
                pay.put("prepayId", order.get("prepayId"));
                pay.put("packageValue", "Sign=WXPay");
                pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
                pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign here is the lowercase MD5 hex of this map's toString, with no merchant
                // key. WeChat Pay instead signs the sorted key=value pairs joined with the
                // merchant's API key, so a client that checks the sign against WeChat's rule would
                // not accept this one.
                pay.put("sign", hex(digest("MD5", (pay.toString()).getBytes(StandardCharsets.UTF_8))));
                return result(0, pay);
            }
            case "forum/add_forum": {
                Map<String, Object> forum = new LinkedHashMap<>();
                forum.put("id", nextId++);
                forum.put("union_id", str(json, "unionId"));
                forum.put("name", str(json, "name"));
                forum.put("head_img", str(json, "headImg"));
                forum.put("city", str(json, "city"));
                forum.put("content", str(json, "content"));
                forum.put("images", str(json, "images"));
                forum.put("subject", num(json, "subject"));
                forum.put("carType", num(json, "carType"));
                forum.put("create_time", System.currentTimeMillis());
                forum.put("priority", 0);
                forum.put("state", 0);
                forum.put("zan_list", new ArrayList<Map<String, Object>>());
                forums.add(forum);
                return result(0, null);
            }
            case "forum/update_admin": {
                Map<String, Object> forum = byId(forums, num(json, "id"));
                if (forum == null) return result(1, null);
                for (String key : new String[]{"content", "images"}) {
                    if (str(json, key) != null) forum.put(key, str(json, key));
                }
                for (String key : new String[]{"priority", "state"}) {
                    if (str(json, key) != null) forum.put(key, num(json, key));
                }
                return result(0, null);
            }
            case "forum/list_forum": {
                int pageNo = Math.max(1, num(json, "pageNo"));
                int pageSize = Math.max(1, num(json, "pageSize"));
                long startTime = json.has("startTime") ? json.get("startTime").getAsLong() : Long.MAX_VALUE;
                String unionId = str(json, "unionId");
                List<Map<String, Object>> hits = new ArrayList<>();
                for (Map<String, Object> forum : forums) {
                    if (forum.get("subject").equals(num(json, "subject")) && forum.get("carType").equals(num(json, "carType"))
                            && (Integer) forum.get("state") == 0 && (Long) forum.get("create_time") <= startTime
                            && (unionId == null || unionId.equals(forum.get("union_id")))) {
                        hits.add(forum);
                    }
                }
                hits.sort((a, b) -> (Integer) a.get("priority") != (Integer) b.get("priority")
                        ? (Integer) b.get("priority") - (Integer) a.get("priority")
                        : Long.compare((Long) b.get("create_time"), (Long) a.get("create_time")));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> forum : hits.subList(Math.min(hits.size(), (pageNo - 1) * pageSize),
                        Math.min(hits.size(), pageNo * pageSize))) {
                    Map<String, Object> bean = new LinkedHashMap<>(forum);
                    int commentNum = 0;
                    for (Map<String, Object> c : comments) if (forum.get("id").equals(c.get("forum_id"))) commentNum++;
                    bean.put("comment_num", commentNum);
                    Map<String, Object> author = users.get(forum.get("union_id"));
                    bean.put("experience", author == null ? 0 : author.get("experience"));
                    list.add(bean);
                }
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("pageNum", pageNo);
                page.put("pageSize", pageSize);
                page.put("total", hits.size());
                page.put("pages", (hits.size() + pageSize - 1) / pageSize);
                page.put("list", list);
                return result(0, page);
            }
            case "activity/banner":
                return result(0, banners);
            case "forum/list_comment": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : comments) {
                    if (String.valueOf(c.get("forum_id")).equals(form.get("forum_id"))) list.add(c);
                }
                return result(0, list);
            }
            case "forum/add_comment": {
                if (byId(forums, num(json, "forumId")) == null || str(json, "content") == null) return result(1, null);
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", nextId++);
                c.put("forum_id", num(json, "forumId"));
                c.put("union_id", str(json, "unionId"));
                c.put("name", str(json, "name"));
                c.put("head_img", str(json, "headImg"));
                c.put("content", str(json, "content"));
                c.put("reply_id", str(json, "replyId") == null ? null : num(json, "replyId"));
                c.put("reply_name", str(json, "replyName"));
                c.put("reply_union_id", str(json, "replyUnionId"));
                c.put("create_time", System.currentTimeMillis());
                comments.add(c);
                return result(0, null);
            }
            case "forum_zan/change_zan": {
                Map<String, Object> forum = byId(forums, num(json, "forumId"));
                String unionId = str(json, "unionId");
                if (forum == null || unionId == null) return result(1, null);
                List<Map<String, Object>> zans = zans(forum);
                zans.removeIf(z -> unionId.equals(z.get("union_id")));
                if (num(json, "type") == 0) {
                    Map<String, Object> zan = new LinkedHashMap<>();
                    zan.put("union_id", unionId);
                    zan.put("name", str(json, "name"));
                    zan.put("head_img", str(json, "headImg"));
                    zan.put("forum_id", forum.get("id"));
                    zans.add(zan);
                }
                return result(0, null);
            }
            case "exam/add_exam_result": {
                String unionId = str(json, "unionId");
                if (!users.containsKey(unionId)) return result(1, null);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("union_id", unionId);
                r.put("score", num(json, "score"));
                r.put("duration", num(json, "duration"));
                r.put("carType", num(json, "cartype"));
                r.put("subject", num(json, "subject"));
                r.put("question_ids", str(json, "questionIds"));
                r.put("wrong_ids", str(json, "wrongIds"));
                examResults.add(r);
                return result(0, null);
            }
            case "exam/list_exam_result": {
                Map<String, Map<String, Object>> best = new LinkedHashMap<>();
                for (Map<String, Object> r : examResults) {
                    if (!sameBank(r, json) || !users.containsKey(r.get("union_id"))) continue;
                    Map<String, Object> old = best.get(r.get("union_id"));
                    if (old == null || rankOrder(r, old) < 0) best.put((String) r.get("union_id"), r);
                }
                List<Map<String, Object>> list = new ArrayList<>(best.values());
                list.sort(this::rankOrder);
                List<Map<String, Object>> ranking = new ArrayList<>();
                for (Map<String, Object> r : list.subList(0, Math.min(100, list.size()))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("union_id", r.get("union_id"));
                    row.put("score", r.get("score"));
                    row.put("duration", r.get("duration"));
                    row.put("user", users.get(r.get("union_id")));
                    ranking.add(row);
                }
                return result(0, ranking);
            }
            case "exam/list_exam_wrongs": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, Object> r : examResults) {
                    if (!sameBank(r, json) || r.get("wrong_ids") == null) continue;
                    for (String id : ((String) r.get("wrong_ids")).split("[;,]")) {
                        if (id.trim().matches("\\d+")) counts.merge(id.trim(), 1, Integer::sum);
                    }
                }
                List<String> ids = new ArrayList<>(counts.keySet());
                ids.sort((a, b) -> counts.get(b) - counts.get(a));
                return result(0, ids.subList(0, Math.min(100, ids.size())));
            }
            default:
                return result(404, null);
        }
    }

    private boolean sameBank(Map<String, Object> result, JsonObject request) {
        return result.get("carType").equals(num(request, "carType")) && result.get("subject").equals(num(request, "subject"));
    }

    /** Higher score first, then shorter duration. */
    private int rankOrder(Map<String, Object> a, Map<String, Object> b) {
        int byScore = (Integer) b.get("score") - (Integer) a.get("score");
        return byScore != 0 ? byScore : (Integer) a.get("duration") - (Integer) b.get("duration");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> zans(Map<String, Object> forum) {
        return (List<Map<String, Object>>) forum.get("zan_list");
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, int id) {
        for (Map<String, Object> item : list) if (item.get("id").equals(id)) return item;
        return null;
    }

    private static Map<String, Object> result(int code, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", code == 0 ? "ok" : "failed");
        result.put("data", data);
        return result;
    }

    // ---- WeChat sign-in exchange -------------------------------------------------------------------------

    private Object wechat(String path, Map<String, String> query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (path.equals("/sns/oauth2/access_token")) {
            String code = query.get("code");
            // The appid and secret only need to be present here. WeChat also rejects an appid that
            // is not registered or a secret that does not match it.
            if (query.get("appid") == null || query.get("secret") == null) return error(reply, 40013, "invalid appid");
            if (code == null || code.isEmpty()) return error(reply, 40029, "invalid code");
            // Only reuse of a code is refused here, and a code stays usable until it is used.
            // WeChat codes also lapse if they are not exchanged within five minutes.
            if (!usedCodes.add(code)) return error(reply, 40163, "code been used");
            // Every code, from any caller, signs in to this one account. On WeChat the code stands
            // for the user who authorized it, so different users get different openids.
            if (wxAccount == null) {
                // the device's WeChat account, made on its first sign-in
                String id = UUID.randomUUID().toString().replace("-", "");
                wxAccount = new LinkedHashMap<>();
                wxAccount.put("openid", "o" + id.substring(0, 27));
                wxAccount.put("nickname", "微信用户" + id.substring(0, 4));
                wxAccount.put("sex", 0);
                wxAccount.put("province", "");
                wxAccount.put("city", "");
                wxAccount.put("country", "CN");
                String head = "wx/head/" + id + ".png";
                wxAccount.put("headimgurl", url() + "/" + head);
                objects.put(head, placeholderHead());
                wxAccount.put("privilege", new ArrayList<>());
                wxAccount.put("unionid", "u" + id.substring(4, 31));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, (String) wxAccount.get("openid"));
            reply.put("access_token", token);
            // The token stored above never expires here. WeChat access tokens stop working once
            // expires_in seconds have passed.
            reply.put("expires_in", 7200);
            // No path here accepts this refresh_token, because any other /sns/ path falls through
            // to the 404 error below. WeChat has an /sns/oauth2/refresh_token exchange that does.
            reply.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            reply.put("openid", wxAccount.get("openid"));
            reply.put("scope", "snsapi_userinfo");
            reply.put("unionid", wxAccount.get("unionid"));
            return reply;
        } else if (path.equals("/sns/userinfo")) {
            String openid = tokens.get(query.get("access_token"));
            if (openid == null) return error(reply, 40001, "invalid access_token");
            if (!openid.equals(query.get("openid"))) return error(reply, 40003, "invalid openid");
            // Here the whole stored account is returned for any valid token whose openid matches.
            // WeChat returns 40001 once the token has expired, which never happens here.
            return wxAccount;
        }
        return error(reply, 404, "unknown api");
    }

    private static Map<String, Object> error(Map<String, Object> reply, int code, String msg) {
        reply.put("errcode", code);
        reply.put("errmsg", msg);
        return reply;
    }

    // ---- OSS and STS -------------------------------------------------------------------------------------

    /** Temporary credentials in the STS reply form the OSS SDK's auth provider reads, valid one hour. */
    private Object sts() {
        String id = "STS." + UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        stsKeys.put(id, new String[]{secret, token});
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("StatusCode", 200);
        reply.put("AccessKeyId", id);
        reply.put("AccessKeySecret", secret);
        reply.put("SecurityToken", token);
        reply.put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000)));
        return reply;
    }

    /** Stores a PUT object whose request is signed with issued STS credentials. */
    private Object putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        String key = objectKey(ex, path);
        String bucket = path.substring(1, path.length() - key.length()).replace("/", "");
        if (bucket.isEmpty()) bucket = ex.getRequestHeaders().getFirst("Host").split("\\.")[0];
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] credentials = auth == null || !auth.startsWith("OSS ") ? null : auth.substring(4).split(":", 2);
        // Only the key id is looked up here, and the Expiration sent by sts() is never checked.
        // OSS rejects temporary credentials after they expire.
        String[] issued = credentials == null ? null : stsKeys.get(credentials[0]);
        // The Date header is only copied into the string to sign. OSS also refuses a request whose
        // Date is more than fifteen minutes away from its own clock, which this code never checks.
        StringBuilder stringToSign = new StringBuilder("PUT\n" + header(ex, "Content-MD5") + "\n"
                + header(ex, "Content-Type") + "\n" + header(ex, "Date") + "\n");
        for (String name : new TreeSet<>(ex.getRequestHeaders().keySet())) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith("x-oss-")) stringToSign.append(lower).append(':').append(header(ex, name).trim()).append('\n');
        }
        // The resource here is only the bucket and key, with any query string left out. OSS also
        // appends listed subresources such as acl or uploads to the signed resource, so the two
        // agree only for a plain object PUT.
        stringToSign.append('/').append(bucket).append('/').append(key);
        if (issued == null || !issued[1].equals(header(ex, "x-oss-security-token"))
                || !Base64.getEncoder().encodeToString(hmacSha1(issued[0], stringToSign.toString())).equals(credentials[1])) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>SignatureDoesNotMatch</Code><Message>"
                    + "The request signature we calculated does not match the signature you provided.</Message>"
                    + "<RequestId>" + UUID.randomUUID() + "</RequestId><HostId>" + header(ex, "Host") + "</HostId></Error>";
            send(ex, 403, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
            return null;
        }
        objects.put(key, body);
        ex.getResponseHeaders().set("ETag", "\"" + hex(digest("MD5", body)).toUpperCase(Locale.ROOT) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        return new byte[0];
    }

    /** The object key: the path without the bucket, which comes first unless the Host names it. */
    private static String objectKey(HttpExchange ex, String path) {
        String host = header(ex, "Host");
        boolean bucketInHost = !host.startsWith("127.0.0.1") && !host.startsWith("localhost");
        String key = path.substring(1);
        if (!bucketInHost && "PUT".equals(ex.getRequestMethod())) key = key.substring(key.indexOf('/') + 1);
        return key;
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** The WeChat head picture: a plain 96x96 blue square. */
    private static byte[] placeholderHead() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3C7DD9));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    // ---- plumbing ----------------------------------------------------------------------------------------

    private static byte[] hmacSha1(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static int num(JsonObject json, String key) {
        String value = str(json, key);
        return value == null ? 0 : (int) Double.parseDouble(value);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (ex.getResponseCode() != -1) return;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
