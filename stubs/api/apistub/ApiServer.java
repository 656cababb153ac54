package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's remote JSON web API (api2.php), serving the seed data
 * (stubs/api/seed.txt) on 127.0.0.1 for the tests and the start.
 * Also serves generated solid-colour PNGs under /images/ and dummy apks under /apk/.
 */
public final class ApiServer {
    private static final int PAGE = 6;
    private static final Path SEED = Path.of("stubs/api/seed.txt");

    private static final class Item { char kind; int id, cid, views, downloads, count; double avg; String tags; }
    private record Order(char kind, Comparator<Item> by) {}

    private static final Comparator<Item> NEWEST = Comparator.comparingInt((Item i) -> i.id).reversed();
    private static final Comparator<Item> VIEWS = Comparator.comparingInt((Item i) -> i.views).reversed().thenComparing(NEWEST);
    private static final Comparator<Item> RATED = Comparator.comparingDouble((Item i) -> i.avg).reversed().thenComparing(NEWEST);
    private static final Comparator<Item> DOWNLOADS = Comparator.comparingInt((Item i) -> i.downloads).reversed().thenComparing(NEWEST);
    private static final Map<String, Order> LISTS = Map.ofEntries(
            Map.entry("latest", new Order('W', NEWEST)),
            Map.entry("get_wallpaper_most_viewed", new Order('W', VIEWS)),
            Map.entry("get_wallpaper_most_rated", new Order('W', RATED)),
            Map.entry("get_wallpaper_most_downloaded", new Order('W', DOWNLOADS)),
            Map.entry("latest_theme", new Order('T', NEWEST)),
            Map.entry("get_theme_most_viewed", new Order('T', VIEWS)),
            Map.entry("get_theme_most_rated", new Order('T', RATED)),
            Map.entry("get_theme_most_downloaded", new Order('T', DOWNLOADS)),
            Map.entry("latest_gif", new Order('G', NEWEST)),
            Map.entry("get_gif_wallpaper_most_viewed", new Order('G', VIEWS)),
            Map.entry("get_gif_wallpaper_most_rated", new Order('G', RATED)));
    private static final String[][] HOME = {
            {"latest_wallpaper", "latest"}, {"latest_theme", "latest_theme"},
            {"most_viewed_wallpaper", "get_wallpaper_most_viewed"}, {"most_viewed_theme", "get_theme_most_viewed"},
            {"most_downloaded_wallpaper", "get_wallpaper_most_downloaded"}, {"most_downloaded_theme", "get_theme_most_downloaded"}};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final String base;
    private final List<Item> items = new ArrayList<>();
    private final Map<Integer, String> cats = new LinkedHashMap<>();
    private final Map<String, String> rates = new HashMap<>(); // "postId|deviceId" -> rate

    private ApiServer() throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static ApiServer start() throws IOException {
        ApiServer s = new ApiServer();
        s.http.start();
        return s;
    }

    public String baseUrl() { return base; }

    public void reset() {
        try { load(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Drops every entry of one kind (W, T or G), as a server that has none of them; reset() brings them back. */
    public synchronized void remove(char kind) { items.removeIf(i -> i.kind == kind); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private synchronized void load() throws IOException {
        items.clear(); cats.clear(); rates.clear();
        for (String line : Files.readAllLines(SEED, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            if (f[0].equals("C")) { cats.put(Integer.parseInt(f[1]), f[2]); continue; }
            Item i = new Item();
            i.kind = f[0].charAt(0);
            i.id = Integer.parseInt(f[1]); i.cid = Integer.parseInt(f[2]);
            i.views = Integer.parseInt(f[3]); i.downloads = Integer.parseInt(f[4]);
            i.count = Integer.parseInt(f[5]); i.avg = Double.parseDouble(f[6]); i.tags = f[7];
            items.add(i);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (p.equals("/api2.php")) {
                body = ("{\"HD_WALLPAPER\":" + api(query(ex.getRequestURI().getRawQuery())) + "}").getBytes(UTF_8);
            } else if (p.startsWith("/images/") && p.endsWith(".png")) {
                type = "image/png"; body = png(p.hashCode() * 0x9E3779B1);
            } else if (p.startsWith("/apk/") && p.endsWith(".apk")) {
                // The body is only the letters PK followed by the path, not a ZIP archive, so
                // unlike a real APK it cannot be installed.
                type = "application/vnd.android.package-archive"; body = ("PK" + p.substring(5)).getBytes(UTF_8);
            } else {
                code = 404; type = "text/plain"; body = "not found".getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500; type = "text/plain"; body = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private synchronized String api(Map<String, String> q) {
        int page = q.containsKey("page") ? Math.max(1, Integer.parseInt(q.get("page").trim())) : 1;
        if (q.containsKey("home"))
            return Arrays.stream(HOME).map(h -> str(h[0]) + ":" + list(LISTS.get(h[1]), 1))
                    .collect(Collectors.joining(",", "{", "}"));
        for (var e : LISTS.entrySet()) if (q.containsKey(e.getKey())) return list(e.getValue(), page);
        if (q.containsKey("cat_id")) {
            int cid = Integer.parseInt(q.get("cat_id").trim());
            char kind = "theme".equals(q.get("type")) ? 'T' : 'W';
            return arr(paged(items.stream().filter(i -> i.kind == kind && i.cid == cid).sorted(NEWEST), page));
        }
        if (q.containsKey("cat_list"))
            return arr(cats.entrySet().stream().map(c -> obj("cid", c.getKey(), "category_name", c.getValue(),
                    "category_image", base + "images/c" + c.getKey() + ".png",
                    "category_total_wall", items.stream().filter(i -> i.kind == 'W' && i.cid == c.getKey()).count())));
        if (q.containsKey("search_text")) {
            String s = q.get("search_text").toLowerCase(Locale.ROOT);
            return arr(items.stream().filter(i -> i.kind == 'W' && (i.tags + "\n" + cats.get(i.cid)).toLowerCase(Locale.ROOT).contains(s))
                    .sorted(NEWEST).map(this::json));
        }
        for (String k : new String[]{"wallpaper_id", "theme_id", "wallpaper_download_id", "theme_download_id"}) {
            if (!q.containsKey(k)) continue;
            Item i = find(k.startsWith("theme") ? 'T' : 'W', q.get(k));
            if (i == null) return "[]";
            if (k.contains("download")) i.downloads++; else i.views++;
            return arr(Stream.of(json(i)));
        }
        String key = q.get("post_id") + "|" + q.get("device_id");
        if (q.containsKey("get_wallpaper_rate"))
            return arr(Stream.of(obj("total_rate", rates.getOrDefault(key, "0"))));
        if (q.containsKey("wallpaper_rate") || q.containsKey("theme_rate")) {
            Item i = find(q.containsKey("theme_rate") ? 'T' : 'W', q.get("post_id"));
            if (i == null) return "[]";
            if (rates.containsKey(key))
                return arr(Stream.of(obj("MSG", "You have already rated this", "rate_avg", fmt(i.avg))));
            String r = q.get("rate").trim();
            rates.put(key, r);
            i.avg = (i.avg * i.count + Double.parseDouble(r)) / (i.count + 1);
            i.count++;
            return arr(Stream.of(obj("MSG", "Thank you for rating", "rate_avg", fmt(i.avg))));
        }
        return "[]";
    }

    private Item find(char kind, String id) {
        return items.stream().filter(i -> i.kind == kind && String.valueOf(i.id).equals(id == null ? "" : id.trim()))
                .findFirst().orElse(null);
    }

    private String list(Order o, int page) {
        return arr(paged(items.stream().filter(i -> i.kind == o.kind()).sorted(o.by()), page));
    }

    private Stream<String> paged(Stream<Item> s, int page) {
        return s.skip((long) (page - 1) * PAGE).limit(PAGE).map(this::json);
    }

    private String json(Item i) {
        String img = base + "images/" + Character.toLowerCase(i.kind) + i.id;
        if (i.kind == 'G')
            return obj("id", i.id, "gif_image", img + ".png", "total_views", i.views,
                    "total_rate", i.count, "rate_avg", fmt(i.avg), "gif_tags", i.tags);
        String o = obj("id", i.id, "cid", i.cid, "category_name", cats.get(i.cid),
                "wallpaper_image", img + ".png", "wallpaper_image_thumb", img + "_thumb.png",
                "total_views", i.views, "total_download", i.downloads, "total_rate", i.count,
                "rate_avg", fmt(i.avg), "wall_tags", i.tags);
        return i.kind == 'T' ? o.substring(0, o.length() - 1) + ",\"apk\":" + str(base + "apk/t" + i.id + ".apk") + "}" : o;
    }

    private static String fmt(double d) { return Double.toString(Math.round(d * 100) / 100.0); }

    private static String obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int k = 0; k < kv.length; k += 2) j.add(str(kv[k]) + ":" + str(kv[k + 1]));
        return j.toString();
    }

    private static String arr(Stream<String> s) { return s.collect(Collectors.joining(",", "[", "]")); }

    private static String str(Object o) {
        return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** An 8x8 solid-colour RGB PNG, written by hand. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 8; y++) {
                z.write(0);
                for (int x = 0; x < 8; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(UTF_8);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }
}
