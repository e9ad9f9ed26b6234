/* Part of the backend stand-in (see Backend): the home page's banner and road notices, activities, images. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home implements Backend.Area {
    /** The banner, road notices and activities (with their "partakers" uids); tests may change them. */
    public final JSONObject seed = Backend.seed("home.json");

    private JSONObject activity(String id) throws Exception {
        JSONObject activity = Backend.find(seed.getJSONArray("activities"), "activity_id", id);
        if (activity == null) {
            throw Reply.error(400, "活动不存在");
        }
        return activity;
    }

    @Override
    public void register(Backend backend) {
        backend.path("/img/", request -> new Request.Bytes(
                Backend.resource("img/" + request.path.substring("/img/".length())), "image/png"));
        backend.method("app_carousel_figure", request -> {
            backend.store.user(request);
            return Backend.ok(seed.getJSONArray("carousel"));
        });
        backend.method("app_get_road_msg", request -> {
            backend.store.user(request);
            return Backend.ok(seed.getJSONArray("road"));
        });
        backend.method("app_activity_sign_up", request -> {
            JSONObject user = backend.store.needUser(request);
            JSONObject activity = activity(request.need("activity_id", "活动不存在"));
            request.need("name", "请输入姓名");
            request.need("phone", "请输入手机号");
            JSONArray partakers = activity.getJSONArray("partakers");
            if (Backend.indexOf(partakers, user.getString("uid")) >= 0) {
                throw Reply.error(400, "您已报名");
            }
            partakers.put(user.getString("uid"));
            return Backend.ok("报名成功");
        });
        backend.method("app_activity_msg", request -> {
            backend.store.user(request);
            JSONObject a = activity(request.param("activity_id"));
            return Backend.ok(new JSONObject().put("activity_id", a.getInt("activity_id"))
                    .put("activity_details", a.getString("activity_details")).put("title", a.getString("title"))
                    .put("activity_photo", a.getString("activity_photo")).put("activity_date", a.getString("activity_date"))
                    .put("activity_address", a.getString("activity_address")));
        });
        backend.method("app_activity_list", request -> {
            backend.store.user(request);
            JSONArray list = new JSONArray();
            JSONArray activities = seed.getJSONArray("activities");
            for (int i = 0; i < activities.length(); i++) {
                JSONObject a = activities.getJSONObject(i);
                list.put(new JSONObject().put("activity_id", a.getInt("activity_id"))
                        .put("activity_photo", a.getString("activity_photo"))
                        .put("partake_total", a.getJSONArray("partakers").length()).put("title", a.getString("title")));
            }
            return Backend.ok(list);
        });
    }
}
