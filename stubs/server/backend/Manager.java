/* Part of the backend stand-in (see Backend): management accounts, their refuel accounts and cars, recharges. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Manager implements Backend.Area {
    /**
     * Fleet cars by management login: id (int), vehcile (plate), oil_categ and oil_model (ids, int),
     * oid_category_name, oid_model_name, limit (text of a number). A refuel account's vehicles are
     * the cars of its manager: cars(store.payer(account).getString("login")).
     */
    public final Map<String, List<JSONObject>> cars = new LinkedHashMap<>();
    /** Recharges by bank order number: bank_order_no, manager (login), bank, amount, paid. */
    public final Map<String, JSONObject> recharges = new LinkedHashMap<>();
    private Backend backend;
    private Store store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.store;
        try {
            JSONObject seed = Backend.seed("manager.json").getJSONObject("cars");
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String login = it.next();
                for (JSONObject car : Backend.rows(seed.getJSONArray(login))) {
                    cars(login).add(car.put("id", store.nextId()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        backend.method("app_get_manage_detail", request -> {
            JSONObject manager = manager(request, "account");
            return Backend.ok(new JSONObject().put("account", manager.getString("login"))
                    .put("money", manager.getString("money")).put("type", manager.getString("is_company")));
        });
        backend.method("app_get_manage_station_account", request -> {
            JSONArray data = new JSONArray();
            for (JSONObject account : refuelAccounts(manager(request, "account"))) {
                data.put(new JSONObject().put("account", account.getString("login"))
                        .put("pwd", account.getString("password")).put("id", id(account)));
            }
            return Backend.ok(data);
        });
        backend.method("app_manager_add_account", request -> {
            JSONObject manager = manager(request, "manager_account");
            String login = request.need("add_account", "请输入加油卡号");
            String password = request.need("add_password", "密码不能为空");
            if (store.accounts.containsKey(login)) {
                throw Reply.error(400, "该加油号已存在");
            }
            store.accounts.put(login, new JSONObject().put("login", login).put("password", password).put("type", "0")
                    .put("is_company", manager.getString("is_company")).put("money", "0.00")
                    .put("manager", manager.getString("login")).put("id", store.nextId()));
            return Backend.ok("添加成功");
        });
        backend.method("app_manager_update_account", request -> {
            JSONObject manager = manager(request, "manager_account");
            JSONObject account = refuelAccount(manager, request.param("account_id"));
            String login = request.need("add_account", "请输入加油卡号");
            String password = request.need("add_password", "密码不能为空");
            String old = account.getString("login");
            if (!login.equals(old)) {
                if (account == manager) {
                    throw Reply.error(400, "默认加油号不能修改账号");
                }
                if (store.accounts.containsKey(login)) {
                    throw Reply.error(400, "该加油号已存在");
                }
                store.accounts.remove(old);
                store.accounts.put(login, account.put("login", login));
                store.rebindRefuel(old, login);
            }
            account.put("password", password);
            return Backend.ok("修改成功");
        });
        backend.method("app_manager_cancel_account", request -> {
            JSONObject manager = manager(request, "manager_account");
            JSONObject account = refuelAccount(manager, request.param("account_id"));
            if (account == manager) {
                throw Reply.error(400, "默认加油号不能删除");
            }
            store.accounts.remove(account.getString("login"));
            store.rebindRefuel(account.getString("login"), null);
            return Backend.ok("删除成功");
        });
        backend.method("app_get_manage_car", request -> {
            JSONArray data = new JSONArray();
            for (JSONObject car : cars(manager(request, "account").getString("login"))) {
                data.put(new JSONObject().put("vehcile", car.get("vehcile")).put("oid_model_name", car.get("oid_model_name"))
                        .put("oid_category_name", car.get("oid_category_name")).put("limit", car.get("limit"))
                        .put("id", car.get("id")));
            }
            return Backend.ok(data);
        });
        backend.method("app_add_car", request -> {
            List<JSONObject> fleet = cars(manager(request, "manager_account").getString("login"));
            fleet.add(fill(new JSONObject().put("id", store.nextId()), fleet, request));
            return Backend.ok("添加成功");
        });
        backend.method("app_update_car", request -> {
            List<JSONObject> fleet = cars(manager(request, "manager_account").getString("login"));
            fill(car(fleet, request.param("vehicle_id")), fleet, request);
            return Backend.ok("修改成功");
        });
        backend.method("app_cancel_car", request -> {
            List<JSONObject> fleet = cars(manager(request, "manager_account").getString("login"));
            fleet.remove(car(fleet, request.param("vehicle_id")));
            return Backend.ok("删除成功");
        });
        backend.method("app_apply_manager", request -> {
            store.needUser(request);
            String type = request.need("type", "请选择类型");
            String name = request.need("name", "请填写名称");
            String login = request.need("account", "请输入正确的手机号");
            String password = request.need("password", "密码不能为空");
            if (store.accounts.containsKey(login)) {
                throw Reply.error(400, "该账号已存在");
            }
            store.accounts.put(login, new JSONObject().put("login", login).put("password", password).put("type", "1")
                    .put("is_company", type.equals("个人") ? "01" : "02").put("money", "0.00").put("name", name)
                    .put("referee", request.param("referee") == null ? "" : request.param("referee")));
            return Backend.ok(new JSONObject().put("name", name).put("account", login).put("pwd", password).put("type", type));
        });
        backend.method("app_personal_recharge", request -> {
            JSONObject manager = manager(request, "manager_account");
            String bank = request.need("bank", "请选择充值银行");
            BigDecimal amount;
            try {
                amount = new BigDecimal(request.need("amount", "请输入充值金额"));
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) {
                throw Reply.error(400, "请输入正确的充值金额");
            }
            String no = String.valueOf(System.currentTimeMillis() / 1000) + store.nextId();
            recharges.put(no, new JSONObject().put("bank_order_no", no).put("manager", manager.getString("login"))
                    .put("bank", bank).put("amount", amount.toPlainString()).put("paid", false));
            return Backend.ok(new JSONObject().put("bank_order_no", no));
        });
    }

    /** The cars of the management account (a new empty fleet when it has none yet). */
    public List<JSONObject> cars(String login) {
        return cars.computeIfAbsent(login, k -> new ArrayList<>());
    }

    /**
     * The bank's notice that the recharge was paid (the bank's pages are not part of this stand-in):
     * adds its amount to the management account's money. For tests only; the app cannot reach it.
     */
    public void markPaid(String bankOrderNo) throws JSONException {
        synchronized (backend) {
            JSONObject recharge = recharges.get(bankOrderNo);
            if (recharge == null || recharge.getBoolean("paid")) {
                throw new IllegalArgumentException("no unpaid recharge " + bankOrderNo);
            }
            recharge.put("paid", true);
            store.addMoney(store.accounts.get(recharge.getString("manager")), recharge.getDouble("amount"));
        }
    }

    /** The management account named by the parameter, bound to the request's user. */
    private JSONObject manager(Request request, String param) throws Reply, JSONException {
        JSONObject user = store.needUser(request);
        JSONObject account = store.accounts.get(request.param(param));
        JSONArray bound = store.bound(user, "1");
        if (account == null || !account.getString("type").equals("1") || Backend.indexOf(bound, account.getString("login")) < 0) {
            throw Reply.error(400, "该管理账号无效");
        }
        return account;
    }

    /** The manager's refuel accounts: the manager itself first (its default), then those under it. */
    private List<JSONObject> refuelAccounts(JSONObject manager) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject account : store.accounts.values()) {
            if (account.optString("manager").equals(manager.getString("login"))) {
                id(account);
                list.add(account);
            }
        }
        list.sort(Comparator.comparingInt(account -> account.optInt("id")));
        list.add(0, manager);
        return list;
    }

    private JSONObject refuelAccount(JSONObject manager, String id) throws Reply, JSONException {
        for (JSONObject account : refuelAccounts(manager)) {
            if (String.valueOf(id(account)).equals(id)) {
                return account;
            }
        }
        throw Reply.error(400, "该加油号不存在");
    }

    /** The account's row id, given on first use to accounts seeded or made elsewhere. */
    private int id(JSONObject account) throws JSONException {
        if (!account.has("id")) {
            account.put("id", store.nextId());
        }
        return account.getInt("id");
    }

    private JSONObject car(List<JSONObject> fleet, String id) throws Reply, JSONException {
        for (JSONObject car : fleet) {
            if (car.getString("id").equals(id)) {
                return car;
            }
        }
        throw Reply.error(400, "该车辆不存在");
    }

    /** Sets plate, oil and limit from the request; the oil's names come from the app_oil_model answer. */
    private JSONObject fill(JSONObject car, List<JSONObject> fleet, Request request) throws Exception {
        String plate = request.need("vehicle", "请输入车牌号");
        String limit = request.need("amount_limit", "请输入金额");
        String categ = request.need("oil_type", "请选择油品");
        String model = request.need("oil_model", "请选择油品");
        for (JSONObject other : fleet) {
            if (other != car && other.getString("vehcile").equals(plate)) {
                throw Reply.error(400, "该车辆已存在");
            }
        }
        try {
            if (new BigDecimal(limit).signum() < 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw Reply.error(400, "请输入正确的金额");
        }
        JSONObject oils = (JSONObject) backend.ask("app_oil_model", request);
        JSONObject categRow = Backend.find(oils.getJSONArray("oil_categ"), "id", categ);
        JSONObject modelRow = Backend.find(oils.getJSONArray("model_data"), "id", model);
        if (categRow == null || modelRow == null || !modelRow.getJSONArray("category_id").getString(0).equals(categ)) {
            throw Reply.error(400, "请选择油品");
        }
        return car.put("vehcile", plate).put("limit", limit).put("oil_categ", Integer.parseInt(categ))
                .put("oil_model", Integer.parseInt(model)).put("oid_category_name", categRow.getString("name"))
                .put("oid_model_name", modelRow.getString("name"));
    }
}
