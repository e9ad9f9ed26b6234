/* Part of the backend stand-in (see Backend): stations, their prices and the recent stations. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Stations implements Backend.Area {
    /** Without a route or a region, the list holds the stations within this many metres of the point. */
    private static final double AROUND = 50000;
    /** The keys of a row that the station list and the recent list name differently. */
    private static final String[] LIST = {"latitude", "longitude", "name", "price_unit", "oil_categ_name"};
    private static final String[] RECENT = {"lat", "long", "station_name", "price", "oid_category_name"};
    /** Oil categories and models, companies, and stations (with their prices per model and regions). */
    private final JSONObject seed = Backend.seed("stations.json");
    /** Station ids per refuel account, the latest first. */
    private final Map<String, List<Integer>> recent = new HashMap<>();
    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        JSONObject seeded = seed.optJSONObject("recent");
        for (Iterator<String> it = seeded.keys(); it.hasNext(); ) {
            String account = it.next();
            for (int i = seeded.optJSONArray(account).length() - 1; i >= 0; i--) {
                visited(account, seeded.optJSONArray(account).optInt(i));
            }
        }
        backend.method("app_oil_model", request -> {
            store.user(request);
            return Backend.ok(new JSONObject().put("oil_categ", seed.getJSONArray("oil_categ"))
                    .put("model_data", seed.getJSONArray("model_data")));
        });
        backend.method("app_gas_type", request -> {
            store.user(request);
            return Backend.ok(seed.getJSONArray("companies"));
        });
        backend.method("app_get_station_list", request -> {
            store.user(request);
            String model = request.param("oid_model"), company = request.param("company");
            String name = request.param("name"), state = request.param("state_id");
            boolean line = "1".equals(request.param("is_line"));
            List<JSONObject> rows = new ArrayList<>();
            JSONArray stations = seed.getJSONArray("stations");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject s = stations.getJSONObject(i);
                double distance = distance(s, request.param("latitude"), request.param("longitude"));
                if (price(s, model) == null || name != null && !s.getString("name").contains(name)
                        || company != null && !company.equals("0") && !company.equals(s.getString("company"))
                        || !in(s, "state", state) || !in(s, "city", request.param("city_id")) || !in(s, "area", request.param("area_id"))
                        || (line ? !inBox(s, request) : (state == null || state.isEmpty()) && distance > AROUND)) {
                    continue;
                }
                rows.add(row(s, model, distance, LIST));
            }
            Comparator<JSONObject> byPrice = Comparator.comparingDouble(r -> r.optDouble("price_unit"));
            Comparator<JSONObject> byDistance = Comparator.comparingDouble(r -> r.optDouble("distance"));
            if ("0".equals(request.param("order"))) {
                rows.sort(byPrice.thenComparing(byDistance));
            } else if ("1".equals(request.param("order"))) {
                rows.sort(byDistance);
            } else {
                // Composite: the sum of the places by price and by distance, the nearer first on a tie.
                List<JSONObject> cheap = new ArrayList<>(rows), near = new ArrayList<>(rows);
                cheap.sort(byPrice);
                near.sort(byDistance);
                rows.sort(Comparator.comparingInt((JSONObject r) -> cheap.indexOf(r) + near.indexOf(r)).thenComparing(byDistance));
            }
            return Backend.ok(new JSONArray(rows));
        });
        backend.method("app_get_recent_station_list", request -> {
            store.user(request);
            String account = request.need("account", "请先绑定加油账号");
            JSONArray data = new JSONArray();
            for (int id : recent.getOrDefault(account, Collections.emptyList())) {
                JSONObject s = station(String.valueOf(id));
                data.put(row(s, "0", distance(s, request.param("latitude"), request.param("longitude")), RECENT));
            }
            return Backend.ok(data);
        });
        backend.method("app_get_station_detail", request -> {
            store.user(request);
            JSONObject s = station(request.param("station"));
            if (s == null) {
                throw Reply.error(400, "加油站不存在");
            }
            double prefer = s.getDouble("prefer");
            JSONArray prices = new JSONArray();
            JSONArray list = s.getJSONArray("prices");
            for (int i = 0; i < list.length(); i++) {
                double price = list.getJSONObject(i).getDouble("price");
                JSONObject model = model(list.getJSONObject(i).getInt("model"));
                prices.put(new JSONObject().put("exp", price).put("cheap", Math.round((price - prefer) * 100) / 100.0)
                        .put("update_time", s.getString("update_time")).put("type", category(model) + model.getString("name")));
            }
            return Backend.ok(new JSONObject().put("address", s.getString("address")).put("name", s.getString("name"))
                    .put("prefer", prefer == 0 ? "" : "每升优惠" + s.getString("prefer") + "元").put("data", prices));
        });
        backend.method("app_appoint_msg", request -> {
            store.user(request);
            String account = request.need("account", "请先绑定加油账号");
            JSONObject s = station(request.param("station_id"));
            if (s == null) {
                throw Reply.error(400, "加油站不存在");
            }
            JSONObject code = backend.area(Refuel.class).openCode(account);
            if (code == null || !code.getString("state").equals("unused") || !code.getString("id").equals(request.param("appoint_id"))) {
                throw Reply.error(400, "加油码不存在或已失效");
            }
            code.put("station_id", s.getInt("station_id")).put("name", s.getString("name"))
                    .put("lat", s.getString("latitude")).put("long", s.getString("longitude")).put("addr", s.getString("address"));
            visited(account, s.getInt("station_id"));
            return Backend.ok("预约成功");
        });
    }

    /** Makes the station the account's latest (a code was attached to it, or the account refuelled there). */
    public void visited(String account, int stationId) {
        List<Integer> ids = recent.computeIfAbsent(account, k -> new ArrayList<>());
        ids.remove(Integer.valueOf(stationId));
        ids.add(0, stationId);
    }

    /** The station with the id, or null. */
    public JSONObject station(String id) throws JSONException {
        return Backend.find(seed.getJSONArray("stations"), "station_id", id);
    }

    /** A row of a station list, with its price of the model ("0": its first oil), keys as named in LIST or RECENT. */
    private JSONObject row(JSONObject s, String model, double distance, String[] keys) throws JSONException {
        JSONObject price = price(s, model);
        JSONObject oil = model(price.getInt("model"));
        return new JSONObject().put(keys[0], s.getString("latitude")).put(keys[1], s.getString("longitude"))
                .put(keys[2], s.getString("name")).put("head_img", s.getString("head_img")).put("address", s.getString("address"))
                .put("prefer", s.getString("prefer")).put("distance", String.valueOf(Math.round(distance)))
                .put(keys[3], price.getDouble("price")).put(keys[4], category(oil)).put("oil_model_name", oil.getString("name"))
                .put("station_id", s.getInt("station_id"));
    }

    /** The station's price entry of the model id ("0" or none: its first), or null when it sells no such oil. */
    private static JSONObject price(JSONObject s, String model) throws JSONException {
        JSONArray prices = s.getJSONArray("prices");
        for (int i = 0; i < prices.length(); i++) {
            if (model == null || model.equals("0") || prices.getJSONObject(i).getString("model").equals(model)) {
                return prices.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject model(int id) throws JSONException {
        return Backend.find(seed.getJSONArray("model_data"), "id", id);
    }

    private String category(JSONObject model) throws JSONException {
        JSONObject category = Backend.find(seed.getJSONArray("oil_categ"), "id", model.getJSONArray("category_id").get(0));
        return category == null ? "" : category.getString("name");
    }

    private static boolean in(JSONObject s, String key, String wanted) throws JSONException {
        return wanted == null || wanted.isEmpty() || s.getString(key).equals(wanted);
    }

    /** Whether the station lies in the box between the two corners sent with a route search. */
    private static boolean inBox(JSONObject s, Request request) throws JSONException {
        try {
            double top = Double.parseDouble(request.param("lt_latitude")), left = Double.parseDouble(request.param("lt_longitude"));
            double bottom = Double.parseDouble(request.param("rb_latitude")), right = Double.parseDouble(request.param("rb_longitude"));
            double lat = s.getDouble("latitude"), lng = s.getDouble("longitude");
            return lat <= Math.max(top, bottom) && lat >= Math.min(top, bottom) && lng >= Math.min(left, right) && lng <= Math.max(left, right);
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }

    /** Metres from the point to the station over the earth's surface; 0 without a point. */
    private static double distance(JSONObject s, String latitude, String longitude) throws JSONException {
        if (latitude == null || latitude.isEmpty() || longitude == null || longitude.isEmpty()) {
            return 0;
        }
        double lat1 = Math.toRadians(Double.parseDouble(latitude)), lat2 = Math.toRadians(s.getDouble("latitude"));
        double dLng = Math.toRadians(s.getDouble("longitude") - Double.parseDouble(longitude));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
    }
}
