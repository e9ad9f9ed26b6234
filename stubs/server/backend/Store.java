/* Part of the backend stand-in (see Backend): the users and accounts that every part of the API shares. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** Users by uid: uid, phone, password, user_name, address, user_portrait, token, bound (type → logins). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /**
     * Refuel ("0") and management ("1") accounts by login: login, password, type, is_company ("01": the app
     * recharges it itself, as a personal account; else through the web manager centre), money, and for a refuel account under a manager its "manager" login.
     */
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private int lastId = 1000;

    Store() {
        JSONObject seed = Backend.seed("store.json");
        for (JSONObject user : Backend.rows(seed.optJSONArray("users"))) {
            users.put(user.optString("uid"), user);
            lastId = Math.max(lastId, user.optInt("uid"));
        }
        for (JSONObject account : Backend.rows(seed.optJSONArray("accounts"))) {
            accounts.put(account.optString("login"), account);
        }
    }

    /** A new number for a row of any table. */
    public synchronized int nextId() {
        return ++lastId;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public JSONObject userByPhone(String phone) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The request's user, or null for a request without a logged-in uid. A request whose token is
     * not the user's current one (the user has logged in again elsewhere or out) gets "Token 失效";
     * the forms that the app posts itself carry the uid but no token, and are not checked.
     */
    public JSONObject user(Request request) throws Reply, JSONException {
        JSONObject user = users.get(String.valueOf(request.param("uid")));
        if (user == null) {
            return null;
        }
        if (request.param("token") != null && !user.optString("token").equals(request.param("token"))) {
            throw Reply.error(400, "Token 失效");
        }
        return user;
    }

    /** The request's user; a request without one gets the message. */
    public JSONObject needUser(Request request) throws Reply, JSONException {
        JSONObject user = user(request);
        if (user == null) {
            throw Reply.error(400, "请先登录");
        }
        return user;
    }

    /** The account whose money a refuel account spends: its manager's when it has one, else its own. */
    public JSONObject payer(JSONObject account) throws JSONException {
        String manager = account.optString("manager");
        return manager.isEmpty() ? account : accounts.get(manager);
    }

    /**
     * Renames the refuel login in every user's bindings, or unbinds it everywhere when renamed is null
     * (a user's bindings hold a login once: app_binding_account moves it to the front).
     */
    public void rebindRefuel(String login, String renamed) throws JSONException {
        for (JSONObject user : users.values()) {
            JSONArray bound = bound(user, "0");
            int at = Backend.indexOf(bound, login);
            if (at >= 0 && renamed == null) {
                bound.remove(at);
            } else if (at >= 0) {
                bound.put(at, renamed);
            }
        }
    }

    /** Adds the amount (negative: takes it) to the account's money, kept as text with two decimals. */
    public void addMoney(JSONObject account, double amount) throws JSONException {
        account.put("money", String.format(Locale.US, "%.2f", account.getDouble("money") + amount));
    }

    /** The logins of the given type ("0" refuel, "1" management) bound to the user. */
    public JSONArray bound(JSONObject user, String type) throws JSONException {
        JSONObject bound = user.optJSONObject("bound");
        if (bound == null) {
            bound = new JSONObject();
            user.put("bound", bound);
        }
        JSONArray logins = bound.optJSONArray(type);
        if (logins == null) {
            logins = new JSONArray();
            bound.put(type, logins);
        }
        return logins;
    }
}
