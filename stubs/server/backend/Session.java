/* Part of the backend stand-in (see Backend): log in, the anonymous profile, account bindings. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session implements Backend.Area {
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
            if (!user.getString("password").equals(request.need("password", "请输入密码"))) {
                throw Reply.error(400, "密码错误");
            }
            user.put("token", Store.newToken());
            return new JSONObject().put("code", 200).put("uid", user.getString("uid"))
                    .put("user_portrait", user.getString("user_portrait")).put("phone", user.getString("phone"))
                    .put("address", user.getString("address")).put("user_name", user.getString("user_name"))
                    .put("not_login", "false").put("token", user.getString("token"));
        });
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
            for (int i = 0; i < logins.length(); i++) {
                if (logins.getString(i).equals(request.param("account"))) {
                    logins.remove(i);
                    return Backend.ok("解除绑定成功");
                }
            }
            throw Reply.error(400, "未绑定此加油号");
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
