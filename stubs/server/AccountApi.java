// Stands in for the app backend's account paths: SMS codes, registration, password and
// third-party login, password reset, the user's info and profile changes, push client id and messages.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubs.server.Store.s;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.ok;
import static stubs.server.StubServer.refuse;
import static stubs.server.StubServer.reply;

final class AccountApi {

    static void register(StubServer srv) {
        srv.route("api/common/send-code", r -> {
            String phone = r.get("phone");
            String code = r.store().newCode(phone);
            // No SMS goes out in this stub: the new code only reaches the server's log, where a
            // tester reads it, though the reply still reports it as sent.
            StubServer.log("SMS code for " + phone + ": " + code);
            return reply(1, "验证码已发送", null);
        });
        srv.route("api/user/login", r -> {
            Store st = r.store();
            String phone = r.need("phone", "请输入手机号");
            JsonObject user = Store.find(st.users, "phone", phone);
            if (user == null)
                throw refuse("该手机号未注册");
            if (!s(user, "pwd").equals(r.get("pwd")))
                throw refuse("密码错误");
            return ok(token(st, user));
        });
        srv.route("api/user/auth-login", r -> {
            Store st = r.store();
            JsonObject user = byAuth(st, authType(r), r.need("auth_id", "缺少第三方账号"));
            if (user == null)
                return reply(2, "该账号未绑定，请先注册", null);
            if (s(user, "img").isEmpty() && !r.get("img").isEmpty())
                user.addProperty("img", r.get("img"));
            return ok(token(st, user));
        });
        srv.route("api/user/reg", r -> {
            Store st = r.store();
            String type = r.get("auth_type").isEmpty() ? "0" : r.get("auth_type");
            String third = type.equals("0") ? "" : authType(r);
            String authId = third.isEmpty() ? "" : r.need("auth_id", "缺少第三方账号");
            String phone = r.get("phone"), pwd = r.get("pwd");
            String name = r.need("username", "请输入用户名");
            Store.checkPhone(phone);
            checkPassword(pwd);
            st.useCode(phone, r.get("code"));
            if (!third.isEmpty() && byAuth(st, third, authId) != null)
                throw refuse("该第三方账号已绑定");
            JsonObject user = Store.find(st.users, "phone", phone);
            if (user != null && (third.isEmpty() || !s(user, "pwd").equals(pwd)))
                throw refuse("该手机号已注册");
            if (user == null) {
                user = obj("id", st.newId(), "username", name, "phone", phone, "pwd", pwd,
                        "img", r.get("img"), "reg_time", Store.today(), "auth", new JsonArray());
                st.users.add(user);
            }
            if (!third.isEmpty())
                user.getAsJsonArray("auth").add(obj("type", third, "id", authId, "token", r.get("auth_token"), "name", r.get("auth_name")));
            st.message(s(user, "id"), "欢迎", "欢迎注册，祝您用车愉快！");
            JsonObject reply = ok(token(st, user));
            reply.addProperty("msg", "注册成功");
            return reply;
        });
        srv.route("api/user/reset-pwd", r -> {
            Store st = r.store();
            String phone = r.get("phone");
            Store.checkPhone(phone);
            JsonObject user = Store.find(st.users, "phone", phone);
            if (user == null)
                throw refuse("该手机号未注册");
            checkPassword(r.get("pwd"));
            st.useCode(phone, r.get("code"));
            user.addProperty("pwd", r.get("pwd"));
            st.tokens.values().removeIf(uid -> uid.equals(s(user, "id")));
            return reply(1, "密码已重置，请重新登录", null);
        });
        srv.route("api/appuser/user-info", r -> ok(userInfo(r.store(), r.user())));
        srv.route("api/appuser/push-cid", r -> {
            // A device registers its client id logged in or not; logged in, the id is bound to the
            // account. Unsetting needs no login (the app logs out first): the id leaves every account.
            JsonObject user = r.optUser();
            String status = r.get("status"), cid = r.get("cid");
            if (status.equals("1")) {
                r.store().pushClients.add(r.need("cid", "缺少推送ID"));
                if (user != null)
                    user.addProperty("cid", cid);
            } else if (status.equals("0")) {
                r.store().pushClients.remove(cid);
                for (JsonObject u : r.store().users)
                    if (u == user || (!cid.isEmpty() && s(u, "cid").equals(cid)))
                        u.remove("cid");
            } else
                throw refuse("参数错误: status");
            return reply(1, status.equals("1") ? "推送已开启" : "推送已关闭", null);
        });
        srv.route("api/appuser/update-profile", r -> {
            JsonObject user = r.user();
            String field = r.need("field", "缺少修改项"), value = r.get("value");
            if (field.equals("push_status") || field.equals("push_night")) {
                if (!value.equals("0") && !value.equals("1"))
                    throw refuse("参数错误: value");
            } else if (field.equals("username")) {
                if (value.isEmpty())
                    throw refuse("昵称不能为空");
            } else if (field.equals("img")) {
                if (value.isEmpty())
                    throw refuse("头像不能为空");
            } else
                throw refuse("参数错误: field");
            user.addProperty(field, value);
            return reply(1, "修改成功", null);
        });
        srv.route("api/appuser/message", r -> {
            Store st = r.store();
            return ok(StubServer.page(Store.where(st.messages, "uid", s(r.user(), "id")), r.page(), 10, "list"));
        });
    }

    private static String authType(StubServer.Req r) {
        String type = r.get("auth_type");
        if (!type.equals("1") && !type.equals("2"))
            throw refuse("不支持的登录方式");
        return type;
    }

    private static void checkPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 20)
            throw refuse("密码须为6-20位");
    }

    private static JsonObject byAuth(Store st, String type, String id) {
        for (JsonObject u : st.users)
            for (JsonElement a : u.getAsJsonArray("auth"))
                if (s(a.getAsJsonObject(), "type").equals(type) && s(a.getAsJsonObject(), "id").equals(id))
                    return u;
        return null;
    }

    private static JsonObject token(Store st, JsonObject user) {
        return obj("token", st.login(user), "uid", s(user, "id"), "img", st.url(s(user, "img")));
    }

    /** UserData: the account, its third-party links, wallet and the counts of its orders. */
    static JsonObject userInfo(Store st, JsonObject user) {
        String uid = s(user, "id");
        int[] byStatus = new int[5];
        for (JsonObject a : Store.where(st.appointments, "uid", uid))
            byStatus[Math.min(4, Math.max(0, a.get("status").getAsInt()))]++;
        JsonObject wx = null, wb = null;
        for (JsonElement a : user.getAsJsonArray("auth")) {
            if (s(a.getAsJsonObject(), "type").equals("2")) wx = a.getAsJsonObject();
            if (s(a.getAsJsonObject(), "type").equals("1")) wb = a.getAsJsonObject();
        }
        JsonObject wallet = user.has("wallet") ? user.getAsJsonObject("wallet") : new JsonObject();
        return obj("id", uid, "username", s(user, "username"), "phone", s(user, "phone"),
                "img", st.url(s(user, "img")), "push_status", user.has("push_status") ? s(user, "push_status") : user.has("cid") ? "1" : "0",
                "push_night", num(user, "push_night"),
                "qr_code", st.url("img/qr-" + uid + ".png"), "vip", s(user, "vip").isEmpty() ? "0" : s(user, "vip"),
                "undone", String.valueOf(byStatus[2]), "arrive_count", String.valueOf(byStatus[3]),
                "done", String.valueOf(byStatus[4]),
                "wallet_vlume", num(wallet, "volume"), "wallet_paint", num(wallet, "paint"),
                "wallet_maintain", num(wallet, "maintain"), "wallet_birthday", num(wallet, "birthday"),
                "account_wx", wx == null ? "" : s(wx, "name"), "wx_token", wx == null ? "" : s(wx, "token"),
                "account_wb", wb == null ? "" : s(wb, "name"), "wb_token", wb == null ? "" : s(wb, "token"),
                "integral", num(user, "integral"), "status", "1", "reg_time", s(user, "reg_time"));
    }

    private static String num(JsonObject o, String key) {
        return s(o, key).isEmpty() ? "0" : s(o, key);
    }
}
