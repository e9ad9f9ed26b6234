/* Part of the backend stand-in (see Backend): one request's path and parameters. */
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
    public final String path;
    /** The raw query of the address (null when it has none). */
    public final String query;
    public final Map<String, String> params = new HashMap<>();

    Request(URI uri, byte[] body) throws UnsupportedEncodingException {
        path = uri.getRawPath();
        query = uri.getRawQuery();
        parse(uri.getRawQuery());
        parse(new String(body, StandardCharsets.UTF_8));
    }

    private void parse(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The parameter, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or the reply 400 with the message when it is missing or empty. */
    public String need(String name, String message) throws Reply {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw Reply.error(400, message);
        }
        return value.trim();
    }

    /** A reply that is not JSON: an image or a file. */
    public static class Bytes {
        final byte[] data;
        final String type;

        public Bytes(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }
}
