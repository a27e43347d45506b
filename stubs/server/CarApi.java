// Stands in for the app backend's car-buying paths: cars for sale (list, filters, detail), the
// brand / series / model catalogue, search log and hints, banners, favourites, subscriptions,
// price assessment and price consultation.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static stubs.server.Store.find;
import static stubs.server.Store.name;
import static stubs.server.Store.s;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.ok;
import static stubs.server.StubServer.refuse;
import static stubs.server.StubServer.reply;

/**
 * Registers the car-buying routes on StubServer; each handler reads request fields through Req,
 * reads or changes the shared Store, and answers with ok or reply, or throws refuse on bad input.
 * The car list puts cars with a higher sort_top first, then newer created_at. It keeps only cars
 * that match the type, every word of the keyword, the first five FILTER fields and the price, age
 * and mileage ranges, and pages them ten at a time. Favourites, subscriptions, assessments and
 * price requests live only in the Store's lists and maps. A typed hint that equals a brand or
 * series name, spaces and case aside, is counted into the search log, whose ten highest counts
 * search-log returns. An assessment's price is the buy price falling 15% a year and 3% per mileage
 * unit (no lower than 40% of it), never under 0.1.
 */
final class CarApi {
    /** The filter a car list takes and a subscription keeps. */
    static final String[] FILTER = {"brand", "vehicle_model", "color", "vehicle_type", "gearbox",
            "min_price", "max_price", "min_age", "max_age", "min_mileage", "max_mileage"};


    static void register(StubServer srv) {
        srv.route("api/vehicle/vehicle-list", r -> {
            Store st = r.store();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject car : newestFirst(st.cars))
                if (matches(car, r))
                    found.add(listItem(st, car));
            return ok(StubServer.page(found, r.page(), 10, "res"));
        });
        srv.route("api/vehicle/vehicle-info", r -> {
            Store st = r.store();
            JsonObject car = car(st, r.need("id", "缺少车辆ID"));
            JsonObject user = r.optUser();
            return ok(detail(st, car, user != null && favourite(st, s(user, "id"), s(car, "id")) != null));
        });
        srv.route("api/web/brand-list-all", r -> {
            Store st = r.store();
            List<JsonObject> sorted = new ArrayList<>(st.brands);
            sorted.sort((a, b) -> s(a, "spell").compareTo(s(b, "spell")));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : sorted)
                list.add(brand(st, b));
            return ok(StubServer.page(list, r.page(), r.num("rpp", 100), "res"));
        });
        srv.route("api/web/hot-brand", r -> {
            Store st = r.store();
            JsonArray hot = new JsonArray();
            for (JsonObject b : st.brands)
                if (b.has("hot") && b.get("hot").getAsBoolean())
                    hot.add(brand(st, b));
            return ok(hot);
        });
        srv.route("api/config/vehicle-model-list", r -> {
            Store st = r.store();
            JsonObject brand = find(st.brands, "id", r.need("brand_id", "请选择品牌"));
            if (brand == null)
                throw refuse("品牌不存在");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : Store.where(st.series, "brand", s(brand, "id")))
                list.add(obj("id", s(v, "id"), "brand_id", s(brand, "id"), "brand_name", s(brand, "name"),
                        "vehicle_name", s(v, "name"), "img", st.url("img/series-" + s(v, "id") + ".png")));
            return ok(StubServer.page(list, r.page(), r.num("rpp", 100), "res"));
        });
        srv.route("api/config/model-list", r -> {
            Store st = r.store();
            JsonObject v = find(st.series, "id", r.need("vehicle_model_id", "请选择车系"));
            if (v == null)
                throw refuse("车系不存在");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : Store.where(st.models, "series", s(v, "id")))
                list.add(obj("id", s(m, "id"), "vehicle_model_id", s(v, "id"), "brand_id", s(v, "brand"),
                        "brand_name", name(st.brands, s(v, "brand")), "vehicle_name", s(v, "name"),
                        "model_name", s(m, "name"), "year", s(m, "year"), "img", st.url("img/model-" + s(m, "id") + ".png")));
            return ok(StubServer.page(list, r.page(), r.num("rpp", 100), "res"));
        });
        srv.route("api/vehicle/search-log", r -> {
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(r.store().searchLog.entrySet());
            entries.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray titles = new JsonArray();
            for (int i = 0; i < Math.min(10, entries.size()); i++)
                titles.add(obj("title", entries.get(i).getKey()));
            return ok(titles);
        });
        srv.route("api/config/brand-list", r -> ok(hints(r.store(), r.get("keyword"))));
        srv.route("api/web/block", r -> {
            Store st = r.store();
            JsonArray list = new JsonArray();
            for (JsonObject b : Store.where(st.banners, "group", r.need("id", "缺少分组")))
                list.add(obj("id", s(b, "id"), "group_id", s(b, "group"), "title", s(b, "title"), "name", s(b, "title"),
                        "desc", s(b, "desc"), "img", st.url("img/banner-" + s(b, "id") + ".png"), "url", st.url(s(b, "url"))));
            return ok(list);
        });
        srv.route("api/appuser/collect-vehicle", r -> {
            Store st = r.store();
            String uid = s(r.user(), "id");
            JsonObject car = car(st, r.need("id", "缺少车辆ID"));
            if (favourite(st, uid, s(car, "id")) == null)
                st.favourites.add(0, obj("uid", uid, "vehicle_id", s(car, "id"), "created_at", Store.now()));
            return reply(1, "收藏成功", null);
        });
        srv.route("api/appuser/un-collect-vehicle", r -> {
            Store st = r.store();
            JsonObject fav = favourite(st, s(r.user(), "id"), r.need("id", "缺少车辆ID"));
            if (fav == null)
                throw refuse("未收藏该车");
            st.favourites.remove(fav);
            return reply(1, "已取消收藏", null);
        });
        srv.route("api/appuser/collect-vehicle-list", r -> {
            Store st = r.store();
            String uid = s(r.user(), "id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : Store.where(st.favourites, "uid", uid)) {
                JsonObject car = find(st.cars, "id", s(f, "vehicle_id"));
                if (car != null)
                    list.add(obj("vehicle_id", s(car, "id"), "title", s(car, "title"), "vehicle_img", st.url(s(car, "img")),
                            "price", s(car, "current_price"), "uid", uid, "created_at", s(f, "created_at"), "is_new", car.get("is_new")));
            }
            return ok(StubServer.page(list, r.page(), r.num("rpp", 10), "res"));
        });
        srv.route("api/appuser/sub-vehicle", r -> {
            Store st = r.store();
            String uid = s(r.user(), "id");
            JsonObject old = st.subscriptions.get(uid);
            JsonObject sub = obj("id", old == null ? st.newId() : s(old, "id"), "uid", uid);
            for (String key : FILTER)
                if (!r.get(key).isEmpty())
                    sub.addProperty(key, r.get(key));
            if (!r.get("brand").isEmpty() && find(st.brands, "id", r.get("brand")) == null)
                throw refuse("品牌不存在");
            if (!r.get("vehicle_model").isEmpty() && find(st.series, "id", r.get("vehicle_model")) == null)
                throw refuse("车系不存在");
            for (String range : new String[]{"price", "age", "mileage"})
                if (sub.has("max_" + range) && !sub.has("min_" + range))
                    sub.addProperty("min_" + range, "0");
            for (String key : FILTER)
                if (key.startsWith("m") || key.equals("color"))
                    number(r, key, 0);
            st.subscriptions.put(uid, sub);
            return reply(1, "订阅成功", null);
        });
        srv.route("api/appuser/sub-vehicle-info", r -> {
            Store st = r.store();
            String uid = s(r.user(), "id");
            JsonObject sub = st.subscriptions.get(uid);
            if (sub == null)
                st.subscriptions.put(uid, sub = obj("id", st.newId(), "uid", uid));
            JsonObject info = sub.deepCopy();
            info.addProperty("color", s(sub, "color").isEmpty() ? "0" : s(sub, "color"));
            info.addProperty("brand_text", name(st.brands, s(sub, "brand")));
            info.addProperty("vehicle_model_text", name(st.series, s(sub, "vehicle_model")));
            info.addProperty("vehicle_type_text", st.label("vehicleTypes", s(sub, "vehicle_type")));
            return ok(info);
        });
        srv.route("api/vehicle/assess", r -> {
            Store st = r.store();
            String phone = r.get("phone");
            Store.checkPhone(phone);
            JsonObject brand = find(st.brands, "id", r.need("brand", "请选择品牌"));
            JsonObject series = find(st.series, "id", r.need("vehicle_model", "请选择车系"));
            if (brand == null || series == null || !s(series, "brand").equals(s(brand, "id")))
                throw refuse("请选择正确的品牌车系");
            int years = yearsSince(r.need("register_time", "请选择上牌时间"));
            if (years < 0)
                throw refuse("上牌时间有误");
            double buy = number(r, "buy_price", -1), mileage = number(r, "mileage", 0);
            if (buy <= 0)
                throw refuse("请输入购车价格");
            st.useCode(phone, r.get("code"));
            double price = Math.max(0.1, buy * Math.pow(0.85, years) * Math.max(0.4, 1 - 0.03 * mileage));
            JsonObject a = obj("id", st.newId(), "phone", phone, "brand", s(brand, "name"), "vehicle_model", s(series, "name"),
                    "color", r.get("color"), "register_time", r.get("register_time"), "buy_price", r.get("buy_price"),
                    "mileage", r.get("mileage"), "price", String.format("%.2f", price), "created_at", Store.now());
            st.assessments.add(a);
            return reply(1, "评估完成", assessment(a));
        });
        srv.route("api/vehicle/assess-info", r -> {
            JsonObject a = find(r.store().assessments, "id", r.need("id", "缺少评估ID"));
            if (a == null)
                throw refuse("评估记录不存在");
            return ok(assessment(a));
        });
        srv.route("api/web/consult-price", r -> {
            Store st = r.store();
            JsonObject car = car(st, r.need("id", "缺少车辆ID"));
            String name = r.need("name", "请输入姓名"), phone = r.get("phone");
            st.useCode(phone, r.get("code"));
            JsonObject user = r.optUser();
            st.requests.add(obj("kind", "consult-price", "vehicle_id", s(car, "id"), "name", name, "phone", phone,
                    "uid", s(user, "id"), "created_at", Store.now()));
            return reply(1, "提交成功，顾问将尽快与您联系", null);
        });
    }

    static JsonObject car(Store st, String id) {
        JsonObject car = find(st.cars, "id", id);
        if (car == null)
            throw refuse("车辆不存在");
        return car;
    }

    static JsonObject favourite(Store st, String uid, String carId) {
        for (JsonObject f : Store.where(st.favourites, "uid", uid))
            if (s(f, "vehicle_id").equals(carId))
                return f;
        return null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> cars) {
        List<JsonObject> sorted = new ArrayList<>(cars);
        sorted.sort((a, b) -> {
            int top = s(b, "sort_top").compareTo(s(a, "sort_top"));
            return top != 0 ? top : s(b, "created_at").compareTo(s(a, "created_at"));
        });
        return sorted;
    }

    private static boolean matches(JsonObject car, StubServer.Req r) {
        String type = r.get("type");
        if (!type.isEmpty() && !type.equals("0") && !type.equals("4") && !car.getAsJsonArray("type").contains(new JsonPrimitive(type)))
            return false;
        // The typed search: every word of the keyword in the car's title.
        for (String word : r.get("keyword").toLowerCase().split("\\s+"))
            if (!s(car, "title").toLowerCase().contains(word))
                return false;
        for (int i = 0; i < 5; i++) {
            String want = r.get(FILTER[i]);
            if (!want.isEmpty() && !want.equals("0") && !want.equals(s(car, FILTER[i])))
                return false;
        }
        return within(r, "price", Double.parseDouble(s(car, "current_price")))
                && within(r, "age", yearsSince(s(car, "register_time")))
                && within(r, "mileage", Double.parseDouble(s(car, "trip_distance")));
    }

    private static boolean within(StubServer.Req r, String range, double value) {
        return value >= number(r, "min_" + range, 0) && value <= number(r, "max_" + range, Double.MAX_VALUE);
    }

    static double number(StubServer.Req r, String key, double def) {
        try {
            return r.get(key).isEmpty() ? def : Double.parseDouble(r.get(key));
        } catch (NumberFormatException e) {
            throw refuse("参数错误: " + key);
        }
    }

    /** Whole years since a date "yyyy-M[-d]"; 0 for none (a new car), -1 when unreadable or ahead. */
    static int yearsSince(String date) {
        if (date.isEmpty())
            return 0;
        String[] p = date.split("[-/ ]");
        try {
            Calendar now = Calendar.getInstance();
            int months = (now.get(Calendar.YEAR) - Integer.parseInt(p[0])) * 12 + now.get(Calendar.MONTH) + 1
                    - (p.length > 1 ? Integer.parseInt(p[1]) : 1);
            return months < 0 ? -1 : months / 12;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject brand(Store st, JsonObject b) {
        return obj("id", s(b, "id"), "brand_name", s(b, "name"), "img", st.url("img/brand-" + s(b, "id") + ".png"),
                "pinyin", s(b, "spell").substring(0, 1).toUpperCase());
    }

    private static JsonArray labels(Store st, String table, JsonArray codes) {
        JsonArray out = new JsonArray();
        for (JsonElement c : codes)
            out.add(st.label(table, c.getAsString()));
        return out;
    }

    private static String join(JsonArray items) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : items)
            sb.append(sb.length() == 0 ? "" : ",").append(e.getAsString());
        return sb.toString();
    }

    /** A car as the lists show it (BuyCarsData.Res). */
    private static JsonObject listItem(Store st, JsonObject car) {
        JsonObject o = obj("vehicle_type_text", st.label("vehicleTypes", s(car, "vehicle_type")),
                "brand_text", name(st.brands, s(car, "brand")), "vehicle_model_text", name(st.series, s(car, "vehicle_model")),
                "color_text", st.label("colors", s(car, "color")), "vehicle_age", String.valueOf(yearsSince(s(car, "register_time"))),
                "type", join(car.getAsJsonArray("type")), "type_text", labels(st, "listTypes", car.getAsJsonArray("type")),
                "tag", car.getAsJsonArray("tags"), "img", st.url(s(car, "img")), "status", "1");
        StringBuilder adv = new StringBuilder();
        for (JsonElement id : car.getAsJsonArray("advantage"))
            adv.append(adv.length() == 0 ? "" : ",").append(name(st.advantages, id.getAsString()));
        o.addProperty("advantage", adv.toString());
        for (String key : new String[]{"id", "title", "brand", "manufacturer", "model", "vehicle_model", "register_time",
                "production_time", "displacement", "location", "original_price", "current_price", "gearbox",
                "trip_distance", "max_horsepower", "created_at", "sort_top", "is_new"})
            o.add(key, car.get(key) == null ? new JsonPrimitive("") : car.get(key));
        return o;
    }

    /** A car's detail (CarDetailData): the seed's common specs, the car's own values, images. */
    private static JsonObject detail(Store st, JsonObject car, boolean collected) {
        JsonObject d = st.seed.getAsJsonObject("specs").deepCopy();
        for (Map.Entry<String, JsonElement> e : car.entrySet())
            d.add(e.getKey(), e.getValue().deepCopy());
        String id = s(car, "id");
        d.addProperty("vehicle_id", id);
        d.addProperty("img", st.url(s(car, "img")));
        JsonArray advantages = new JsonArray();
        for (JsonElement a : car.getAsJsonArray("advantage")) {
            JsonObject adv = find(st.advantages, "id", a.getAsString());
            advantages.add(obj("id", s(adv, "id"), "name", s(adv, "name"), "img", st.url("img/advantage-" + s(adv, "id") + ".png")));
        }
        d.add("advantage", advantages);
        d.addProperty("advantage_id", join(car.getAsJsonArray("advantage")));
        d.add("type_text", labels(st, "listTypes", car.getAsJsonArray("type")));
        d.add("tag_text", d.remove("tags"));
        d.addProperty("tag", join(d.getAsJsonArray("tag_text")));
        for (int group = 1; group <= 4; group++) {
            JsonArray imgs = new JsonArray();
            for (int n = 1; n <= 2; n++)
                imgs.add(st.url("img/car-" + id + "-" + group + "-" + n + ".png"));
            d.add("imgs_" + group, imgs);
        }
        d.addProperty("vehicle_type_text", st.label("vehicleTypes", s(car, "vehicle_type")));
        d.addProperty("vehicle_age", String.valueOf(yearsSince(s(car, "register_time"))));
        d.addProperty("is_collect", collected ? "1" : "0");
        d.addProperty("share_url", st.url("car/" + id + ".html"));
        d.addProperty("status", "1");
        return d;
    }

    /** Hints for typed text (TitlesData): brands and series whose name or spelling fits, spaces aside (the app sends none). */
    private static JsonObject hints(Store st, String keyword) {
        String kw = keyword.toLowerCase().replace(" ", "");
        JsonArray res = new JsonArray();
        List<String> titles = new ArrayList<>();
        for (JsonObject b : st.brands) {
            boolean spelled = !kw.isEmpty() && s(b, "spell").startsWith(kw);
            if (spelled || (!kw.isEmpty() && s(b, "name").toLowerCase().contains(kw)))
                titles.add(s(b, "name"));
            for (JsonObject v : Store.where(st.series, "brand", s(b, "id")))
                if (spelled || (!kw.isEmpty() && (s(b, "name") + s(v, "name")).replace(" ", "").toLowerCase().contains(kw)))
                    titles.add(s(b, "name") + " " + s(v, "name"));
        }
        for (String t : titles.subList(0, Math.min(10, titles.size()))) {
            res.add(obj("title", t));
            if (t.replace(" ", "").equalsIgnoreCase(kw))
                st.searchLog.merge(t, 1, Integer::sum);
        }
        return obj("title", keyword, "res", res);
    }

    private static JsonObject assessment(JsonObject a) {
        return obj("id", s(a, "id"), "brand", s(a, "brand"), "vehicle_model", s(a, "vehicle_model"),
                "price", s(a, "price"), "list", new JsonArray());
    }
}
