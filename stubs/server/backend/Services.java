/* Part of the backend stand-in (see Backend): vehicles, inspection bookings, insurance, traffic violations, vehicle types. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class Services implements Backend.Area {
    private final JSONObject seed = Backend.seed("services.json");
    /** Inspection bookings: uid, cid, number (the site's queue number), order_number, state ("待检测", "已完成"), the form. */
    public final List<JSONObject> appointments = new ArrayList<>();
    /** Insurance applications and truck bookings, as sent, with the uid. */
    public final List<JSONObject> insurances = new ArrayList<>(), trucks = new ArrayList<>();
    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        try {
            for (JSONObject booking : Backend.rows(seed.getJSONArray("appointments"))) {
                book(booking);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        backend.method("app_vehicle_type", request -> {
            store.user(request);
            return Backend.ok(seed.getJSONArray("vehicle_types"));
        });
        backend.method("app_appointment_list", request -> {
            store.user(request);
            JSONArray data = new JSONArray();
            JSONArray sites = seed.getJSONArray("sites");
            for (int i = 0; i < sites.length(); i++) {
                JSONObject site = sites.getJSONObject(i);
                data.put(new JSONObject().put("cid", site.get("cid")).put("title", site.get("title"))
                        .put("address", site.get("address")).put("phone", site.get("phone")));
            }
            return Backend.ok(data);
        });
        backend.method("app_appointment_msg", request -> {
            store.user(request);
            JSONObject site = site(request.param("cid"));
            return Backend.ok(new JSONObject().put("photo", site.get("photo")).put("ability", site.get("ability"))
                    .put("detail", site.get("detail")));
        });
        backend.method("app_appointment_situation", request -> {
            store.user(request);
            String cid = site(request.param("cid")).getString("cid");
            int all = 0, now = 0;
            for (JSONObject a : appointments) {
                if (a.getString("cid").equals(cid)) {
                    all++;
                    now += a.getString("state").equals("待检测") ? 1 : 0;
                }
            }
            return Backend.ok(new JSONObject().put("nowpersonnum", String.valueOf(now)).put("allpersonnum", String.valueOf(all)));
        });
        backend.method("app_add_appointment", request -> {
            JSONObject user = store.needUser(request);
            JSONObject site = site(request.param("cid"));
            JSONObject booking = new JSONObject().put("uid", user.getString("uid")).put("cid", site.getString("cid"))
                    .put("plate_number", request.need("plate_number", "请输入车牌号"))
                    .put("name", request.need("name", "请输入车主姓名"))
                    .put("phone", request.need("phone", "请输入手机号"))
                    .put("identification_number", request.need("identification_number", "请输入车辆识别代号"))
                    .put("cartype", type(request.param("cartype")).getString("id"))
                    .put("state", "待检测");
            LocalDate date;
            try {
                String[] ymd = request.need("date", "请选择预约日期").split("-");
                date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            } catch (RuntimeException e) {
                throw Reply.error(400, "请选择预约日期");
            }
            if (date.isBefore(LocalDate.now())) {
                throw Reply.error(400, "预约日期不能早于今天");
            }
            booking.put("date", date.toString());
            for (JSONObject a : appointments) {
                if (a.getString("plate_number").equalsIgnoreCase(booking.getString("plate_number"))
                        && a.getString("state").equals("待检测")) {
                    throw Reply.error(400, "该车辆已有未完成的预约");
                }
            }
            book(booking);
            return Backend.ok("预约成功");
        });
        backend.method("app_my_appointment", request -> {
            JSONObject user = store.needUser(request);
            JSONArray data = new JSONArray();
            for (JSONObject a : appointments) {
                if (!a.getString("uid").equals(user.getString("uid"))) {
                    continue;
                }
                JSONObject site = site(a.getString("cid"));
                int front = 0;
                for (JSONObject b : appointments) {
                    if (b.getString("cid").equals(a.getString("cid")) && b.getString("date").equals(a.getString("date"))
                            && b.getString("state").equals("待检测") && b.getInt("number") < a.getInt("number")) {
                        front++;
                    }
                }
                int wait = a.getString("state").equals("待检测") ? front * site.getInt("minutes") : 0;
                data.put(new JSONObject().put("order_number", a.get("order_number"))
                        .put("appointment_name", site.get("title")).put("reservation_number", a.getString("number"))
                        .put("front_number", String.valueOf(front)).put("estimated_time", wait + "分钟")
                        .put("date", a.getString("date") + " " + LocalTime.parse(site.getString("open")).plusMinutes(wait))
                        .put("state", a.get("state")));
            }
            return Backend.ok(data);
        });
        backend.method("app_auto_insurance", request -> {
            JSONObject user = store.needUser(request);
            // The third-party cover may be left unchosen ("").
            JSONObject form = new JSONObject().put("uid", user.getString("uid"))
                    .put("liability_insurance", String.valueOf(request.params.getOrDefault("liability_insurance", "")));
            for (String key : new String[]{"name", "phone", "plate_number", "identification_number",
                    "strong", "damage", "driver_seat", "passenger_seat", "glass", "vehicle_ignition", "scratch", "non_deductible"}) {
                form.put(key, request.need(key, "投保信息不完整"));
            }
            if (!form.getString("phone").matches("1\\d{10}")) {
                throw Reply.error(400, "手机号格式错误");
            }
            for (JSONObject i : insurances) {
                if (i.getString("plate_number").equalsIgnoreCase(form.getString("plate_number"))) {
                    throw Reply.error(400, "该车辆已提交投保申请，请等待客服联系");
                }
            }
            insurances.add(form);
            return Backend.ok("上传成功");
        });
        backend.method("app_truck_appointment", request -> {
            JSONObject user = store.needUser(request);
            JSONObject form = new JSONObject().put("uid", user.getString("uid"))
                    .put("name", request.need("name", "请输入姓名")).put("phone", request.need("phone", "请输入手机号"));
            for (JSONObject t : trucks) {
                if (t.getString("phone").equals(form.getString("phone"))) {
                    throw Reply.error(400, "该手机号已预约，请等待工作人员联系");
                }
            }
            trucks.add(form);
            return Backend.ok("预约成功");
        });
        // The violation service (Constants.juHeUrl) has its own envelope: resultcode, reason, result.
        backend.path("/wz/query", request -> {
            String plate = String.valueOf(request.param("hphm")), classno = String.valueOf(request.param("classno"));
            JSONArray records = seed.getJSONArray("violations");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (record.getString("hphm").equalsIgnoreCase(plate) && classno.length() >= 6
                        && record.getString("classno").toUpperCase().endsWith(classno.toUpperCase())) {
                    return new JSONObject().put("resultcode", "200").put("reason", "查询成功")
                            .put("result", new JSONObject().put("city", request.param("city")).put("hphm", plate)
                                    .put("lists", record.getJSONArray("lists")));
                }
            }
            return new JSONObject().put("resultcode", "203").put("reason", "车辆信息有误").put("result", JSONObject.NULL);
        });
    }

    private void book(JSONObject booking) throws Exception {
        int number = 1;
        for (JSONObject a : appointments) {
            number += a.getString("cid").equals(booking.getString("cid")) ? 1 : 0;
        }
        appointments.add(booking.put("number", number).put("order_number", "CJ" + store.nextId()));
    }

    private JSONObject site(String cid) throws Exception {
        JSONObject site = Backend.find(seed.getJSONArray("sites"), "cid", cid);
        if (site == null) {
            throw Reply.error(400, "车检中心不存在");
        }
        return site;
    }

    private JSONObject type(String id) throws Exception {
        JSONObject type = Backend.find(seed.getJSONArray("vehicle_types"), "id", id);
        if (type == null) {
            throw Reply.error(400, "请选择车辆类型");
        }
        return type;
    }
}
