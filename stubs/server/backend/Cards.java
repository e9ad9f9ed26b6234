/* Part of the backend stand-in (see Backend): road cards, their bills and pass records, the card application. */
package backend;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cards implements Backend.Area {
    private Store store;
    /** Road-card applications by card_id: the uid and what each step sent ("personal", "bank_card"). */
    public final Map<String, JSONObject> applications = new LinkedHashMap<>();

    @Override
    public void register(Backend backend) {
        store = backend.store;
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

    /** The application named by the request's card_id, made on first use; one of another user's gets 400. */
    private JSONObject application(Request request) throws Exception {
        JSONObject user = store.needUser(request);
        String cardId = request.need("card_id", "缺少申请编号");
        JSONObject application = applications.get(cardId);
        if (application == null) {
            application = new JSONObject().put("card_id", cardId).put("uid", user.getString("uid"));
            applications.put(cardId, application);
        } else if (!application.getString("uid").equals(user.getString("uid"))) {
            throw Reply.error(400, "申请不存在");
        }
        return application;
    }
}
