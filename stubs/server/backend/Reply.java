/* Part of the backend stand-in (see Backend): a reply other than 200, thrown by a method. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply extends Exception {
    private final JSONObject json;

    private Reply(JSONObject json) {
        super(json.toString(), null, false, false);
        this.json = json;
    }

    /** Code and message, the message in "data" where the app reads it. */
    public static Reply error(int code, String message) {
        try {
            return new Reply(new JSONObject().put("code", code).put("data", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject json() {
        return json;
    }
}
