/*
 * Part of the backend stand-in (see Backend): log in and out, the anonymous profile, registering and
 * resetting the password (check token, verification code), the profile, account bindings, the app's version.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Session implements Backend.Area {
    /** The app's current version: version, url (of the file under /apk/), note. */
    public final JSONObject version = Backend.seed("session.json").optJSONObject("version");
    /** The check tokens handed out by /jdwl/api/check, by phone. */
    private final Map<String, String> checks = new HashMap<>();
    /** The last verification code sent to each phone (there is no SMS here: tests read it, as a user reads the SMS). */
    public final Map<String, String> sms = new HashMap<>();
    private final Random random = new Random();
    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.method("app_not_login", request -> new JSONObject().put("code", 200).put("uid", 0)
                .put("user_portrait", "").put("phone", "").put("address", "").put("user_name", "游客")
                .put("not_login", true));
        backend.method("app_login", request -> {
            JSONObject user = store.userByPhone(request.need("login", "请输入手机号"));
            if (user == null) {
                throw Reply.error(400, "该手机号未注册");
            }
            // The password screens lower-case what they set; log-in sends the password as typed.
            if (!user.getString("password").equalsIgnoreCase(request.need("password", "请输入密码"))) {
                throw Reply.error(400, "密码错误");
            }
            user.put("token", Store.newToken());
            return new JSONObject().put("code", 200).put("uid", user.getString("uid"))
                    .put("user_portrait", user.getString("user_portrait")).put("phone", user.getString("phone"))
                    .put("address", user.getString("address")).put("user_name", user.getString("user_name"))
                    .put("not_login", "false").put("token", user.getString("token"));
        });
        backend.method("app_logout", request -> {
            store.needUser(request).put("token", "");
            return Backend.ok("退出成功");
        });
        backend.path("/jdwl/api/check", request -> {
            String phone = request.need("phone", "请输入手机号");
            checks.put(phone, Store.newToken());
            return Backend.ok(new JSONObject().put(phone, checks.get(phone)));
        });
        backend.method("app_send_verificationCode", request -> {
            // Registering reads a failure's data as the message, resetting the password as data.error.
            boolean register = "register".equals(request.param("type"));
            String phone = request.param("phone");
            String error = null;
            if (phone == null || !phone.equals(request.param("check")) || checks.get(phone) == null
                    || !checks.get(phone).equals(request.param("check_code"))) {
                error = "校验失败，请重新获取验证码";
            } else if (!register && store.userByPhone(phone) == null) {
                error = "该手机号未注册";
            }
            if (error != null) {
                return new JSONObject().put("code", 400).put("data", register ? error : new JSONObject().put("error", error));
            }
            checks.remove(phone);
            sms.put(phone, String.format("%06d", random.nextInt(1000000)));
            return Backend.ok(new JSONObject().put("verificationCode", sms.get(phone)));
        });
        // The app reads uid as a number on every reply of app_register.
        backend.method("app_register", request -> {
            String phone = request.param("login");
            String password = request.param("password");
            if (phone == null || password == null || !password.matches("[0-9A-Za-z_]{6,16}")) {
                return new JSONObject().put("code", 400).put("uid", 0).put("data", "注册失败");
            }
            if (store.userByPhone(phone) != null) {
                return new JSONObject().put("code", 300).put("uid", 0).put("data", "用户已注册");
            }
            String uid = String.valueOf(store.nextId());
            store.users.put(uid, new JSONObject().put("uid", uid).put("phone", phone).put("password", password)
                    .put("user_name", "").put("address", "").put("user_portrait", "").put("token", "")
                    .put("bound", new JSONObject()));
            return new JSONObject().put("code", 200).put("uid", Integer.parseInt(uid)).put("data", "注册成功");
        });
        backend.method("app_change_pwd", request -> {
            JSONObject user = store.userByPhone(request.need("login", "请输入手机号"));
            if (user == null) {
                throw Reply.error(400, "该手机号未注册");
            }
            user.put("password", request.need("password", "请输入密码"));
            return Backend.ok("密码修改成功");
        });
        backend.method("app_version", request -> {
            store.user(request);
            return Backend.ok(version);
        });
        backend.path("/apk/", request -> new Request.Bytes(Backend.resource(request.path.substring(1)),
                "application/vnd.android.package-archive"));
        backend.method("app_update_user_info", request -> {
            JSONObject user = store.needUser(request);
            String address = request.param("address");
            user.put("user_name", request.need("user_name", "请输入姓名"));
            user.put("address", address == null ? "" : address.trim());
            return Backend.ok("修改成功");
        });
        backend.method("app_binding_account", request -> {
            JSONObject user = store.needUser(request);
            // The refuel binding comes as mtype=0, the management binding as type=1.
            String type = request.param("type") != null ? request.param("type") : request.need("mtype", "缺少类型");
            JSONObject account = store.accounts.get(request.need("account", "请输入账号"));
            if (account == null || !account.getString("password").equals(request.need("password", "请输入密码"))) {
                throw Reply.error(400, "账号或密码错误");
            }
            // A management account may also refuel for itself; a refuel account cannot manage.
            if (type.equals("1") && !account.getString("type").equals("1")) {
                throw Reply.error(400, "该账号不是管理号");
            }
            JSONArray logins = store.bound(user, type);
            JSONArray bound = new JSONArray().put(account.getString("login"));
            for (int i = 0; i < logins.length(); i++) {
                if (!logins.getString(i).equals(account.getString("login"))) {
                    bound.put(logins.getString(i));
                }
            }
            user.getJSONObject("bound").put(type, bound);
            return Backend.ok("绑定成功");
        });
        backend.method("app_remove_binding", request -> {
            JSONObject user = store.needUser(request);
            JSONArray logins = store.bound(user, request.need("type", "缺少类型"));
            int at = Backend.indexOf(logins, request.param("account"));
            if (at < 0) {
                throw Reply.error(400, "未绑定此加油号");
            }
            logins.remove(at);
            return Backend.ok("解除绑定成功");
        });
        backend.method("app_account_binding", request -> {
            JSONObject user = store.needUser(request);
            String type = request.need("type", "缺少类型");
            JSONArray data = new JSONArray();
            JSONArray logins = store.bound(user, type);
            for (int i = 0; i < logins.length(); i++) {
                JSONObject account = store.accounts.get(logins.getString(i));
                String appoint = "0";
                if (type.equals("0")) {
                    JSONObject code = backend.area(Refuel.class).openCode(account.getString("login"));
                    appoint = code == null ? "0" : code.getString("id");
                }
                data.put(new JSONObject().put("login", account.getString("login")).put("appoint_id", appoint)
                        .put("is_company", account.getString("is_company"))
                        .put("app", type.equals("0")).put("backstage", type.equals("1")));
            }
            return Backend.ok(data);
        });
    }
}
