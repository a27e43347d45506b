// Stands in for the app backend's service paths: the user's own cars, maintenance / beauty /
// sheet-metal projects, the booking time table, appointments (make, cancel, urge, read), orders,
// a car's maintenance log, and roadside assistance.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static stubs.server.CarApi.number;
import static stubs.server.Store.find;
import static stubs.server.Store.name;
import static stubs.server.Store.s;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.ok;
import static stubs.server.StubServer.refuse;
import static stubs.server.StubServer.reply;

final class ServiceApi {
    /** The fields of a user's car (CarInfo) that save-user-vehicle keeps as sent. */
    static final String[] CAR_FIELDS = {"license_plate", "frame", "brand", "vehicle_model", "model", "vehicle_type",
            "color", "gearbox", "emission_standard", "current_mileage", "maintain_mileage_cycle", "maintain_time_cycle",
            "maintain_remind_cycle", "insurance_expire_time", "next_limited_time", "nickname", "weight", "reg_date",
            "birth_time", "issuing_time", "engine_code", "vehicle_code", "citizen_code", "company_name", "use_nature",
            "brand_model", "sociology_code", "name", "sex", "nation", "address", "issue_office",
            "travel_img_1", "travel_img_2", "owner_img_1", "owner_img_2"};
    static final String[] TYPE_NAMES = {"", "保养", "美容", "钣金油漆"};


    static void register(StubServer srv) {
        srv.route("api/vehicle/save-user-vehicle", r -> {
            Store st = r.store();
            String uid = s(r.user(), "id");
            JsonObject car = r.get("vehicle_id").isEmpty() ? null : ownCar(st, uid, r.get("vehicle_id"));
            String plate = r.get("license_plate").isEmpty() ? s(car, "license_plate") : r.get("license_plate");
            if (plate.isEmpty())
                throw refuse("请输入车牌号");
            for (JsonObject other : Store.where(st.userCars, "uid", uid))
                if (other != car && s(other, "license_plate").equalsIgnoreCase(plate))
                    throw refuse("该车牌已添加");
            String brand = r.get("brand").isEmpty() ? s(car, "brand") : r.get("brand");
            String series = r.get("vehicle_model").isEmpty() ? s(car, "vehicle_model") : r.get("vehicle_model");
            if (find(st.brands, "id", brand) == null || find(st.series, "id", series) == null)
                throw refuse("请选择品牌车系");
            if (!r.get("model").isEmpty() && find(st.models, "id", r.get("model")) == null)
                throw refuse("车型不存在");
            number(r, "current_mileage", 0);
            number(r, "maintain_mileage_cycle", 0);
            if (car == null) {
                car = obj("vehicle_id", st.newId(), "uid", uid, "current_mileage", "0", "maintain_mileage_cycle", "5000",
                        "maintain_time_cycle", "6", "created_at", Store.now());
                st.userCars.add(car);
            }
            for (String key : CAR_FIELDS)
                if (r.fields.containsKey(key))
                    car.addProperty(key, r.get(key));
            return reply(1, "保存成功", obj("vehicle_id", s(car, "vehicle_id")));
        });
        srv.route("api/vehicle/del-user-vehicle", r -> {
            Store st = r.store();
            String id = r.get("vehicle_id").isEmpty() ? r.get("id") : r.get("vehicle_id");
            st.userCars.remove(ownCar(st, s(r.user(), "id"), id));
            return reply(1, "删除成功", null);
        });
        srv.route("api/vehicle/user-vehicle-list", r -> {
            Store st = r.store();
            JsonArray list = new JsonArray();
            for (JsonObject car : Store.where(st.userCars, "uid", s(r.user(), "id")))
                list.add(carInfo(st, car));
            return ok(obj("count", list.size(), "page", "1", "list", list));
        });
        srv.route("api/appoint/vehicle", r -> {
            Store st = r.store();
            return ok(carInfo(st, ownCar(st, s(r.user(), "id"), r.get("vehicle_id"))));
        });
        srv.route("api/appoint/appoint-project", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : Store.where(r.store().projects, "type", type(r)))
                list.add(project(p));
            JsonObject page = StubServer.page(list, r.page(), r.num("rpp", 1000), "list");
            page.remove("limit");
            return ok(page);
        });
        srv.route("api/appoint/mileage-project", r -> {
            Store st = r.store();
            JsonObject car = ownCar(st, s(r.user(), "id"), r.get("vehicle_id"));
            double mileage = number(r, "mileage", -1);
            if (mileage < 0)
                throw refuse("请输入正确的里程");
            return ok(due(st, Math.max(1, (long) Math.ceil(mileage / cycle(car)))));
        });
        srv.route("api/appoint/time-table", r -> {
            String date = r.need("date", "请选择日期");
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                f.parse(date);
            } catch (ParseException e) {
                throw refuse("日期格式错误");
            }
            return ok(timeTable(r.store(), type(r), date));
        });
        srv.route("api/appoint/appoint-maintain", r -> {
            Store st = r.store();
            String uid = s(r.user(), "id"), type = type(r);
            JsonObject car = ownCar(st, uid, r.need("vehicle_id", "请选择车辆"));
            JsonArray items = contents(st, type, r.need("appoint_content", "请选择服务项目"));
            String[] time = r.need("appoint_time", "请选择时间").split(" ");
            JsonObject slot = null;
            if (time.length == 2)
                for (JsonElement e : timeTable(st, type, time[0]))
                    if (s(e.getAsJsonObject(), "start_date").equals(time[1]))
                        slot = e.getAsJsonObject();
            if (slot == null)
                throw refuse("预约时间无效");
            if (slot.get("status").getAsInt() != 0)
                throw refuse(slot.get("status").getAsInt() == 1 ? "该时段已约满，请选择其他时间" : "该时段已过，请选择其他时间");
            double mileage = number(r, "mileage", 0);
            if (mileage > number0(car, "current_mileage"))
                car.addProperty("current_mileage", String.valueOf((long) mileage));
            int ranking = slot.get("count").getAsInt() + 1;
            String when = time[0] + " " + time[1].substring(0, 5) + "-" + s(slot, "end_date").substring(0, 5);
            JsonObject a = obj("id", st.newId(), "uid", uid, "vehicle_id", s(car, "vehicle_id"), "appoint_type", type,
                    "status", 1, "appoint_content", items, "appoint_time", time[0] + " " + time[1],
                    "arrival_time", time[0] + " " + time[1], "mileage", String.valueOf((long) mileage),
                    "extra_demand", r.get("extra_demand"), "ranking", String.valueOf(ranking), "created_at", Store.now());
            st.appointments.add(0, a);
            String msg = "您已预约" + when + "的" + TYPE_NAMES[Integer.parseInt(type)] + "服务（" + s(car, "license_plate") + "），排号" + ranking;
            st.message(uid, "预约成功", msg);
            return reply(1, msg, obj("appoint_id", s(a, "id")));
        });
        srv.route("api/appoint/cancel-appoint", r -> {
            Store st = r.store();
            JsonObject a = ownAppointment(r);
            if (a.get("status").getAsInt() != 1)
                throw refuse("该订单不能取消");
            a.addProperty("status", 2);
            st.message(s(a, "uid"), "预约已取消", "您预约的" + s(a, "appoint_time") + "的服务已取消。");
            return reply(1, "取消成功", null);
        });
        srv.route("api/appoint/urge", r -> {
            Store st = r.store();
            JsonObject a = ownAppointment(r);
            if (a.get("status").getAsInt() != 1)
                throw refuse("该订单不能催单");
            String text = "门店已收到您的催单，您的排号为" + s(a, "ranking") + "，请于" + s(a, "appoint_time").substring(0, 16) + "准时到店。";
            st.message(s(a, "uid"), "催单提醒", text);
            JsonObject m = st.messages.get(0).deepCopy();
            m.addProperty("msg", text);
            return reply(1, "催单成功", m);
        });
        srv.route("api/appoint/appoint-info", r -> ok(order(r.store(), ownAppointment(r))));
        srv.route("api/appuser/order-list", r -> {
            Store st = r.store();
            String status = r.get("status");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : Store.where(st.appointments, "uid", s(r.user(), "id")))
                if (status.isEmpty() || status.equals("0") || status.equals(s(a, "status")))
                    list.add(order(st, a));
            return ok(StubServer.page(list, r.page(), 10, "res"));
        });
        srv.route("api/appoint/appoint-log", r -> {
            Store st = r.store();
            JsonObject car = ownCar(st, s(r.user(), "id"), r.get("vehicle_id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : Store.where(st.appointments, "vehicle_id", s(car, "vehicle_id")))
                if (a.get("status").getAsInt() >= 3)
                    list.add(obj("id", s(a, "id"), "mileage", s(a, "mileage"), "arrival_time", s(a, "arrival_time"),
                            "appoint_content", a.get("appoint_content")));
            JsonObject page = StubServer.page(list, r.page(), 10, "list");
            page.addProperty("page", String.valueOf(r.page()));
            return ok(page);
        });
        srv.route("api/vehicle/roadside-assistance", r -> {
            Store st = r.store();
            String phone = r.get("phone");
            double lng = number(r, "lng", 999), lat = number(r, "lat", 999);
            if (Math.abs(lng) > 180 || Math.abs(lat) > 90)
                throw refuse("请选择您的位置");
            String addr = r.need("addr", "请输入您的地址");
            st.useCode(phone, r.get("code"));
            JsonObject user = r.optUser();
            st.requests.add(obj("kind", "roadside-assistance", "phone", phone, "lng", lng, "lat", lat, "addr", addr,
                    "uid", s(user, "id"), "created_at", Store.now()));
            if (user != null)
                st.message(s(user, "id"), "道路救援", "已收到您在" + addr + "的救援请求，请保持电话畅通。");
            return reply(1, "已收到您的救援请求，请保持电话畅通", obj("phone", s(st.seed, "servicePhone")));
        });
    }

    private static String type(StubServer.Req r) {
        String type = r.get("appoint_type");
        if (!type.matches("[123]"))
            throw refuse("预约类型错误");
        return type;
    }

    static JsonObject ownCar(Store st, String uid, String vehicleId) {
        JsonObject car = find(st.userCars, "vehicle_id", vehicleId);
        if (car == null || !s(car, "uid").equals(uid))
            throw refuse("车辆不存在");
        return car;
    }

    private static JsonObject ownAppointment(StubServer.Req r) {
        JsonObject a = find(r.store().appointments, "id", r.need("appoint_id", "缺少订单号"));
        if (a == null || !s(a, "uid").equals(s(r.user(), "id")))
            throw refuse("订单不存在");
        return a;
    }

    private static double number0(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long cycle(JsonObject car) {
        long cycle = (long) number0(car, "maintain_mileage_cycle");
        return cycle > 0 ? cycle : 5000;
    }

    private static JsonObject project(JsonObject p) {
        return obj("id", s(p, "id"), "project_name", s(p, "name"), "project_time", p.get("time").getAsInt(),
                "project_type", s(p, "type"));
    }

    /** The maintenance projects due at the n-th mileage cycle: those whose "every" divides n. */
    private static JsonArray due(Store st, long n) {
        JsonArray out = new JsonArray();
        for (JsonObject p : Store.where(st.projects, "type", "1"))
            if (n % p.get("every").getAsInt() == 0)
                out.add(project(p));
        return out;
    }

    /** The chosen projects (a JSON array, or text split on commas): each must be of this type. */
    private static JsonArray contents(Store st, String type, String text) {
        JsonArray names = new JsonArray();
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(text);
        } catch (RuntimeException e) {
            parsed = null;
        }
        Iterable<?> items = parsed != null && parsed.isJsonArray() ? parsed.getAsJsonArray() : java.util.Arrays.asList(text.split(","));
        for (Object item : items) {
            String name = item instanceof JsonElement ? ((JsonElement) item).getAsString().trim() : item.toString().trim();
            if (name.isEmpty())
                continue;
            boolean known = false;
            for (JsonObject p : Store.where(st.projects, "type", type))
                known |= s(p, "name").equals(name);
            if (!known)
                throw refuse("未知服务项目：" + name);
            names.add(name);
        }
        if (names.size() == 0)
            throw refuse("请选择服务项目");
        return names;
    }

    /** A day's slots for a kind of service, each with its bookings and state (0 free, 1 full, 2 past). */
    static JsonArray timeTable(Store st, String type, String date) {
        int stations = st.seed.getAsJsonObject("stations").get(type).getAsInt();
        String now = Store.now();
        JsonArray out = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("slots")) {
            String start = e.getAsJsonArray().get(0).getAsString(), at = date + " " + start;
            int taken = 0;
            for (JsonObject a : st.appointments)
                if (s(a, "appoint_type").equals(type) && s(a, "appoint_time").equals(at) && a.get("status").getAsInt() != 2)
                    taken++;
            out.add(obj("start_date", start, "end_date", e.getAsJsonArray().get(1).getAsString(),
                    "status", at.compareTo(now) <= 0 ? 2 : taken >= stations ? 1 : 0, "station_number", stations, "count", taken));
        }
        return out;
    }

    /** A user's car as CarInfo, with its names and the next maintenance due. */
    static JsonObject carInfo(Store st, JsonObject car) {
        JsonObject o = car.deepCopy();
        String brand = name(st.brands, s(car, "brand")), series = name(st.series, s(car, "vehicle_model")),
                model = name(st.models, s(car, "model"));
        o.addProperty("id", s(car, "vehicle_id"));
        o.addProperty("brand_text", brand);
        o.addProperty("vehicle_model_text", series);
        o.addProperty("model_text", model);
        o.addProperty("vehicle_type_text", st.label("vehicleTypes", s(car, "vehicle_type")));
        o.addProperty("title", (brand + " " + series + " " + model).trim());
        long cycle = cycle(car), next = ((long) number0(car, "current_mileage") / cycle + 1) * cycle;
        o.addProperty("next_maintain_mileage", String.valueOf(next));
        o.add("next_maintain_project", due(st, next / cycle));
        String last = "";
        for (JsonObject a : Store.where(st.appointments, "vehicle_id", s(car, "vehicle_id")))
            if (s(a, "appoint_type").equals("1") && a.get("status").getAsInt() >= 3 && s(a, "arrival_time").compareTo(last) > 0)
                last = s(a, "arrival_time");
        if (!last.isEmpty()) {
            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(last.substring(0, 4)), Integer.parseInt(last.substring(5, 7)) - 1, Integer.parseInt(last.substring(8, 10)));
            c.add(Calendar.MONTH, Math.max(1, (int) number0(car, "maintain_time_cycle")));
            o.addProperty("next_maintain_time", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
        return o;
    }

    /** An appointment as an order (OrderData.Res). */
    static JsonObject order(Store st, JsonObject a) {
        JsonObject car = find(st.userCars, "vehicle_id", s(a, "vehicle_id"));
        JsonObject o = a.deepCopy();
        o.addProperty("title", car == null ? "已删除的车辆" : (s(car, "license_plate") + " " + name(st.brands, s(car, "brand"))
                + " " + name(st.series, s(car, "vehicle_model"))).trim());
        o.add("project", a.get("appoint_content"));
        for (String key : new String[]{"appoint_start_time", "appoint_stop_time", "arrival_time"})
            if (!o.has(key))
                o.addProperty(key, "");
        return o;
    }
}
