/* Part of the backend stand-in (see Backend): the home page's banner and road notices, activities, images. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home implements Backend.Area {
    private final JSONObject seed = Backend.seed("home.json");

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
