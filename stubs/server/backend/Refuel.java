/* Part of the backend stand-in (see Backend): refuel accounts' codes and orders (their vehicles are Manager's cars). */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Refuel implements Backend.Area {
    /**
     * Refuelling codes, each holding the fields app_get_not_used_appoint answers with: id, appoint (QR
     * text), account, state ("unused", "fueled", "paid", "expired", "cancelled"), vehicle (id), vehcile
     * (plate), type and oid_model (oil ids), oid_category_name, oid_model_name, amount (held from the
     * payer's money while the code is open), create_date, end_date, and the chosen station: station_id
     * ("0" none), name ("" none), lat, long, addr (app_appoint_msg sets these). A fuelled code adds
     * order (the order's name), qty, money and order_date.
     */
    public final List<JSONObject> codes = new ArrayList<>();
    private Backend backend;
    private Store store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.store;
        codes.addAll(Backend.rows(Backend.seed("refuel.json").optJSONArray("codes")));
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
            for (JSONObject code : codes(request.param("account"), "paid")) {
                data.put(new JSONObject().put("appoint", code.get("appoint")).put("id", code.get("id"))
                        .put("vehcile", code.get("vehcile")).put("oid_model_name", code.get("oid_model_name"))
                        .put("amount", code.get("money")).put("create_date", code.get("create_date")));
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
        backend.method("app_get_person_detail", request -> {
            store.needUser(request);
            String account = request.param("account");
            List<JSONObject> paid = codes(account, "paid");
            double total = 0;
            for (JSONObject code : paid) {
                total += code.getDouble("money");
            }
            JSONArray recent = (JSONArray) backend.ask("app_get_recent_station_list", request, "latitude", "", "longitude", "");
            return Backend.ok(new JSONObject().put("total_money", total).put("count", paid.size())
                    .put("not_effect_appoint_num", codes(account, "expired").size())
                    .put("recent_station_num", recent.length())
                    .put("recond_num", paid.size()));
        });
        backend.method("app_get_vehcile_list", request -> {
            store.needUser(request);
            return Backend.ok(vehiclesOf(request.param("account")));
        });
        backend.method("app_apply_for_refueling", request -> {
            store.needUser(request);
            JSONObject account = store.accounts.get(request.need("account", "请先绑定加油号"));
            if (account == null) {
                throw Reply.error(400, "未绑定此加油号");
            }
            if (openCode(account.getString("login")) != null) {
                throw Reply.error(400, "您还有未完成的加油码");
            }
            JSONObject vehicle = Backend.find(vehiclesOf(account.getString("login")), "id", request.param("vehicle"));
            if (vehicle == null) {
                throw Reply.error(400, "车辆不存在");
            }
            double amount;
            try {
                amount = Double.parseDouble(request.need("amount", "请输入加油金额"));
            } catch (NumberFormatException e) {
                throw Reply.error(400, "请输入正确的加油金额");
            }
            String type = request.need("type", "油品标号不能为空");
            String model = request.need("oid_model", "油品标号不能为空");
            JSONObject payer = store.payer(account);
            if (payer.getDouble("money") < amount) {
                throw Reply.error(400, "账户余额不足");
            }
            store.addMoney(payer, -amount);
            // The car's own oil keeps its names; another is named from the oil list the app was shown.
            String categoryName = vehicle.getString("oil_categ_name"), modelName = vehicle.getString("oil_model_name");
            JSONObject oils = (JSONObject) backend.ask("app_oil_model", request);
            if (!(type + "/" + model).equals(vehicle.get("oil_categ") + "/" + vehicle.get("oil_model"))) {
                categoryName = name(oils.getJSONArray("oil_categ"), type);
                modelName = name(oils.getJSONArray("model_data"), model);
            }
            String id = String.valueOf(store.nextId());
            long now = System.currentTimeMillis();
            JSONObject code = new JSONObject().put("id", id).put("appoint", String.format("JD47105%05d", Integer.parseInt(id)))
                    .put("account", account.getString("login")).put("state", "unused")
                    .put("vehicle", vehicle.get("id")).put("vehcile", vehicle.getString("plate_number"))
                    .put("type", type).put("oid_model", model).put("oid_category_name", categoryName)
                    .put("oid_model_name", modelName).put("amount", request.param("amount"))
                    .put("create_date", date(now)).put("end_date", date(now + 3 * 24 * 3600 * 1000L))
                    .put("station_id", "0").put("name", "").put("lat", "").put("long", "").put("addr", "");
            codes.add(code);
            return Backend.ok(new JSONObject().put("id", id));
        });
        backend.method("app_cancel_code", request -> {
            store.needUser(request);
            JSONObject code = code(request.need("appoint_id", "加油码不存在"), request.param("account"));
            if (!code.getString("state").equals("unused")) {
                throw Reply.error(400, "加油码已使用或已失效");
            }
            close(code, "cancelled");
            return Backend.ok("取消成功");
        });
        backend.method("app_get_no_effect_appoint_list", request -> {
            store.user(request);
            JSONArray data = new JSONArray();
            for (JSONObject code : codes(request.param("account"), "expired")) {
                data.put(new JSONObject().put("appoint_id", code.get("appoint")).put("id", code.get("id"))
                        .put("vehcile", code.get("vehcile")).put("oid_model_name", code.get("oid_model_name"))
                        .put("amount", code.get("amount")).put("create_date", code.get("create_date")));
            }
            return Backend.ok(data);
        });
        backend.method("app_delete_code", request -> {
            store.needUser(request);
            JSONObject code = code(request.need("appoint_id", "加油码不存在"), request.param("account"));
            if (!code.getString("state").equals("expired")) {
                throw Reply.error(400, "只能删除已失效的加油码");
            }
            codes.remove(code);
            return Backend.ok("删除成功");
        });
        backend.method("app_get_used_appoint_details", request -> {
            store.needUser(request);
            JSONObject code = code(request.need("appoint", "加油码不存在"), request.param("account"));
            if (!code.getString("state").equals("paid")) {
                throw Reply.error(400, "加油码未使用");
            }
            String oil = code.getString("oid_category_name") + code.getString("oid_model_name");
            return Backend.ok(new JSONObject().put("vehcile", code.get("vehcile")).put("oid_model_name", oil)
                    .put("appoint_oid_model", oil).put("create_date", code.get("create_date"))
                    .put("expect_amount", code.get("amount")).put("order", code.get("order"))
                    .put("station_name", code.get("name")).put("order_date", code.get("order_date"))
                    .put("amount", code.get("money")));
        });
        backend.method("app_get_state_by_appoint_id", request -> {
            store.user(request);
            expire();
            JSONObject code = Backend.find(new JSONArray(codes), "id", request.param("appoint_id"));
            String state = code == null ? "" : code.getString("state");
            if (state.equals("unused")) {
                throw Reply.error(400, "订单未生成");
            } else if (state.equals("paid")) {
                throw Reply.error(400, "订单已完成");
            } else if (!state.equals("fueled")) {
                throw Reply.error(400, "加油码已失效");
            }
            return Backend.ok(new JSONObject().put("name", code.get("order")).put("oil_model", code.get("oid_model_name"))
                    .put("oil_categ", code.get("oid_category_name")).put("qty", code.get("qty"))
                    .put("money", code.get("money")));
        });
        backend.method("app_make_order_done", request -> {
            store.needUser(request);
            JSONObject code = openCode(request.param("account"));
            if (code == null || !code.getString("state").equals("fueled") || !code.getString("order").equals(request.param("name"))) {
                throw Reply.error(400, "订单不存在");
            }
            // The amount was held at the application; the order may cost more than it.
            double rest = code.getDouble("amount") - code.getDouble("money");
            JSONObject payer = store.payer(store.accounts.get(code.getString("account")));
            if (payer.getDouble("money") + rest < 0) {
                throw Reply.error(400, "账户余额不足");
            }
            store.addMoney(payer, rest);
            code.put("state", "paid");
            return Backend.ok("支付成功");
        });
        // The station's side: it scans the code and fuels (the other party's act, for tests and tries).
        backend.path("/station/fuel", request -> Backend.ok(fuel(request.need("appoint", "加油码无效"),
                Double.parseDouble(request.need("qty", "缺少加油量")), Double.parseDouble(request.need("money", "缺少金额")))));
    }

    /** The station fuels the unused code with the QR text appoint; the app's poll then sees the order. Returns the order's name. */
    public String fuel(String appoint, double qty, double money) throws Reply, JSONException {
        synchronized (backend) {
            expire();
            for (JSONObject code : codes) {
                if (code.getString("appoint").equals(appoint) && code.getString("state").equals("unused")) {
                    String now = date(System.currentTimeMillis());
                    String order = "JY" + now.substring(0, 10).replace("-", "") + code.getString("id");
                    code.put("state", "fueled").put("order", order).put("qty", qty)
                            .put("money", String.format(Locale.US, "%.2f", money)).put("order_date", now);
                    return order;
                }
            }
            throw Reply.error(400, "加油码无效");
        }
    }

    /** The refuel account's vehicles, the rows of app_get_vehcile_list: the fleet cars of the account that pays for it. */
    private JSONArray vehiclesOf(String account) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject refuel = store.accounts.get(account);
        List<JSONObject> cars = refuel == null ? new ArrayList<>() : backend.area(Manager.class).cars(store.payer(refuel).getString("login"));
        for (JSONObject car : cars) {
            String categ = car.optString("oid_category_name"), model = car.optString("oid_model_name");
            rows.put(new JSONObject().put("id", car.getInt("id")).put("plate_number", car.getString("vehcile"))
                    .put("oil_categ", car.getInt("oil_categ")).put("oil_categ_name", categ.isEmpty() ? false : categ)
                    .put("oil_model", car.getInt("oil_model")).put("oil_model_name", model.isEmpty() ? false : model)
                    .put("limit", (int) car.getDouble("limit")));
        }
        return rows;
    }

    /** The account's code that is not finished yet (unused, or fueled and not paid), or null. */
    public JSONObject openCode(String account) throws JSONException {
        expire();
        for (JSONObject code : codes) {
            String state = code.getString("state");
            if (code.getString("account").equals(account) && (state.equals("unused") || state.equals("fueled"))) {
                return code;
            }
        }
        return null;
    }

    private List<JSONObject> codes(String account, String state) throws JSONException {
        expire();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject code : codes) {
            if (code.getString("account").equals(account) && code.getString("state").equals(state)) {
                list.add(code);
            }
        }
        return list;
    }

    private JSONObject code(String id, String account) throws Reply, JSONException {
        expire();
        for (JSONObject code : codes) {
            if (code.getString("id").equals(id) && code.getString("account").equals(account)) {
                return code;
            }
        }
        throw Reply.error(400, "加油码不存在");
    }

    /** Unused codes past their end date expire; their held amount goes back to the payer. */
    private void expire() throws JSONException {
        String now = date(System.currentTimeMillis());
        for (JSONObject code : codes) {
            if (code.getString("state").equals("unused") && code.getString("end_date").compareTo(now) < 0) {
                close(code, "expired");
            }
        }
    }

    private void close(JSONObject code, String state) throws JSONException {
        code.put("state", state);
        store.addMoney(store.payer(store.accounts.get(code.getString("account"))), code.getDouble("amount"));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** The name of the row with the id in a list of {id, name}, or "". */
    private static String name(JSONArray rows, String id) throws JSONException {
        JSONObject row = Backend.find(rows, "id", id);
        return row == null ? "" : row.getString("name");
    }
}
