// Stands in for the app backend's news list, its news and car pages, image upload and the
// images behind every URL it hands out (plain solid-colour PNGs, made on request), and for
// AMap's web place search around a point (/v3/place/around) over the seed's places.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubs.server.Store.find;
import static stubs.server.Store.s;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.ok;
import static stubs.server.StubServer.refuse;
import static stubs.server.StubServer.reply;

final class MediaApi {
    private static final int[] PALETTE = {0x4A90D9, 0x50B97A, 0xE2A03F, 0xD9534F, 0x8E6CC9, 0x3BB3C3, 0x7F8C8D, 0xE67E22};
    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};
    private static final int MAX_UPLOAD = 10 * 1024 * 1024;


    static void register(StubServer srv) {
        srv.route("api/web/app-news-list", r -> {
            Store st = r.store();
            String type = r.get("type");
            List<JsonObject> sorted = new ArrayList<>(st.news);
            sorted.sort((a, b) -> s(b, "created_at").compareTo(s(a, "created_at")));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : sorted)
                if (type.isEmpty() || type.equals("1") || (type.equals("0") ? n.get("featured").getAsBoolean() : s(n, "category").equals(type)))
                    list.add(obj("id", s(n, "id"), "title", s(n, "title"), "url", st.url("news/" + s(n, "id") + ".html"),
                            "cover_small_url", st.url("img/news-" + s(n, "id") + ".png"), "author", s(n, "author"),
                            "status", "1", "created_at", s(n, "created_at"), "view", s(n, "view")));
            return ok(StubServer.page(list, r.page(), 10, "res"));
        });
        srv.route("news/", r -> {
            Store st = r.store();
            JsonObject n = find(st.news, "id", r.path.replaceAll("^news/|\\.html$", ""));
            if (n == null)
                return notFound();
            n.addProperty("view", String.valueOf(Integer.parseInt(s(n, "view")) + 1));
            return page(s(n, "title"), s(n, "author") + " · " + s(n, "created_at") + " · 阅读 " + s(n, "view"),
                    st.url("img/news-" + s(n, "id") + ".png"), s(n, "content"));
        });
        srv.route("car/", r -> {
            Store st = r.store();
            JsonObject car = find(st.cars, "id", r.path.replaceAll("^car/|\\.html$", ""));
            if (car == null)
                return notFound();
            return page(s(car, "title"), "售价 " + s(car, "current_price") + " 万 · " + s(car, "location"),
                    st.url(s(car, "img")), s(car, "register_time") + " 上牌，行驶 " + s(car, "trip_distance") + " 万公里，" + s(car, "gearbox") + "。");
        });
        srv.route("img/", r -> r.path.endsWith(".png")
                ? new StubServer.Raw(200, "image/png", png(240, 160, PALETTE[Math.abs(r.path.hashCode() % PALETTE.length)]))
                : notFound());
        srv.route("upload/", r -> {
            byte[] bytes = r.store().uploads.get(r.path.substring("upload/".length()));
            return bytes == null ? notFound() : new StubServer.Raw(200, contentType(r.path), bytes);
        });
        srv.route("api/common/upload-img", r -> {
            Store st = r.store();
            r.user();
            StubServer.Upload file = r.files.get("upfile");
            if (file == null || file.bytes.length == 0)
                throw refuse("请选择图片");
            String ext = file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.') + 1).toLowerCase() : "";
            if (!java.util.Arrays.asList(IMAGE_TYPES).contains(ext))
                throw refuse("只能上传图片文件");
            if (file.bytes.length > MAX_UPLOAD)
                throw refuse("图片不能超过10MB");
            String stored = st.newId() + "." + ext;
            st.uploads.put(stored, file.bytes);
            return reply(1, "上传成功", obj("url", st.url("upload/" + stored), "filename", file.name));
        });
        srv.route("v3/place/around", MediaApi::placesAround);
    }

    /** AMap's place search around a point: {status, info, infocode, count, pois[]}. */
    private static JsonObject placesAround(StubServer.Req r) {
        // Any non-empty key is accepted in this stub, whereas AMap's web service checks the key
        // itself and answers INVALID_USER_KEY (infocode 10001) for one it does not recognise.
        if (r.get("key").isEmpty())
            return obj("status", "0", "info", "INVALID_USER_KEY", "infocode", "10001", "count", "0", "pois", new JsonArray());
        String[] at = r.get("location").split(",");
        double lng, lat;
        try {
            lng = Double.parseDouble(at[0]);
            lat = Double.parseDouble(at[1]);
        } catch (RuntimeException e) {
            return obj("status", "0", "info", "INVALID_PARAMS", "infocode", "20000", "count", "0", "pois", new JsonArray());
        }
        int radius = Math.min(50000, Math.max(1, r.num("radius", 3000)));
        int offset = Math.min(25, Math.max(1, r.num("offset", 20)));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : r.store().places) {
            String[] loc = s(p, "location").split(",");
            long d = Math.round(distance(lng, lat, Double.parseDouble(loc[0]), Double.parseDouble(loc[1])));
            String text = s(p, "name") + s(p, "address") + s(p, "type");
            if (d <= radius && anyIn(r.get("keywords"), text) && anyIn(r.get("types"), s(p, "type"))) {
                JsonObject poi = p.deepCopy();
                poi.addProperty("distance", String.valueOf(d));
                found.add(poi);
            }
        }
        if (!r.get("sortrule").equals("weight"))
            found.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
        JsonObject page = StubServer.page(found, Math.max(1, r.num("page", 1)), offset, "pois");
        return obj("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(found.size()),
                "pois", page.get("pois"));
    }

    /** True when no words are asked for, or one of the "|"-separated words is in the text. */
    private static boolean anyIn(String words, String text) {
        if (words.isEmpty())
            return true;
        for (String w : words.split("\\|"))
            if (!w.trim().isEmpty() && text.contains(w.trim()))
                return true;
        return false;
    }

    /** Metres between two points (haversine). */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static StubServer.Raw notFound() {
        return new StubServer.Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
    }

    private static StubServer.Raw page(String title, String meta, String img, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2><p><small>" + esc(meta)
                + "</small></p><img src=\"" + esc(img) + "\" style=\"width:100%\"><p>" + esc(body) + "</p></body></html>";
        return new StubServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++)
                z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
