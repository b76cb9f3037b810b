package com.bravano.vvportal.server;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.preference.AppPrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

/**
 * 替代品：代替应用的内容服务器（真实服务器无法获得）。
 * JDK HttpServer，监听 127.0.0.1 的空闲端口；按请求的 X-F 接口号分派，用 DemoTool 解出 X-DT，
 * 记下应用发来的数据（token、游客用户、请求），用 server/catalogue.json 里的小目录和自己的存储作答。
 * 加密请求的应答按客户端的约定加密：Caitlyn(KEY, Base64(zlib(json)))。购买一律答未购买。
 * 另有 /files/（下载 server/files/ 下的文件）与 /log/upload（收日志压缩包）。
 * /sns/ 替代微信开放平台的网页授权接口（用授权码换 access_token、取用户资料），wxAuthorize 替代微信 App 上的授权。
 */
public class ContentServer {

    private final HttpServer http;
    private final JSONObject catalogue;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> guests = new ConcurrentHashMap<>();
    /** 绑定了手机号的第三方账号：thirdUserToken -> 用户 */
    private final Map<String, JSONObject> members = new ConcurrentHashMap<>();
    /** 账号用户（目录里的 users）：账号 -> 用户 */
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** 替代短信网关：发给各手机号的验证码（手机号 -> 最近一次的验证码） */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** 用户的密码：userId -> 密码；没设过的为空 */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** 用户的宝宝信息：userId -> 宝宝；充值单号（都未付） */
    private final Map<String, JSONObject> babies = new ConcurrentHashMap<>();
    private final Set<String> orders = ConcurrentHashMap.newKeySet();
    /** 已发给用户的消息（用户/消息）；用过的激活码 */
    private final Set<String> sent = ConcurrentHashMap.newKeySet();
    private final Set<String> used = ConcurrentHashMap.newKeySet();
    /** 收到的每个请求：接口号与解出的参数 */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** 收到的日志上传：表单字段（zipfile 为文件内容，ISO-8859-1） */
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    /** 替代的微信开放平台：发给本应用的 AppID、AppSecret；微信用户（按昵称）、未用的授权码、access_token */
    public final String wxAppId = "wx" + UUID.randomUUID().toString().replace("-", "").substring(16);
    public final String wxAppSecret = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, JSONObject> wxUsers = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> wxCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> wxTokens = new ConcurrentHashMap<>();
    /** 测试用：设了就让文件下载等它放行 */
    public volatile CountDownLatch fileGate;

    public ContentServer() throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.createContext("/files/", this::file);
        http.createContext("/log/upload", this::upload);
        http.createContext("/sns/", this::weixin);
        http.setExecutor(Executors.newCachedThreadPool());
        try (InputStream in = ContentServer.class.getResourceAsStream("/server/catalogue.json")) {
            catalogue = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8).replace("{server}", url()));
        }
        JSONArray users = catalogue.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            passwords.put(String.valueOf(user.getInt("user_id")), (String) user.remove("password"));
            accounts.put(user.getString("user_account"), user);
        }
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** 把应用的服务器地址、微信开放平台地址与 AppID/AppSecret 设置指向本服务器 */
    public void pointApp() {
        AppPrefs.prefs.edit().putString(AppConfig.KEY_SERVER_URL, url()).putString(ApiRequests.KEY_WX_API_URL, url())
                .putString(BaseApplication.KEY_WX_APP_ID, wxAppId).putString(BaseApplication.KEY_WX_APP_SECRET, wxAppSecret).commit();
    }

    /**
     * 替代微信 App 上的授权：该微信用户（同一昵称同一用户，openid 不变）同意把资料给本应用，得到一次性的授权码
     */
    public String wxAuthorize(String nickname, String province, int sex) throws JSONException {
        JSONObject user = wxUsers.get(nickname);
        if (user == null) {
            user = new JSONObject().put("openid", "o" + UUID.randomUUID()).put("unionid", "u" + UUID.randomUUID())
                    .put("nickname", nickname).put("sex", sex).put("province", province).put("country", "CN").put("headimgurl", "");
            wxUsers.put(nickname, user);
        }
        String code = UUID.randomUUID().toString();
        wxCodes.put(code, user);
        return code;
    }

    /** 测试用：该接口号接下来的请求都答出错页面（HTML） */
    public void failWithPage(String code) {
        failing.add(code);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        try {
            Map<String, String> params = readParams(exchange);
            String code = params.get("X-F");
            boolean encrypted = DemoTool.socialEMissFortune().equals(params.get("X-AT"));
            String key = DemoTool.socialESona(new String[]{params.get("X-TK"), params.get("X-NO"), DemoTool.socialEQuinn(),
                    params.get("X-TS"), params.get("X-APPID"), params.get("X-UID"), params.get("X-VER"), params.get("X-OS"), params.get("X-MK")});
            String dt = URLDecoder.decode(params.get("X-DT"), "UTF-8");
            JSONObject data = new JSONObject(encrypted ? DemoTool.socialEJinx(key, dt) : dt);
            received.add(new JSONObject().put("code", code).put("data", data));
            if (code == null || failing.contains(code)) {
                throw new IllegalStateException("no route " + code);
            }
            JSONObject answer = answer(code, params, data);
            answer.put("time", System.currentTimeMillis() / 1000L);
            String json = answer.toString();
            out = (encrypted ? DemoTool.socialECaitlyn(key, deflate(json)) : json).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // 和 PHP 框架一样以 200 返回错误页面
            out = ("<html><body><div class=\"error\">" + e + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // 文件下载：stubs 的 server/files/ 下的文件，没有则 404
    private void file(HttpExchange exchange) throws IOException {
        try {
            if (fileGate != null) fileGate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        InputStream in = ContentServer.class.getResourceAsStream("/server" + exchange.getRequestURI().getPath());
        byte[] out = in == null ? new byte[0] : readAll(in);
        exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // 日志上传：记下压缩包和密码，正文 "1" 表示收到
    private void upload(HttpExchange exchange) throws IOException {
        uploads.add(readParams(exchange));
        byte[] out = "1".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // 微信网页授权：授权码（只能用一次）换 access_token，凭 access_token 取用户资料；出错答 errcode。
    // 和微信一样只写 encoding=utf-8，不声明 charset
    private void weixin(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> query = readParams(exchange);
            String path = exchange.getRequestURI().getPath();
            received.add(new JSONObject().put("code", path));
            if (path.equals("/sns/oauth2/access_token")) {
                JSONObject user = wxCodes.remove(String.valueOf(query.get("code")));
                if (!wxAppId.equals(query.get("appid")) || !wxAppSecret.equals(query.get("secret"))) {
                    answer = new JSONObject().put("errcode", 40125).put("errmsg", "invalid appsecret");
                } else if (user == null) {
                    answer = new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
                } else {
                    String token = UUID.randomUUID().toString();
                    wxTokens.put(token, user);
                    answer = new JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", user.getString("openid"))
                            .put("scope", "snsapi_userinfo").put("unionid", user.getString("unionid"));
                }
            } else {
                JSONObject user = wxTokens.get(String.valueOf(query.get("access_token")));
                answer = user != null && user.getString("openid").equals(query.get("openid")) ? user
                        : new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; encoding=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String code, Map<String, String> params, JSONObject data) throws JSONException {
        String token = data.optString("token");
        if (!code.equals("72901") && !tokens.contains(params.get("X-TK"))) {
            // token 已失效（在别处注册了新 token）：踢下线
            return status(1215);
        }
        switch (code) {
            case "72901": // 设备注册，下发应用配置
                tokens.add(token);
                return new JSONObject(catalogue.getJSONObject("app").toString()).put("status", 1).put("token_is_exist", 1)
                        .put("token_time", String.valueOf(System.currentTimeMillis() / 1000L));
            case "72902": // 该 token 的游客
                JSONObject user = guests.get(token);
                if (user == null) {
                    int id = 10000 + guests.size() + 1;
                    user = new JSONObject().put("user_id", id).put("user_type", 2).put("user_identifier", "g" + id)
                            .put("user_login_token", token).put("user_nickname", "游客" + id)
                            .put("user_register_time", System.currentTimeMillis() / 1000L);
                    guests.put(token, user);
                }
                return status(1).put("user", user);
            case "72921": // 第三方账号登录：未绑定的答 4013
                JSONObject member = members.get(data.optString("thirdUserToken"));
                return member == null ? status(4013) : status(1).put("user", member);
            case "72912": // 发短信验证码：六位随机数，记在 sms 里
                sms.put(data.optString("account"), String.format("%06d", new java.util.Random().nextInt(1000000)));
                return status(1);
            case "72914": // 账号密码登录
                JSONObject account = accounts.get(data.optString("account"));
                if (account == null || !passwords.get(String.valueOf(account.getInt("user_id"))).equals(data.optString("password")))
                    return error("账号或密码错误");
                return status(1).put("user", account);
            case "72913": // 验证码登录：手机号是该号的用户
                if (!data.optString("code").equals(sms.get(data.optString("account")))) return error("验证码错误");
                for (Map<String, JSONObject> users : List.of(members, accounts)) {
                    for (JSONObject m : users.values()) {
                        if (m.optString("user_pn").equals(data.optString("account"))) return status(1).put("user", m);
                    }
                }
                return error("该手机号未注册");
            case "72922": // 第三方账号绑定手机号（验证码须是发给该号的），成为正式用户
                if (data.optString("pn").isEmpty() || !data.optString("code").equals(sms.get(data.optString("pn")))) return error("验证码错误");
                JSONObject bound = new JSONObject().put("user_id", 20000 + members.size() + 1).put("user_type", data.optInt("userType"))
                        .put("user_nickname", data.optString("nickname")).put("user_pn", data.optString("pn"))
                        .put("user_province_id", data.optInt("province")).put("user_sex", data.optInt("sex"));
                members.put(data.optString("thirdUserToken"), bound);
                return status(1).put("user", bound);
            case "72918": // 修改个人资料的一项：改在该用户上，答复改后的用户
                JSONObject target = findUser(data.optString("userId"));
                if (target == null) return status(1110);
                String[][] keys = {{"nickname", "user_nickname"}, {"birthday", "user_birthday"}, {"province", "user_province_id"},
                        {"sex", "user_sex"}, {"studentNumber", "user_student_number"}, {"userRealName", "user_real_name"}};
                for (String[] k : keys) {
                    if (data.has(k[0])) target.put(k[1], data.get(k[0]));
                }
                return status(1).put("user", target);
            case "72917": // 改密码：原密码与存的相符才存新密码，不符答 1111
                if (findUser(data.optString("userId")) == null) return status(1110);
                if (!passwords.getOrDefault(data.optString("userId"), "").equals(data.optString("old"))) return status(1111);
                passwords.put(data.optString("userId"), data.optString("password"));
                return status(1);
            // 书城：搜索热词与搜索、分类下的图书、消息、激活码
            case "72910": // 搜索热词
                JSONArray hot = new JSONArray();
                JSONArray words = catalogue.getJSONArray("keywords");
                for (int i = 0; i < words.length(); i++) hot.put(new JSONObject().put("keyword_text", words.getString(i)));
                return status(1).put("keyword", hot);
            case "72962": // 搜索：书名或作者含 searchText（* 任意个字、? 一个字，同客户端的高亮）的图书，按 pageNum、pageRecord 分页
                return search(data.optString("searchText"), Math.max(1, data.optInt("pageNum")), Math.max(1, data.optInt("pageRecord")));
            case "72908": // 分类（categoryId）下的图书
                JSONArray ofCategory = new JSONArray();
                JSONArray bookIds = catalogue.getJSONObject("categoryBooks").optJSONArray(data.optString("categoryId"));
                for (int i = 0; bookIds != null && i < bookIds.length(); i++) ofCategory.put(findBook(bookIds.getInt(i)));
                return status(1).put("book", ofCategory);
            case "72984": // 消息：该用户还没取过的（每条只发一次）
                JSONArray notices = new JSONArray();
                JSONArray allNotices = catalogue.getJSONArray("messages");
                for (int i = 0; i < allNotices.length(); i++) {
                    if (sent.add(data.optString("userId") + "/" + allNotices.getJSONObject(i).getInt("message_id"))) notices.put(allNotices.get(i));
                }
                return status(1).put("message", notices);
            case "72927": // 消息已读
                return status(sent.contains(data.optString("userId") + "/" + data.optString("message_id")) ? 1 : 0);
            case "72928": // 激活码：目录里有且没用过的激活成功，用过的、没有的答 1108 和提示
                String activation = data.optString("code");
                if (!catalogue.getJSONArray("activationCodes").toString().contains("\"" + activation + "\"")) return error("激活码不存在");
                return used.add(activation) ? status(1) : error("激活码已被使用");
            case "72955": // 应用信息
                return new JSONObject(catalogue.getJSONObject("appInfo").toString()).put("status", 1);
            case "72925": // 学习记录同步配置
                return new JSONObject(catalogue.getJSONObject("recordSync").toString()).put("status", 1);
            case "72946": // 机构列表
                return status(1).put("org", catalogue.getJSONArray("orgs"));
            case "72985": // 该机构的培训
                JSONArray trainings = new JSONArray();
                JSONArray all = catalogue.getJSONArray("trainings");
                for (int i = 0; i < all.length(); i++) {
                    if (String.valueOf(all.getJSONObject(i).getInt("enterpriseId")).equals(params.get("enterpriseId"))) {
                        trainings.put(all.getJSONObject(i));
                    }
                }
                return status(1).put("training_list", trainings);
            case "72903": // 页面数据：pageId 为 "页面" 或 "应用,页面"
                String[] ids = data.getString("pageId").split(",");
                return new JSONObject(catalogue.getJSONObject("pages").getJSONObject(ids[ids.length - 1]).toString()).put("status", 1);
            case "72976": // 我的班级
                return status(1).put("gradeList", catalogue.getJSONArray("classrooms"));
            case "72904": // 课程详情与课时表，或首页上的图书
                JSONArray courses = catalogue.getJSONArray("courses");
                for (int i = 0; i < courses.length(); i++) {
                    if (String.valueOf(courses.getJSONObject(i).getInt("book_id")).equals(data.optString("bookId"))) {
                        return status(1).put("book", courses.getJSONObject(i));
                    }
                }
                JSONObject book = findBook(data.optInt("bookId"));
                if (book != null) {
                    // 详情另有扩展字段（简介 book_intr2 等）
                    return status(1).put("book", new JSONObject(book.toString()).putOpt("book_extend_field",
                            catalogue.getJSONObject("bookExtend").optJSONObject(data.optString("bookId"))));
                }
                throw new IllegalStateException("no course " + data.optString("bookId"));
            case "72968": // 宝宝信息：带值的项存到该用户的宝宝上，答复宝宝信息（顶层和 info 里）与生长记录
                JSONObject baby = babies.get(data.optString("userId"));
                if (baby == null) {
                    baby = new JSONObject(catalogue.getJSONObject("baby").toString());
                    babies.put(data.optString("userId"), baby);
                }
                String[][] babyKeys = {{"userStage", "user_stage"}, {"userDueDate", "user_due_date"}, {"userGestationalWeeks", "user_gestational_weeks"},
                        {"babySex", "baby_sex"}, {"babyBirthday", "baby_birthday"}, {"babyName", "baby_name"}, {"babyBloodType", "baby_blood_type"},
                        {"babyRareDisease", "baby_rare_disease"}};
                for (String[] k : babyKeys) {
                    String value = data.optString(k[0]);
                    if (!value.isEmpty() && !value.equals("0")) baby.put(k[1], data.get(k[0]));
                }
                JSONObject babyAnswer = new JSONObject(baby.toString()).put("status", 1).put("user_id", data.optInt("userId"));
                return babyAnswer.put("info", new JSONObject(babyAnswer.toString()));
            case "72929": // 充值档位与用户（余额）
                return status(1).put("coin", catalogue.getJSONArray("coin")).putOpt("user", findUser(data.optString("userId")));
            case "72942": // 下充值单：记下未付的单
                String orderNo = "R" + (orders.size() + 1);
                orders.add(orderNo);
                return status(1).put("orderNo", orderNo).put("itemId", data.optString("itemId")).put("itemType", data.optString("itemType"))
                        .put("payed", 1).put("payMethod", data.optString("payMethod"));
            case "72961": // 查充值单：替代的支付渠道从不付款，单一直未付（4010），不认识的单 1110
                return status(orders.contains(data.optString("orderNo")) ? 4010 : 1110);
            case "72931": // 推广钱包：余额、返利与提现记录
                return new JSONObject(catalogue.getJSONObject("promoWallet").toString()).put("status", 1);
            case "72932": // 推广码：该用户的推广链接
                JSONObject promo = catalogue.getJSONObject("promoCode");
                return status(1).put("url", promo.getString("url") + "?u=" + data.optString("userId")).put("d_name", promo.getString("d_name"));
            default:
                throw new IllegalStateException("no route " + code);
        }
    }

    private JSONObject findBook(int bookId) throws JSONException {
        for (JSONObject book : allBooks()) {
            if (book.getInt("book_id") == bookId) return book;
        }
        return null;
    }

    // 目录里各页各频道各系列的图书
    private List<JSONObject> allBooks() throws JSONException {
        List<JSONObject> all = new java.util.ArrayList<>();
        JSONObject pages = catalogue.getJSONObject("pages");
        for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
            JSONArray channels = pages.getJSONObject(it.next()).getJSONArray("channel");
            for (int c = 0; c < channels.length(); c++) {
                JSONArray series = channels.getJSONObject(c).getJSONArray("series");
                for (int i = 0; i < series.length(); i++) {
                    JSONArray books = series.getJSONObject(i).getJSONArray("book");
                    for (int b = 0; b < books.length(); b++) all.add(books.getJSONObject(b));
                }
            }
        }
        return all;
    }

    // 书名或作者含该词的图书（不重复），第 page 页
    private JSONObject search(String text, int page, int pageSize) throws JSONException {
        java.util.regex.Pattern word = java.util.regex.Pattern.compile(("\\Q" + text + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.?\\Q"));
        Map<Integer, JSONObject> found = new java.util.LinkedHashMap<>();
        for (JSONObject book : allBooks()) {
            if (!text.isEmpty() && (word.matcher(book.getString("book_name")).find() || word.matcher(book.optString("book_author")).find())) {
                found.put(book.getInt("book_id"), new JSONObject().put("item_id", book.getInt("book_id"))
                        .put("item_name", book.getString("book_name")).put("item_description", book.optString("book_author")));
            }
        }
        JSONArray result = new JSONArray();
        List<JSONObject> all = new java.util.ArrayList<>(found.values());
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) result.put(all.get(i));
        return status(1).put("searchResult", result).put("totalPage", (all.size() + pageSize - 1) / pageSize);
    }

    // 出错：errorMessage 里 1108 带给用户看的提示
    private static JSONObject error(String msg) throws JSONException {
        return status(0).put("errorMessage", new JSONObject().put("code", 1108).put("msg", msg));
    }

    private JSONObject findUser(String userId) {
        for (Map<String, JSONObject> users : List.of(guests, members, accounts)) {
            for (JSONObject user : users.values()) {
                if (String.valueOf(user.optInt("user_id")).equals(userId)) return user;
            }
        }
        return null;
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    // 与客户端 InflaterInputStream 相配的 zlib 压缩，再 Base64
    private static String deflate(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    // X-* 头，然后是表单（urlencoded 或 multipart 的字段），然后是查询串
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (h.getKey().toUpperCase().startsWith("X-")) {
                params.put(h.getKey().toUpperCase(), h.getValue().get(0));
            }
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(boundary)) {
                int nameAt = part.indexOf("name=\"");
                int split = part.indexOf("\r\n\r\n");
                if (nameAt >= 0 && split > 0) {
                    String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                    String value = part.substring(split + 4, part.length() - 2);
                    // 文件保持原字节（ISO-8859-1），文字按 UTF-8
                    params.put(name, part.substring(0, split).contains("filename=") ? value
                            : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            putQuery(params, body);
        }
        putQuery(params, exchange.getRequestURI().getRawQuery());
        return params;
    }

    private static void putQuery(Map<String, String> params, String query) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
