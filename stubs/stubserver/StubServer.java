/*
 * Stand-in for the app's servers (they cannot be had): the book and user API (api.reader.example),
 * hot words (api.novelreader.example), server time (time-one.example), chapter zips and images
 * (book.reader.example), the version, channel-settings and in-house ad files (www.reader.example
 * and www.apphost.example over HTTPS), the legal pages (docs.example) and the photo host
 * (photos.example). It serves the books in stubs/stubserver/data (or -Dstubserver.data=DIR) and
 * keeps users, sign-ins, tasks, hits and hot words in memory. The JVM must map the names to this
 * machine: -Djdk.net.hosts.file=stubs/hosts.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer implements HttpHandler {
    static final Charset U = StandardCharsets.UTF_8;
    static final String ZIP_URL = "http://book.reader.example/zip/";
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    // Times come from java.time, the real clock, also where a test framework fakes System time.

    private final Path dir;
    private final String key;
    private final List<Map<String, Object>> books = new ArrayList<>();
    private final Map<String, List<String[]>> chapters = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Integer> hot = new LinkedHashMap<>();
    private final List<Map<String, Object>> sorts, tasks;
    private final List<Object> signGifts;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, byte[]> photos = new HashMap<>(), www = new HashMap<>();
    private final Random random = new Random();

    /** One account as the user endpoints keep it. */
    static final class User {
        final String name;
        String type = "yk", nickname = "", phone = "", channel = "", photo = "", city = "", sex = "0", birthday = "", like = "";
        int coins, tickets;
        long expiry, readingTime;
        boolean first = true;
        final TreeSet<String> signs = new TreeSet<>();
        final Set<String> done = new HashSet<>(), claimed = new HashSet<>(), bought = new HashSet<>();
        final List<Object> rewards = new ArrayList<>(), pays = new ArrayList<>();
        final Map<String, String> reads = new LinkedHashMap<>();

        User(String name) {
            this.name = name;
        }
    }

    /** Starts the listeners on 127.0.0.1 port 80 and 443 (TLS) once per JVM; later calls return. */
    public static synchronized void start() {
        // A system property, not a static field: test sandboxes may load this class more than once.
        if (System.getProperty("stubserver.started") != null) return;
        try {
            StubServer s = new StubServer(Paths.get(System.getProperty("stubserver.data", "stubs/stubserver/data")), key());
            SSLContext tls = tls();
            InetAddress lo = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer h : new HttpServer[]{http, https}) {
                h.createContext("/", s);
                h.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // The dispatcher threads take the daemon flag of the thread that starts them.
            Thread t = new Thread(() -> {
                http.start();
                https.start();
            });
            t.setDaemon(true);
            t.start();
            t.join();
            System.setProperty("stubserver.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The app's DES key: -Dstubserver.key, else KouActionUtils.KEY. */
    private static String key() throws ReflectiveOperationException {
        String k = System.getProperty("stubserver.key");
        if (k != null) return k;
        return (String) Class.forName("com.ixverix.read.utils.KouActionUtils", true, StubServer.class.getClassLoader())
                .getField("KEY").get(null);
    }

    /**
     * Loads (or makes with keytool) a self-signed certificate for every name in the hosts file and
     * makes this JVM's default TLS contexts and trust managers trust it.
     */
    private static SSLContext tls() throws Exception {
        char[] pass = "stubserver".toCharArray();
        Path ks = Paths.get(System.getProperty("stubserver.keystore", "target/stubserver-tls.p12")).toAbsolutePath();
        // The certificate is self-signed and made once by the JDK's keytool, with every name from
        // the hosts file as a subject alternative name, then reused from the keystore path on
        // later runs. The real hosts present CA-issued certificates, so further down this JVM's
        // default trust is pointed at this one certificate instead.
        if (!Files.exists(ks)) {
            Files.createDirectories(ks.getParent());
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            Path hostsFile = Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
            for (String line : Files.exists(hostsFile) ? Files.readAllLines(hostsFile) : new ArrayList<String>()) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < f.length; i++) if (!f[i].equals("localhost")) san.append(",dns:").append(f[i]);
            }
            Path tmp = Paths.get(ks + "." + ProcessHandle.current().pid());
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stubserver", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", tmp.toString(),
                    "-storepass", new String(pass), "-keypass", new String(pass)).redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), U);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            Files.move(tmp, ks, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        // A trusted-certificate entry: Conscrypt's trust manager ignores key entries.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stubserver", store.getCertificate("stubserver"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // OkHttp and HttpClient build their trust managers from the default trust store. Conscrypt
        // (Robolectric) keeps the first default it builds, so start() must run before any HTTPS use.
        System.setProperty("javax.net.ssl.trustStore", ks.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(pass));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        return ctx;
    }

    @SuppressWarnings("unchecked")
    StubServer(Path dir, String key) throws IOException {
        this.dir = dir;
        this.key = key;
        for (Object o : (List<Object>) read("books.json")) {
            Map<String, Object> b = (Map<String, Object>) o;
            String id = str(b, "articleid");
            books.add(b);
            hits.put(id, num(b, "hits", 0));
            hot.put(str(b, "articlename"), 0);
            List<String[]> list = new ArrayList<>();
            for (String part : new String(Files.readAllBytes(dir.resolve(id + ".txt")), U).split("(?m)^# ")) {
                int nl = part.indexOf('\n');
                if (nl > 0) list.add(new String[]{part.substring(0, nl).trim(), part.substring(nl + 1).trim()});
            }
            chapters.put(id, list);
        }
        sorts = (List<Map<String, Object>>) read("sorts.json");
        Map<String, Object> t = (Map<String, Object>) read("tasks.json");
        tasks = (List<Map<String, Object>>) t.get("tasks");
        signGifts = (List<Object>) t.get("signGifts");
    }

    private Object read(String name) throws IOException {
        return JSON.parse(new String(Files.readAllBytes(dir.resolve(name)), U));
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        int status = 200;
        Object r;
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            byte[] body = readAll(x.getRequestBody());
            synchronized (this) {
                r = route(host, path, query(x.getRequestURI().getRawQuery()), x.getRequestMethod(), body);
            }
            if (r == null) {
                status = 404;
                r = "not found";
            }
        } catch (Exception e) {
            status = 500;
            r = String.valueOf(e);
        }
        byte[] b = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(U);
        x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? type(path) : "text/plain; charset=utf-8");
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static String type(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".txt")) return "text/plain; charset=" + (path.endsWith("bannerad.txt") ? "gbk" : "utf-8");
        return "application/octet-stream";
    }

    @SuppressWarnings("unchecked")
    private Object route(String host, String path, Map<String, String> q, String method, byte[] body) throws Exception {
        if (host.equals("photos.example")) {
            // Upload: PUT or POST the image bytes to http://photos.example/<key>, or POST a form with
            // fields "key" and "file" (as the photo SDK does); GET fetches them.
            if (method.equals("PUT") || method.equals("POST")) {
                String s = new String(body, StandardCharsets.ISO_8859_1), key = path.substring(1);
                if (s.startsWith("--")) {
                    for (String part : s.split(java.util.regex.Pattern.quote(s.substring(0, s.indexOf("\r\n"))))) {
                        int h = part.indexOf("\r\n\r\n");
                        if (h < 0) continue;
                        String data = part.substring(h + 4, part.length() - 2);
                        if (part.substring(0, h).contains("name=\"key\"")) key = data;
                        if (part.substring(0, h).contains("name=\"file\"")) body = data.getBytes(StandardCharsets.ISO_8859_1);
                    }
                }
                // Uploads are held only in this map, keyed by "/" plus the key, and are gone when
                // the JVM exits, unlike the real photo host, which keeps them; a later GET of the
                // same path returns the last upload.
                photos.put("/" + key, body);
                return key;
            }
            return photos.get(path);
        }
        if (path.startsWith("/zip/") || path.startsWith("/book/")) return chapterZip(path);
        // Any .png or .jpg path, even one for a book that does not exist, gets a generated 90x120
        // picture in two colours taken from the path's hash, where the real hosts serve actual
        // cover and ad pictures.
        if (path.endsWith(".png") || path.endsWith(".jpg")) return image(path);
        if (path.startsWith("/android/") || path.startsWith("/ios/") || host.equals("docs.example")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            // Test hook: PUT replaces a file's contents in memory (an empty body restores the file).
            if (method.equals("PUT")) {
                if (body.length == 0) www.remove(name);
                else www.put(name, body);
                return "";
            }
            if (www.containsKey(name)) return www.get(name);
            Path f = dir.resolve("www").resolve(name);
            // Files come from the data folder's www directory or the in-memory overrides, not from
            // the real web and document hosts; an unknown or empty name gives a 404.
            if (name.isEmpty() || !Files.isRegularFile(f)) return null;
            return new String(Files.readAllBytes(f), U).getBytes(name.equals("bannerad.txt") ? "GBK" : "UTF-8");
        }
        Object message = q.containsKey("message") ? JSON.parse(q.get("message")) : null;
        Map<String, Object> m = message instanceof Map ? (Map<String, Object>) message : new HashMap<>();
        User u = users.get(str(m, "username"));
        String today = LocalDate.now().format(DAY);
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "getServerTime.action":
                return String.valueOf(Instant.now().toEpochMilli());
            case "getSortList.action": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : sorts) {
                    long n = books.stream().filter(b -> str(b, "sortid").equals(str(s, "sortid"))).count();
                    l.add(map("sortid", s.get("sortid"), "sortName", s.get("sortName"), "sortCount", String.valueOf(n),
                            "superSortName", s.get("superSortName")));
                }
                return enc(l);
            }
            case "getNovelsByZip.action":
                return gz(novels(page(novels(m), m)));
            case "searchNovelsByZip.action":
                return gz(novels(page(search(str(m, "keyword"), str(m, "sortid"), str(m, "fullflag"), str(m, "gender")), m)));
            case "getNovels.action":
                return enc(novels(page(novels(m), m)));
            case "getNovelsById.action": {
                List<Object> l = new ArrayList<>();
                for (Object o : message instanceof List ? (List<Object>) message : new ArrayList<>()) {
                    Map<String, Object> b = book(o instanceof Map ? str((Map<String, Object>) o, "articleid") : "");
                    if (b != null) l.add(map("articleid", b.get("articleid"), "lastupdateChapter", novel(b).get("lastupdateChapter")));
                }
                return enc(l);
            }
            case "getAllChapters.action": {
                // The client replaces its list with every reply, so the reply runs from chapter 1
                // to the end of the requested page.
                String id = str(m, "articleId");
                List<String[]> ch = chapters.getOrDefault(id, new ArrayList<>());
                int end = Math.min(ch.size(), num(m, "chapterNum", 0) + num(m, "pageSize", 100));
                List<Object> l = new ArrayList<>();
                for (int i = 1; i <= end; i++) {
                    // Every chapter is listed with sprice "0" and a zip on this server, whatever
                    // the real catalogue charges or where it hosts the text.
                    l.add(map("cId", id + "_" + i, "cName", ch.get(i - 1)[0], "cNum", i, "sprice", "0", "file", id + "/" + i + ".zip"));
                }
                return gz(map("publicurl", ZIP_URL, "articleid", id, "chapters", l));
            }
            case "getChapters.action": {
                String id = str(m, "articleId");
                List<String[]> ch = chapters.getOrDefault(id, new ArrayList<>());
                int from = num(m, "chapterNum", 0);
                List<Object> l = new ArrayList<>();
                for (int i = from + 1; i <= Math.min(ch.size(), from + num(m, "pageSize", 100)); i++) {
                    l.add(map("chapterNum", i, "chapterId", id + "_" + i, "chapterName", ch.get(i - 1)[0], "saleprice", "0",
                            "words", String.valueOf(words(ch.get(i - 1)[1])), "contentUrl", ZIP_URL + id + "/" + i + ".zip"));
                }
                return enc(l);
            }
            case "getHotWords.action": {
                List<Map.Entry<String, Integer>> l = new ArrayList<>(hot.entrySet());
                l.sort((a, b) -> b.getValue() - a.getValue());
                List<Object> words = new ArrayList<>();
                for (Map.Entry<String, Integer> e : l.subList(0, Math.min(10, l.size()))) words.add(map("keyword", e.getKey()));
                return JSON.toJSONString(map("message", URLEncoder.encode(JSON.toJSONString(words), "UTF-8")));
            }
            case "saveHotWord.action": {
                String w = str(m, "articlename").isEmpty() ? str(m, "keyword") : str(m, "articlename");
                if (!w.isEmpty()) hot.merge(w, 1, Integer::sum);
                return "success!";
            }
            case "addHitNum.action":
                if (book(str(m, "articleid")) == null) return "article not exist!";
                hits.merge(str(m, "articleid"), 1, Integer::sum);
                return "success!";
            case "readingRecord.action":
                if (u != null) u.reads.put(str(m, "articleid"), str(m, "chapterid"));
                return "success!";
            case "getVerifyCode.action": {
                if (!str(m, "mobile").matches("1\\d{10}")) return "mobile error!";
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(str(m, "mobile"), code);
                // The code is returned in the reply and kept for the sms path; no text message
                // reaches the mobile, as it does through the real service.
                return code;
            }
            case "sms":
                // Test hook: the last code sent to a mobile, as its SMS shows it.
                return codes.get(q.get("mobile"));
            case "checkVerifyCode.action":
                if (str(m, "vcode").isEmpty() || !str(m, "vcode").equals(codes.get(str(m, "mobile")))) return "vcode error!";
                codes.remove(str(m, "mobile"));
                verified.add(str(m, "mobile"));
                return "success!";
            case "login.action": {
                String name = str(m, "username");
                boolean mobile = "mobile".equals(str(m, "logintype"));
                if (name.isEmpty()) return "username empty!";
                if (u == null) {
                    // A new phone account needs a checked verify code first.
                    if (mobile && !verified.contains(name)) return "user not exist!";
                    // Accounts exist only in memory and are lost on exit, while the real service
                    // keeps them; a name that is not a mobile login gets an account on its first
                    // login with no further check.
                    users.put(name, u = new User(name));
                    u.channel = str(m, "userchannel");
                }
                if (mobile) {
                    u.type = "mobile";
                    u.phone = name;
                }
                Map<String, Object> j = map("username", u.name, "nickname", u.nickname, "forbidden", "0", "like", u.like,
                        "phonenumber", u.phone, "usertype", u.type, "coins", String.valueOf(u.coins), "isvip", vip(u) ? "1" : "0",
                        "expirytime", map("time", u.expiry), "readingtime", String.valueOf(u.readingTime), "channel", u.channel,
                        "photo", u.photo, "tickets", String.valueOf(u.tickets), "city", u.city, "sex", u.sex,
                        "birthday", u.birthday, "paytimes", String.valueOf(u.pays.size()), "firstlogin", u.first);
                u.first = false;
                return enc(j);
            }
            case "editUserInfo.action":
                if (u == null) return "user not exist!";
                // Keys the client left null are absent: those fields keep their values.
                if (m.containsKey("nickname")) u.nickname = str(m, "nickname");
                if (m.containsKey("sex")) u.sex = str(m, "sex");
                if (m.containsKey("birthday")) u.birthday = str(m, "birthday");
                if (m.containsKey("city")) u.city = str(m, "city");
                if (!str(m, "like").isEmpty()) u.like = str(m, "like");
                return "success!";
            case "editUserPhoto.action":
                if (u == null) return "user not exist!";
                u.photo = str(m, "photo");
                return "success!";
            case "userSignIn.action": {
                if (u == null) return JSON.toJSONString(map("code", "2", "message", "user not exist!"));
                if (u.signs.contains(today)) return JSON.toJSONString(map("code", "1", "message", "already signed in today"));
                int streak = 0;
                while (u.signs.contains(LocalDate.now().minusDays(streak + 1).format(DAY))) streak++;
                int gift = ((Number) signGifts.get(Math.min(streak, signGifts.size() - 1))).intValue();
                u.signs.add(today);
                u.tickets += gift;
                reward(u, "签到" + (streak + 1) + "天", gift);
                return JSON.toJSONString(map("code", "0", "message", String.valueOf(gift)));
            }
            case "testSignIn.action":
                // For tests only: a sign-in on an earlier day ("signdate"); the app signs today alone.
                if (u == null) return "user not exist!";
                u.signs.add(str(m, "signdate"));
                return "success!";
            case "getCurrentSignIn.action": {
                List<Object> l = new ArrayList<>();
                // The newest seven: the app's sign grid and reward table (dayNum[streak]) hold seven days.
                for (String d : u == null ? new TreeSet<String>() : u.signs.descendingSet()) {
                    if (l.size() < 7) l.add(map("signdate", d));
                }
                return JSON.toJSONString(map("code", "0", "message", l));
            }
            case "getNewUserTask.action":
                return tasks(u == null ? new User(str(m, "username")) : u, "new");
            case "getNormalTask.action":
                return tasks(u == null ? new User(str(m, "username")) : u, "daily");
            case "getTickets.action": {
                String[] p = str(m, "usertaskid").split(":", 3);
                User owner = p.length == 3 ? users.get(p[2]) : null;
                Map<String, Object> t = null;
                for (Map<String, Object> d : tasks) if (p[0].equals(str(d, "taskid"))) t = d;
                if (owner == null || t == null || !(p[0] + ":" + p[1]).equals(period(t)) || owner.claimed.contains(period(t))
                        || !done(owner, str(t, "rule"))) return "fail";
                owner.claimed.add(period(t));
                owner.tickets += num(t, "tickets", 0);
                reward(owner, str(t, "taskname"), num(t, "tickets", 0));
                return "success";
            }
            case "readingTickets.action":
                if (u == null) return "user not exist!";
                if (u.done.add("read:" + today)) u.readingTime += 30 * 60 * 1000L;
                return "success!";
            case "normalShare.action":
                if (u == null) return "user not exist!";
                u.done.add("share:" + today);
                return "";
            case "firstBookshelf.action":
                if (u == null) return "user not exist!";
                u.done.add("shelf");
                return "success!";
            case "getUserTasks.action":
                return JSON.toJSONString(map("code", "0", "message", u == null ? new ArrayList<>() : u.rewards));
            case "payRecords.action":
                return JSON.toJSONString(map("code", "0", "message", u == null ? new ArrayList<>() : u.pays));
            case "queryTickets.action":
                return enc(u == null ? "user not exist!" : String.valueOf(u.tickets));
            case "minusTickets.action":
            case "minusCoins.action": {
                boolean coins = path.endsWith("minusCoins.action");
                int n = num(m, coins ? "coins" : "tickets", 0);
                if (u == null) return "user not exist!";
                if (n <= 0 || n > (coins ? u.coins : u.tickets)) return (coins ? "coins" : "tickets") + " not enough!";
                // No endpoint here adds coins, which start at 0, so minusCoins always answers
                // "coins not enough!"; coins cannot be bought here as in the real service, and
                // tickets come only from sign-ins and task rewards.
                if (coins) u.coins -= n;
                else u.tickets -= n;
                u.bought.add(str(m, "consumid"));
                u.pays.add(0, map("createtime", map("time", Instant.now().toEpochMilli()), "des", str(m, "consumdes"),
                        "price", String.valueOf(n)));
                return "success!";
            }
            case "checkChapter.action":
                return u != null && u.bought.contains(str(m, "chapterid")) ? "success!" : "fail!";
            default:
                return null;
        }
    }

    /** Books for getNovelsByZip/getNovels by category (and sortid, keyword, like). */
    private List<Map<String, Object>> novels(Map<String, Object> m) {
        String cat = str(m, "category");
        List<Map<String, Object>> l = new ArrayList<>(books);
        Comparator<Map<String, Object>> byHits = Comparator.comparing(b -> -hits.get(str(b, "articleid")));
        switch (cat) {
            case "topline":
                l.removeIf(b -> !Boolean.TRUE.equals(b.get("topline")));
                break;
            case "competitive":
                l.sort(Comparator.comparing(b -> -(double) num(b, "fullScore", 0) / Math.max(1, num(b, "scorerCount", 1))));
                break;
            case "popularity":
                l.sort(byHits);
                break;
            case "finished":
                return search("", "", "1", "");
            case "boy":
            case "girl":
                return search("", "", "", cat.equals("boy") ? "1" : "0");
            case "sort":
                return search("", str(m, "sortid"), "", "");
            case "search":
                return search(str(m, "keyword"), "", "", "");
            case "shelves":
                // Books of the liked sorts ("id|id") first, then the most read.
                List<String> like = Arrays.asList(str(m, "like").split("\\|"));
                l.sort(byHits);
                l.sort(Comparator.comparing(b -> like.contains(str(b, "sortid")) ? 0 : 1));
                break;
            default:
                break;
        }
        return l;
    }

    /** Books matching every given filter, the one whose id is the keyword first, then by hits. */
    private List<Map<String, Object>> search(String kw, String sortid, String fullflag, String gender) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> b : books) {
            if ((sortid.isEmpty() || sortid.equals(str(b, "sortid"))) && (fullflag.isEmpty() || fullflag.equals(str(b, "fullflag")))
                    && (gender.isEmpty() || gender.equals(str(b, "gender")))
                    && (kw.isEmpty() || kw.equals(str(b, "articleid")) || str(b, "articlename").contains(kw) || str(b, "author").contains(kw))) {
                l.add(b);
            }
        }
        l.sort(Comparator.comparing(b -> -hits.get(str(b, "articleid"))));
        l.sort(Comparator.comparing(b -> kw.equals(str(b, "articleid")) ? 0 : 1));
        return l;
    }

    private static <T> List<T> page(List<T> l, Map<String, Object> m) {
        int size = Math.max(1, num(m, "pageSize", 20));
        int from = Math.min(l.size(), (Math.max(1, num(m, "pageNum", 1)) - 1) * size);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private List<Object> novels(List<Map<String, Object>> l) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> b : l) r.add(novel(b));
        return r;
    }

    /** A book with the keys the app's list parsers read. */
    private Map<String, Object> novel(Map<String, Object> b) {
        String id = str(b, "articleid");
        List<String[]> ch = chapters.get(id);
        int w = 0;
        for (String[] c : ch) w += words(c[1]);
        // Every book is sent with isvip "0" and freeChapterCount equal to its chapter count, so
        // none is VIP-only or partly paid here, whatever the real catalogue marks.
        return map("articleid", id, "articlename", b.get("articlename"), "cover", "http://book.reader.example/cover/" + id + ".png",
                "info", b.get("info"), "lastupdateChapter", id + "_" + ch.size() + "|" + ch.size() + "|" + ch.get(ch.size() - 1)[0],
                "author", b.get("author"), "wordCount", w, "sortid", b.get("sortid"), "isvip", "0", "fullflag", b.get("fullflag"),
                "freeChapterCount", ch.size(), "retained", "0", "fullScore", b.get("fullScore"), "scorerCount", b.get("scorerCount"));
    }

    private Map<String, Object> book(String id) {
        for (Map<String, Object> b : books) if (str(b, "articleid").equals(id)) return b;
        return null;
    }

    private static int words(String text) {
        return text.replaceAll("\\s", "").length();
    }

    /** A zip holding one chapter's text: /zip/<articleid>/<n>.zip or /book/<id number>/<n>.zip. */
    private byte[] chapterZip(String path) throws IOException {
        String[] p = path.split("/");
        if (p.length != 4 || !p[3].matches("\\d+\\.zip")) return null;
        List<String[]> ch = null;
        for (Map.Entry<String, List<String[]>> e : chapters.entrySet()) {
            if (p[1].equals("zip") ? e.getKey().equals(p[2]) : e.getKey().endsWith("_" + p[2])) ch = e.getValue();
        }
        int n = Integer.parseInt(p[3].substring(0, p[3].length() - 4));
        if (ch == null || n < 1 || n > ch.size()) return null;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            z.putNextEntry(new ZipEntry(n + ".txt"));
            z.write((ch.get(n - 1)[0] + "\n\n" + ch.get(n - 1)[1] + "\n").getBytes(U));
            z.closeEntry();
        }
        return o.toByteArray();
    }

    /** A plain PNG (covers, ad pictures): two colours taken from the path. */
    private static byte[] image(String path) throws IOException {
        int w = 90, h = 120, c = path.hashCode() | 0x404040;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, y > 70 && y < 85 ? ~c : c);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    private Object tasks(User u, String type) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> t : tasks) {
            if (!type.equals(t.get("type"))) continue;
            String st = u.claimed.contains(period(t)) ? "1" : done(u, str(t, "rule")) ? "0" : "-1";
            l.add(map("taskid", t.get("taskid"), "taskdes", t.get("taskdes"), "taskname", t.get("taskname"),
                    "tickets", t.get("tickets"), "isreceived", st, "usertaskid", period(t) + ":" + u.name));
        }
        return JSON.toJSONString(map("code", "0", "message", l));
    }

    /** "taskid:0" for a new-user task, "taskid:yyyyMMdd" (today) for a daily one. */
    private static String period(Map<String, Object> t) {
        return str(t, "taskid") + ":" + ("daily".equals(t.get("type")) ? LocalDate.now().format(DAY) : "0");
    }

    private boolean done(User u, String rule) {
        switch (rule) {
            case "phone": return "mobile".equals(u.type);
            case "photo": return !u.photo.isEmpty();
            case "info": return !u.nickname.isEmpty() && !u.birthday.isEmpty() && !u.city.isEmpty();
            case "vip": return vip(u);
            case "shelf": return u.done.contains("shelf");
            case "share":
            case "read": return u.done.contains(rule + ":" + LocalDate.now().format(DAY));
            default:
                // "signN": a run of N days in a row.
                int best = 0, run = 0;
                LocalDate prev = null;
                for (String d : u.signs) {
                    LocalDate day = LocalDate.parse(d, DAY);
                    run = prev != null && prev.plusDays(1).equals(day) ? run + 1 : 1;
                    best = Math.max(best, run);
                    prev = day;
                }
                return rule.startsWith("sign") && best >= Integer.parseInt(rule.substring(4));
        }
    }

    private static boolean vip(User u) {
        return u.expiry > Instant.now().toEpochMilli();
    }

    private static void reward(User u, String name, int tickets) {
        u.rewards.add(0, map("taskname", name, "taskdes", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "obtaintickets", String.valueOf(tickets)));
    }

    /** {"message": URL-encoded Base64 of DES/ECB/PKCS5Padding with the key's first 8 UTF-8 bytes}. */
    private String enc(Object json) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(U), 8), "DES"));
        String text = json instanceof String ? (String) json : JSON.toJSONString(json);
        String b64 = Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(U)));
        return JSON.toJSONString(map("message", URLEncoder.encode(b64, "UTF-8")));
    }

    /** gzip of {"message": value}. */
    private static byte[] gz(Object value) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(o)) {
            z.write(JSON.toJSONString(map("message", value)).getBytes(U));
        }
        return o.toByteArray();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    static int num(Map<String, Object> m, String k, int def) {
        try {
            return m.get(k) == null ? def : Integer.parseInt(m.get(k).toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }
}
