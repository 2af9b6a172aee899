/*
 * Stand-in for the news server (not the real one): answers the app's calls to its test address from
 * stubs/newsserver/news-data.json. The app reaches it as its HTTP proxy, so requests arrive with
 * absolute URIs and are routed by path.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class NewsServer {
    private static final Logger LOG = Logger.getLogger("newsserver");
    /** Read relative to the project root, the working directory of mvn. */
    private static final String DATA_FILE = "stubs/newsserver/news-data.json";
    private static final String BASE_URL = "http://test.example/";
    /** News items and topics per page. */
    private static final int PAGE_SIZE = 6;
    /** Groups per page, and items shown in each group, for grouped pages (cids 5, 6, topics). */
    private static final int GROUPS_PER_PAGE = 2;
    private static final int GROUP_ITEMS = 3;
    /** The cid whose index page lists the topics. */
    private static final int TOPICS_CID = 7;
    private static final String SESSION_COOKIE = "PHPSESSID";
    private static final Pattern SESSION = Pattern.compile(SESSION_COOKIE + "=([^;\\s]+)");
    private static final Pattern FORM_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** Report fields, and the name shown when one is empty; the first three only for named reports. */
    private static final String[][] REPORT_FIELDS = {
            {"name", "反映人姓名"}, {"mobile", "反映人电话"}, {"company", "反映人工作单位(住址)及职务"},
            {"rname", "被反映人姓名"}, {"rcompany", "被反映人工作单位(住址)及职务"},
            {"title", "标题"}, {"content", "反映内容"}};
    /** Seven-segment strokes (x1, y1, x2, y2 in half-digit units) for segments a..g. */
    private static final int[][] STROKES = {{0, 0, 1, 0}, {1, 0, 1, 1}, {1, 1, 1, 2}, {0, 2, 1, 2},
            {0, 1, 0, 2}, {0, 0, 0, 1}, {0, 1, 1, 1}};
    /** Lit segments of each digit, bit 0 = a ... bit 6 = g. */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> itemsById = new LinkedHashMap<>();
    /** Captcha code per session id; a code is used up by the report that checks it. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Reports received: their fields plus the paths of the saved attachments. */
    private final List<Map<String, String>> reports = new ArrayList<>();
    private File reportDir;

    private NewsServer(int port) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("news").entrySet()) {
            indexItems(e.getValue().getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("lists").entrySet()) {
            indexItems(e.getValue().getAsJsonObject().getAsJsonArray("items"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NewsServer start(int port) throws IOException {
        NewsServer s = new NewsServer(port);
        LOG.info("news server on port " + s.getPort());
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** Fills each item's url and thumb from its id where the data leaves them out. */
    private void indexItems(JsonArray items) {
        for (JsonElement el : items) {
            JsonObject item = el.getAsJsonObject();
            String id = item.get("id").getAsString();
            if (!item.has("url")) item.addProperty("url", BASE_URL + "news/show.php?id=" + id);
            if (!item.has("thumb")) item.addProperty("thumb", BASE_URL + "uploads/" + id + ".jpg");
            itemsById.put(id, item);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject reply;
        try {
            LOG.fine(ex.getRequestMethod() + " " + ex.getRequestURI());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseBody(ex, fields, files);
            int page = Math.max(1, number(query.get("page"), 1));
            switch (path) {
                case "/news/cates.php":
                    reply = ok(data.get("tabs"));
                    break;
                case "/news/index.php":
                    reply = ok(newsIndex(query.get("cid"), page));
                    break;
                case "/news/special.php":
                    reply = ok(grouped(query.get("cid"), page));
                    break;
                case "/news/list.php":
                    reply = ok(specialList(query.get("id"), page));
                    break;
                case "/news/search.php":
                    reply = ok(search(query.get("keyword"), page));
                    break;
                case "/broke/code.php":
                    String session = session(ex);
                    reply = ok(captcha(session == null ? newSession(ex) : session));
                    break;
                case "/broke/broke.php":
                    reply = report(session(ex), fields, files);
                    break;
                case "/data/upgrade.php":
                    reply = upgrade(query.get("version"));
                    break;
                default:
                    send(ex, 404, error("接口不存在"));
                    return;
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "failed: " + path, e);
            send(ex, 500, error("服务器内部错误"));
            return;
        }
        send(ex, 200, reply);
    }

    /** cid 7: the topics; a cid with groups: grouped items; any other: its news, paged. */
    private JsonObject newsIndex(String cid, int page) {
        if (String.valueOf(TOPICS_CID).equals(cid)) {
            return paged(data.getAsJsonArray("topics"), page, PAGE_SIZE, "list");
        }
        if (data.getAsJsonObject("groups").has(cid)) {
            return grouped(cid, page);
        }
        JsonObject model = paged(array(data.getAsJsonObject("news"), cid), page, PAGE_SIZE, "list");
        model.add("banner", banner(cid));
        return model;
    }

    /** A page of groups [{id, name, items}], each with its list's first items; and the banner. */
    private JsonObject grouped(String cid, int page) {
        JsonObject model = paged(array(data.getAsJsonObject("groups"), cid), page, GROUPS_PER_PAGE, "cates");
        JsonArray cates = new JsonArray();
        for (JsonElement id : model.getAsJsonArray("cates")) {
            JsonObject cate = data.getAsJsonObject("lists").getAsJsonObject(id.getAsString()).deepCopy();
            cate.add("id", id);
            cate.add("items", slice(cate.getAsJsonArray("items"), 1, GROUP_ITEMS));
            cates.add(cate);
        }
        model.add("cates", cates);
        model.add("banner", banner(cid));
        return model;
    }

    private JsonObject specialList(String id, int page) {
        JsonObject list = data.getAsJsonObject("lists").getAsJsonObject(String.valueOf(id));
        JsonArray items = list == null ? new JsonArray() : list.getAsJsonArray("items");
        JsonObject model = paged(items, page, PAGE_SIZE, "list");
        model.addProperty("id", number(id, 0));
        return model;
    }

    /** News whose title holds the keyword; a blank keyword finds nothing. */
    private JsonObject search(String keyword, int page) {
        JsonArray found = new JsonArray();
        if (keyword != null && !keyword.trim().isEmpty()) {
            for (JsonObject item : itemsById.values()) {
                if (item.get("title").getAsString().contains(keyword.trim())) found.add(item);
            }
        }
        return paged(found, page, PAGE_SIZE, "list");
    }

    private JsonArray banner(String cid) {
        JsonArray banner = new JsonArray();
        for (JsonElement id : array(data.getAsJsonObject("banner"), cid)) {
            banner.add(itemsById.get(id.getAsString()));
        }
        return banner;
    }

    /**
     * The page's slice under key, and maxpage: the number of pages (at least 1).
     */
    private static JsonObject paged(JsonArray all, int page, int size, String key) {
        JsonObject model = new JsonObject();
        int pages = (all.size() + size - 1) / size;
        model.addProperty("maxpage", Math.max(1, pages));
        model.add(key, slice(all, page, size));
        return model;
    }

    private static JsonArray slice(JsonArray all, int page, int size) {
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            part.add(all.get(i));
        }
        return part;
    }

    private static JsonArray array(JsonObject byKey, String key) {
        return key != null && byKey.has(key) ? byKey.getAsJsonArray(key) : new JsonArray();
    }

    /** A fresh 4-digit code for the session, logged, and drawn as a Base64 PNG in src. */
    private JsonObject captcha(String session) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(session, code);
        LOG.info("captcha " + code);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF3FA));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < code.length(); i++) {
            int x = 12 + i * 22 + random.nextInt(4), y = 7 + random.nextInt(4);
            int segments = DIGITS[code.charAt(i) - '0'];
            g.setColor(new Color(random.nextInt(60), 40 + random.nextInt(60), 120 + random.nextInt(100)));
            for (int s = 0; s < STROKES.length; s++) {
                int[] k = STROKES[s];
                if ((segments & (1 << s)) != 0) {
                    g.drawLine(x + k[0] * 12, y + k[1] * 12, x + k[2] * 12, y + k[3] * 12);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject model = new JsonObject();
        model.addProperty("src", Base64.getEncoder().encodeToString(png.toByteArray()));
        return model;
    }

    /** Checks the session's code (used up either way) and the required fields, then keeps the report. */
    private JsonObject report(String session, Map<String, String> fields, Map<String, byte[]> files)
            throws IOException {
        String expected = session == null ? null : codes.remove(session);
        String code = fields.get("code");
        if (expected == null || code == null || !expected.equals(code.trim())) {
            return error("验证码错误");
        }
        String types = fields.get("types");
        if (!"1".equals(types) && !"2".equals(types)) {
            return error("举报类型错误");
        }
        for (int i = "1".equals(types) ? 0 : 3; i < REPORT_FIELDS.length; i++) {
            String value = fields.get(REPORT_FIELDS[i][0]);
            if (value == null || value.trim().isEmpty()) {
                return error(REPORT_FIELDS[i][1] + "不能为空");
            }
        }
        Map<String, String> kept = new LinkedHashMap<>(fields);
        synchronized (reports) {
            int id = reports.size() + 1;
            if (reportDir == null) reportDir = Files.createTempDirectory("newsserver-reports").toFile();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String[] part = file.getKey().split("/", 2);
                File saved = new File(reportDir, id + "-" + part[0] + "-" + new File(part[1]).getName());
                Files.write(saved.toPath(), file.getValue());
                kept.put(part[0], saved.getPath());
            }
            reports.add(kept);
            LOG.info("report " + id + ": " + kept.get("title") + ", " + files.size() + " attachment(s)");
            JsonObject reply = ok(gson.toJsonTree(Collections.singletonMap("id", id)));
            reply.addProperty("msg", "提交成功");
            return reply;
        }
    }

    /** The data's version when newer than the sent one (dotted numbers), else a message. */
    private JsonObject upgrade(String version) {
        JsonObject latest = data.getAsJsonObject("version");
        String[] a = latest.get("version").getAsString().split("\\.");
        String[] b = String.valueOf(version).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i], 0) : 0, y = i < b.length ? number(b[i], 0) : 0;
            if (x != y) {
                return x > y ? ok(latest) : error("已是最新版本");
            }
        }
        return error("已是最新版本");
    }

    private static JsonObject ok(JsonElement body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("body", body);
        return reply;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("msg", msg);
        return reply;
    }

    private void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = SESSION.matcher(cookie == null ? "" : cookie);
        return m.find() ? m.group(1) : null;
    }

    private String newSession(HttpExchange ex) {
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
        return id;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    /** Reads a url-encoded or multipart form; file parts go to files as "part name/file name". */
    private static void parseBody(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files)
            throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            fields.putAll(parseQuery(new String(buf.toByteArray(), StandardCharsets.UTF_8)));
            return;
        }
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the split.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, headEnd);
            byte[] value = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = FORM_NAME.matcher(head), file = FILE_NAME.matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                files.put(name.group(1) + "/" + file.group(1), value);
            } else {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }
}
