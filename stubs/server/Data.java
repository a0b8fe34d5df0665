// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The server's data: seed.json, plus whatever the app saves while the server runs. On
 * loading, every string in the seed written as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" becomes a string of Unix seconds
 * (local midnight / local time of the JVM's zone), so every stored date is digits.
 */
public final class Data {
    private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern DAY_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}");

    final JsonObject root;

    Data() {
        root = read("seed.json");
        if (root == null) {
            throw new IllegalStateException("server seed.json not found");
        }
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            e.setValue(dates(e.getValue()));
        }
    }

    private static JsonObject read(String name) {
        try (InputStream in = Data.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static JsonElement dates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(dates(m.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, dates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (DAY.matcher(s).matches() || DAY_TIME.matcher(s).matches()) {
                return new JsonPrimitive(String.valueOf(toSeconds(s)));
            }
        }
        return e;
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" (JVM zone), or digits, as Unix seconds; 0 if neither. */
    public static long toSeconds(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        ZoneId zone = ZoneId.systemDefault();
        if (DAY.matcher(s).matches()) {
            return LocalDate.parse(s).atStartOfDay(zone).toEpochSecond();
        }
        if (DAY_TIME.matcher(s).matches()) {
            return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                    .atZone(zone).toEpochSecond();
        }
        return num(s).longValue();
    }

    /** A number from text; grouping commas ignored; 0 when null, empty or not a number. */
    public static BigDecimal num(String s) {
        if (s == null) {
            return BigDecimal.ZERO;
        }
        String t = s.replace(",", "").trim();
        if (t.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A field of a record as text; null if absent or null. */
    public static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field of a record as a number (see num). */
    public static BigDecimal num(JsonObject o, String field) {
        return num(text(o, field));
    }

    /** A field of a record as a whole number, such as a code. */
    public static int code(JsonObject o, String field) {
        return num(o, field).intValue();
    }

    /** A date field of a record as Unix seconds (see toSeconds). */
    public static long secs(JsonObject o, String field) {
        return toSeconds(text(o, field));
    }

    /** The objects of an array (none for null). */
    public static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                if (e.isJsonObject()) {
                    l.add(e.getAsJsonObject());
                }
            }
        }
        return l;
    }

    /** The objects of an array field of a record. */
    public static List<JsonObject> objs(JsonObject o, String field) {
        return objs(array(o, field));
    }

    /** A field of a record as a flag: true when its text is "true" (any case) or "1". */
    public static boolean flag(JsonObject o, String field) {
        String s = text(o, field);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }

    /** An array field of a record; a new empty array if absent or not an array. */
    public static JsonArray array(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A seed top-level array (created empty if absent). */
    public synchronized JsonArray list(String key) {
        JsonElement e = root.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(key, e);
        }
        return e.getAsJsonArray();
    }

    /** A seed top-level object such as "company" or "rights" (created empty if absent). */
    public synchronized JsonObject obj(String key) {
        JsonElement e = root.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(key, e);
        }
        return e.getAsJsonObject();
    }

    /** The first element of the list whose field's text equals value, or null. */
    public synchronized JsonObject find(String key, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(key)) {
            if (e.isJsonObject() && value.equals(text(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 1 + the highest numeric value of field in the list. */
    public synchronized int nextCode(String key, String field) {
        int max = 0;
        for (JsonElement e : list(key)) {
            if (e.isJsonObject()) {
                max = Math.max(max, num(text(e.getAsJsonObject(), field)).intValue());
            }
        }
        return max + 1;
    }

    /** 1 + the highest value of field among the lines (the array linesField) of the list's records. */
    public synchronized int nextLineCode(String key, String linesField, String field) {
        int max = 0;
        for (JsonElement o : list(key)) {
            for (JsonElement l : o.getAsJsonObject().getAsJsonArray(linesField)) {
                max = Math.max(max, l.getAsJsonObject().get(field).getAsInt());
            }
        }
        return max + 1;
    }
}
