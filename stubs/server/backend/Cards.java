/* Part of the backend stand-in (see Backend): road cards, their bills and pass records, the card application. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Cards implements Backend.Area {
    private Store store;
    private final JSONObject seed = Backend.seed("cards.json");
    /**
     * Road-card applications by card_id: the uid, order_number, what each step sent ("vehicle",
     * "personal", "bank_card") and "paid" (the first payment is the bank's: stays false here).
     */
    public final Map<String, JSONObject> applications = new LinkedHashMap<>();
    /** Issued road cards by card_number: plate_number, vehicle_information, uid ("" unbound), passes. */
    public final Map<String, JSONObject> cards = new LinkedHashMap<>();
    /** The last verification code sent (the text message's content), by uid + " " + card_number. */
    public final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    @Override
    public void register(Backend backend) {
        store = backend.store;
        for (JSONObject card : Backend.rows(seed.optJSONArray("cards"))) {
            cards.put(card.optString("card_number"), card);
        }
        backend.method("app_user_lutong_list", request -> {
            JSONObject user = store.needUser(request);
            JSONArray data = new JSONArray();
            for (JSONObject card : cards.values()) {
                if (card.getString("uid").equals(user.getString("uid"))) {
                    JSONArray passes = card.getJSONArray("passes");
                    data.put(new JSONObject().put("card_number", card.getString("card_number"))
                            .put("vehicle_information", card.getString("vehicle_information"))
                            .put("pass_times", String.valueOf(passes.length()))
                            .put("spending_amount", sum(passes)));
                }
            }
            return Backend.ok(data);
        });
        backend.method("app_historical_pass_recording", request -> {
            JSONArray data = new JSONArray();
            for (JSONObject pass : passes(request)) {
                data.put(row(pass));
            }
            return Backend.ok(data);
        });
        backend.method("app_historical_bill_list", request -> {
            // One bill per month, the newest first; pass_date is "<month>月<year>年".
            Map<String, JSONArray> months = new LinkedHashMap<>();
            for (JSONObject pass : passes(request)) {
                String day = pass.getString("consumptiondate");
                months.computeIfAbsent(Integer.parseInt(day.substring(5, 7)) + "月" + day.substring(0, 4) + "年",
                        k -> new JSONArray()).put(pass);
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, JSONArray> month : months.entrySet()) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < month.getValue().length(); i++) {
                    ids.add(month.getValue().getJSONObject(i).getString("id"));
                }
                data.put(new JSONObject().put("pass_date", month.getKey())
                        .put("pass_times", String.valueOf(ids.size()))
                        .put("spending_amount", sum(month.getValue()))
                        .put("pass_ids", String.join(",", ids)));
            }
            return Backend.ok(data);
        });
        backend.method("app_historical_bill_msg", request -> {
            JSONObject user = store.needUser(request);
            // The app encodes the ids itself before the URL is encoded: decode that layer too.
            List<String> ids = Arrays.asList(URLDecoder.decode(request.need("pass_ids", "缺少通行记录"), "UTF-8")
                    .split(","));
            JSONArray data = new JSONArray();
            for (JSONObject card : cards.values()) {
                JSONArray passes = card.getJSONArray("passes");
                for (int i = 0; card.getString("uid").equals(user.getString("uid")) && i < passes.length(); i++) {
                    if (ids.contains(passes.getJSONObject(i).getString("id"))) {
                        data.put(row(passes.getJSONObject(i)));
                    }
                }
            }
            return Backend.ok(data);
        });
        backend.method("app_chek_binding_card", request -> {
            JSONObject card = cards.get(request.need("card_number", "请输入卡号"));
            if (card == null || !card.getString("plate_number").equalsIgnoreCase(request.need("plate_number", "请输入车牌号"))) {
                throw Reply.error(400, "鲁通卡与车牌不匹配或鲁通卡不存在");
            }
            return Backend.ok("验证成功");
        });
        backend.method("app_chek_card", request -> {
            JSONObject user = store.needUser(request);
            String phone = request.need("phone", "请输入手机号");
            String number = request.need("card_number", "卡号不存在");
            JSONObject card = cards.get(number);
            JSONObject application = applications.get(number);
            if (card != null && !card.getString("uid").isEmpty() && !card.getString("uid").equals(user.getString("uid"))) {
                throw Reply.error(400, "该卡已被绑定");
            }
            if (card == null && (application == null || !application.getString("uid").equals(user.getString("uid")))) {
                throw Reply.error(400, "卡号不存在");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(user.getString("uid") + " " + number, code);
            if (application != null) {
                application.put("phone", phone);
            }
            return Backend.ok(new JSONObject().put("verificationCode", code));
        });
        backend.method("app_binding_card", request -> {
            JSONObject user = store.needUser(request);
            String number = request.need("card_number", "请输入卡号");
            JSONObject card = cards.get(number);
            if (card == null) {
                throw Reply.error(400, "卡号不存在");
            }
            if (card.getString("uid").equals(user.getString("uid"))) {
                throw Reply.error(400, "该卡已绑定");
            }
            if (!card.getString("uid").isEmpty()) {
                throw Reply.error(400, "该卡已被绑定");
            }
            if (codes.remove(user.getString("uid") + " " + number) == null) {
                throw Reply.error(400, "请先获取验证码");
            }
            card.put("uid", user.getString("uid"));
            return Backend.ok("绑定成功");
        });
        backend.method("app_plate_color", request -> {
            store.needUser(request);
            return Backend.ok(seed.getJSONArray("plate_colors"));
        });
        backend.method("app_get_collection_place", request -> {
            store.needUser(request);
            return Backend.ok(seed.getJSONArray("collection_places"));
        });
        backend.method("app_get_bank", request -> {
            store.needUser(request);
            return Backend.ok(seed.getJSONArray("banks"));
        });
        backend.method("app_get_bank_card_type", request -> {
            store.needUser(request);
            return Backend.ok(seed.getJSONArray("bank_card_types"));
        });
        backend.method("app_upload_vehicle", request -> {
            JSONObject user = store.needUser(request);
            String type = request.need("type_id", "请选择车辆类型");
            if (type.equals("0")) {
                throw Reply.error(400, "请选择车辆类型");
            }
            String plate = request.need("plate_number", "请输入车牌号").toUpperCase();
            JSONObject vehicle = new JSONObject().put("plate_number", plate).put("type_id", type)
                    .put("plate_color", request.need("plate_color", "请选择车牌颜色"))
                    .put("identification_number", request.need("identification_number", "请输入车辆识别代号"))
                    .put("validity_period", request.need("validity_period", "请选择有效期"))
                    .put("driving_front", request.need("driving_front", "请上传行驶证正面照片"))
                    .put("driving_opposite", request.need("driving_opposite", "请上传行驶证反面照片"));
            for (JSONObject card : cards.values()) {
                if (card.getString("plate_number").equals(plate)) {
                    throw Reply.error(300, "该车辆已办理鲁通卡");
                }
            }
            for (JSONObject application : applications.values()) {
                if (application.getJSONObject("vehicle").getString("plate_number").equals(plate)) {
                    throw Reply.error(300, "该车辆已提交申请");
                }
            }
            String cardId = String.valueOf(store.nextId());
            JSONObject application = new JSONObject().put("card_id", cardId).put("uid", user.getString("uid"))
                    .put("order_number", "LT" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + cardId)
                    .put("vehicle", vehicle).put("paid", false).put("date", LocalDate.now().toString());
            applications.put(cardId, application);
            return Backend.ok(new JSONObject().put("card_id", cardId).put("order_number", application.getString("order_number")));
        });
        backend.method("app_my_news", request -> {
            JSONObject user = store.needUser(request);
            JSONArray news = new JSONArray();
            for (JSONObject application : applications.values()) {
                if (!application.getString("uid").equals(user.getString("uid"))) {
                    continue;
                }
                JSONObject personal = application.optJSONObject("personal");
                JSONObject card = application.optJSONObject("bank_card");
                boolean complete = personal != null && card != null;
                JSONObject place = personal == null ? null
                        : Backend.find(seed.getJSONArray("collection_places"), "place_id", personal.getString("place_id"));
                // The card can be collected a week after the application.
                news.put(new JSONObject().put("type", 1).put("title", complete ? "鲁通卡申请已提交" : "鲁通卡申请待完善")
                        .put("order_number", application.getString("order_number"))
                        .put("plate_number", application.getJSONObject("vehicle").getString("plate_number"))
                        .put("name", personal == null ? "" : personal.getString("name"))
                        .put("bank_card_number", card == null ? "" : card.getString("card_num"))
                        .put("collection_time", complete ? LocalDate.parse(application.getString("date")).plusDays(7).toString() : "")
                        .put("collection_place", place == null ? "" : place.getString("name")));
            }
            return Backend.ok(news);
        });
        backend.method("app_upload_personal_msg", request -> {
            JSONObject personal = new JSONObject().put("name", request.need("name", "请输入姓名"))
                    .put("id_number", request.need("id_number", "请输入身份证号"))
                    .put("phone", request.need("phone", "请输入手机号"))
                    .put("address", request.need("address", "请输入联系地址"))
                    .put("place_id", request.need("place_id", "请选择领卡网点"));
            application(request).put("personal", personal);
            return Backend.ok("保存成功");
        });
        backend.method("app_upload_bank_card", request -> {
            String type = request.need("card_type", "请选择卡类型");
            String bankId = request.need("bank_id", "请选择银行");
            if (bankId.equals("0")) {
                throw Reply.error(400, "请选择银行");
            }
            JSONObject card = new JSONObject().put("bank_id", bankId)
                    .put("card_type", type)
                    .put("card_num", request.need("card_num", "请输入银行卡号"))
                    .put("phone", request.need("phone", "请输入银行预留手机号"));
            if (type.equals("1")) {
                card.put("expiry_month", request.need("expiry_month", "请输入有效期"))
                        .put("expiry_year", request.need("expiry_year", "请输入有效期"))
                        .put("security_code", request.need("security_code", "请输入安全码"));
            } else {
                card.put("name", request.need("name", "请输入持卡人姓名"));
            }
            application(request).put("bank_card", card);
            return Backend.ok("保存成功");
        });
    }

    /** The user's application named by the request's card_id (made by app_upload_vehicle); others get 400. */
    private JSONObject application(Request request) throws Exception {
        JSONObject user = store.needUser(request);
        String cardId = request.need("card_id", "缺少申请编号");
        JSONObject application = applications.get(cardId);
        if (application == null || !application.getString("uid").equals(user.getString("uid"))) {
            throw Reply.error(400, "申请不存在");
        }
        return application;
    }

    /** The passes of the request's card (one of the user's) between startdate and enddate ("Y-M-D", each optional), newest first. */
    private List<JSONObject> passes(Request request) throws Exception {
        JSONObject user = store.needUser(request);
        JSONObject card = cards.get(request.need("card_number", "请选择鲁通卡"));
        if (card == null || !card.getString("uid").equals(user.getString("uid"))) {
            throw Reply.error(400, "未绑定该鲁通卡");
        }
        LocalDate start = date(request.param("startdate"), LocalDate.MIN);
        LocalDate end = date(request.param("enddate"), LocalDate.MAX);
        if (start.isAfter(end)) {
            throw Reply.error(400, "开始日期不能晚于结束日期");
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray passes = card.getJSONArray("passes");
        for (int i = passes.length() - 1; i >= 0; i--) {
            LocalDate day = LocalDate.parse(passes.getJSONObject(i).getString("consumptiondate").substring(0, 10));
            if (!day.isBefore(start) && !day.isAfter(end)) {
                found.add(passes.getJSONObject(i));
            }
        }
        return found;
    }

    private static LocalDate date(String text, LocalDate otherwise) throws Reply {
        try {
            return text == null || text.isEmpty() ? otherwise : LocalDate.parse(text, DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            throw Reply.error(400, "日期格式错误");
        }
    }

    private static JSONObject row(JSONObject pass) throws Exception {
        return new JSONObject().put("debitmoney", pass.getString("debitmoney")).put("debittype", pass.getString("debittype"))
                .put("settlementdate", pass.getString("settlementdate")).put("detail", pass.getString("detail"))
                .put("consumptiondate", pass.getString("consumptiondate"));
    }

    private static String sum(JSONArray passes) throws Exception {
        double total = 0;
        for (int i = 0; i < passes.length(); i++) {
            total += passes.getJSONObject(i).getDouble("debitmoney");
        }
        return String.format(Locale.ROOT, "%.2f", total);
    }
}
