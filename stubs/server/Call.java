// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.Map;

/** One request: the query parameters (GET) or the JSON body (POST), and the logged-in user. */
public final class Call {
    private final Map<String, String> query;
    private final JsonObject body;
    private final JsonObject user;

    Call(Map<String, String> query, JsonObject body, JsonObject user) {
        this.query = query;
        this.body = body;
        this.user = user;
    }

    /** The value as text; a body field wins over a query parameter; null if absent. */
    public String str(String key) {
        String s = Data.text(body, key);
        return s != null ? s : query.get(key);
    }

    public int integer(String key) {
        BigDecimal d = dec(key);
        return d.intValue();
    }

    /** A Unix-seconds date; 0 if absent (a millisecond value is taken down to seconds). */
    public long seconds(String key) {
        long v = dec(key).longValue();
        return v > 100_000_000_000L ? v / 1000 : v;
    }

    /** A number; grouping commas are ignored; 0 if absent, empty or not a number. */
    public BigDecimal dec(String key) {
        return Data.num(str(key));
    }

    public boolean bool(String key) {
        String s = str(key);
        return s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equals("1"));
    }

    public JsonObject body() {
        return body;
    }

    public JsonObject user() {
        return user;
    }
}
