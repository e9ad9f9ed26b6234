/* Part of the backend stand-in (see Backend): the user's own vehicles. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Vehicles implements Backend.Area {
    /** vehicle_id, uid, plate_number, type_id, identification_number. */
    public final List<JSONObject> vehicles = new ArrayList<>();

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        vehicles.addAll(Backend.rows(Backend.seed("vehicles.json").optJSONArray("vehicles")));
        backend.method("app_get_vehicle", request -> {
            JSONObject user = store.needUser(request);
            JSONArray data = new JSONArray();
            for (JSONObject vehicle : of(user)) {
                data.put(new JSONObject().put("vehicle_id", vehicle.getString("vehicle_id"))
                        .put("plate_number", vehicle.getString("plate_number"))
                        .put("vehicle_type", vehicle.getString("type_id"))
                        .put("identification_number", vehicle.getString("identification_number")));
            }
            return Backend.ok(data);
        });
        backend.method("app_add_vehicle", request -> {
            JSONObject user = store.needUser(request);
            String type = request.need("type_id", "请选择车辆类型");
            String plate = request.need("plate_number", "请输入车牌号").toUpperCase();
            String identification = request.need("identification_number", "请输入车辆识别代号");
            for (JSONObject vehicle : of(user)) {
                if (vehicle.getString("plate_number").equals(plate)) {
                    throw Reply.error(400, "该车辆已添加");
                }
            }
            JSONObject vehicle = new JSONObject().put("vehicle_id", String.valueOf(store.nextId()))
                    .put("uid", user.getString("uid")).put("plate_number", plate).put("type_id", type)
                    .put("identification_number", identification);
            vehicles.add(vehicle);
            return Backend.ok(new JSONObject().put("vehicle_id", vehicle.getString("vehicle_id")));
        });
        backend.method("app_del_vehicle", request -> {
            JSONObject user = store.needUser(request);
            String id = request.need("vehicle_id", "车辆不存在");
            for (JSONObject vehicle : of(user)) {
                if (vehicle.getString("vehicle_id").equals(id)) {
                    vehicles.remove(vehicle);
                    return Backend.ok("删除成功");
                }
            }
            throw Reply.error(400, "车辆不存在");
        });
    }

    /** The user's vehicles, in the order they were added. */
    public List<JSONObject> of(JSONObject user) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject vehicle : vehicles) {
            if (vehicle.optString("uid").equals(user.optString("uid"))) {
                own.add(vehicle);
            }
        }
        return own;
    }
}
