/* Part of the backend stand-in (see Backend): refuel accounts' codes and orders. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Refuel implements Backend.Area {
    /** Refuelling codes: id, appoint (QR text), account, state ("unused", "fueled", "paid", "expired", "cancelled"), ... */
    public final List<JSONObject> codes = new ArrayList<>();
    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.method("app_get_not_used_appoint", request -> {
            store.user(request);
            JSONObject code = openCode(request.param("account"));
            if (code == null || !code.getString("state").equals("unused")) {
                return Backend.ok(new JSONObject().put("id", ""));
            }
            return Backend.ok(new JSONObject(code.toString()));
        });
        backend.method("app_get_used_appoint_list", request -> {
            store.user(request);
            JSONArray data = new JSONArray();
            for (JSONObject code : codes) {
                if (code.getString("account").equals(request.param("account")) && code.getString("state").equals("paid")) {
                    data.put(new JSONObject().put("appoint", code.get("appoint")).put("id", code.get("id"))
                            .put("vehcile", code.get("vehcile")).put("oid_model_name", code.get("oid_model_name"))
                            .put("amount", code.get("amount")).put("create_date", code.get("create_date")));
                }
            }
            return Backend.ok(data);
        });
        backend.method("app_get_unpaid_order", request -> {
            store.user(request);
            JSONObject code = openCode(request.param("account"));
            if (code == null || !code.getString("state").equals("fueled")) {
                return Backend.ok(new JSONObject());
            }
            return Backend.ok(new JSONObject().put("appoint_id", code.getString("id")));
        });
    }

    /** The account's code that is not finished yet (unused, or fueled and not paid), or null. */
    public JSONObject openCode(String account) throws JSONException {
        for (JSONObject code : codes) {
            String state = code.getString("state");
            if (code.getString("account").equals(account) && (state.equals("unused") || state.equals("fueled"))) {
                return code;
            }
        }
        return null;
    }
}
