/*
 * Converts values read from org.json objects and arrays, and from Android cursors, into typed Java
 * values. A missing or unfit value falls back to the caller's default, or its element is dropped.
 * jsonParse and the list and map builders all go through createItem and convert. Those pick the
 * target type from the runtime class of a template or default value, not from the type parameter,
 * and toNumber is their shared text-to-number step. jsonToMap and toJavaValue recurse to turn a
 * whole JSON tree into plain maps and lists. The class keeps no state and has no instances.
 */
package il.co.calrivia.Parser;

import android.database.Cursor;

import il.co.calrivia.intefraces.Parseable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON and cursor values. A value is converted to the type of the default passed in
 * (Integer, Long, Double, Boolean, String, JSONObject or JSONArray; numbers may come as strings);
 * an absent, null or unconvertible value gives the default.
 */
public final class Parser {

    private Parser() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T jsonParse(JSONObject json, String key, T defaultValue) {
        // isNull is true both for a missing key and for JSON null, so either gives the default
        // before any conversion. A null default also returns at once, since convert needs its
        // class.
        if (json == null || key == null || defaultValue == null || json.isNull(key)) {
            return defaultValue;
        }
        // Example: with {"n":"3000000000"} and default 0, toNumber gives the Long 3000000000,
        // which is above Integer.MAX_VALUE, so convert returns null and the 0 comes back.
        Object value = convert(json.opt(key), defaultValue);
        return value != null ? (T) value : defaultValue;
    }

    public static String createTempString() {
        return "";
    }

    /**
     * A new object on each call, so a template that ends up returned as a default is never shared
     * between callers.
     */
    public static JSONObject createTempJsonObject() {
        return new JSONObject();
    }

    public static JSONArray createTempJsonArray() {
        return new JSONArray();
    }

    /**
     * Elements are built like the template: a Parseable template parses each JSON object into a new
     * instance of its class, any other template converts each value to its type. Values that do not
     * fit are left out.
     */
    public static <T> List<T> createList(JSONArray jsonArray, T template) {
        List<T> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // createItem turns an absent or JSON null element into null, which is skipped
                // here, so the list can be shorter than the array.
                T item = createItem(jsonArray.opt(i), template);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * The object's values in its key order, e.g. {"0":3,"1":4} gives [3, 4].
     */
    public static <T> List<T> createList(JSONObject jsonObject, T template) {
        List<T> list = new ArrayList<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                T item = createItem(jsonObject.opt(keys.next()), template);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public static <T> HashMap<String, T> createHashMap(JSONObject jsonObject, T template) {
        HashMap<String, T> map = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key whose value is null or does not convert is left out, so containsKey tells
                // a usable value from an absent or bad one.
                T item = createItem(jsonObject.opt(key), template);
                if (item != null) {
                    map.put(key, item);
                }
            }
        }
        return map;
    }

    /**
     * Puts every non-null value of the JSON object, as a string, into the given map (a new map when
     * it is null) and returns that map.
     */
    public static HashMap<String, String> getHashMapFromJson(HashMap<String, String> map, JSONObject jsonObject) {
        // Keys already in the given map are overwritten by the JSON's values and other entries
        // stay; JSON null values are skipped, not removed.
        if (map == null) {
            map = new HashMap<>();
        }
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!jsonObject.isNull(key)) {
                    // toString gives the JSON text for nested objects and arrays.
                    map.put(key, jsonObject.opt(key).toString());
                }
            }
        }
        return map;
    }

    /**
     * Nested objects become maps and arrays become lists; JSON null becomes null.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJavaValue(jsonObject.get(key)));
        }
        return map;
    }

    public static String cursorStringParse(Cursor cursor, String column, String defaultValue) {
        // getColumnIndex gives -1 for a column the cursor lacks, which returns the default just as
        // a SQL NULL does. The cursor must already be on a row.
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getString(index);
    }

    private static Object toJavaValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(toJavaValue(jsonArray.get(i)));
            }
            return list;
        }
        // Turning JSONObject.NULL into null lets callers test entries with == null; strings,
        // numbers and booleans pass through as they are.
        return value == JSONObject.NULL ? null : value;
    }

    @SuppressWarnings("unchecked")
    private static <T> T createItem(Object value, T template) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (template instanceof Parseable) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            try {
                // The template is used only for its class. Each element gets a fresh instance from
                // the no-argument constructor, and the list holds what createResponse returns.
                Parseable item = (Parseable) template.getClass().getDeclaredConstructor().newInstance();
                return (T) item.createResponse((JSONObject) value);
            } catch (ReflectiveOperationException e) {
                // A class without a usable no-argument constructor fails the whole call, not just
                // one element.
                throw new IllegalArgumentException(template.getClass() + " needs a no-argument constructor", e);
            }
        }
        return (T) convert(value, template);
    }

    /**
     * @return the value as the template's type, or null when it cannot be converted
     */
    private static Object convert(Object value, Object template) {
        if (template instanceof String) {
            // Every value converts for a String template, nested objects giving their JSON text,
            // so this branch never returns null.
            return value.toString();
        }
        if (template instanceof Boolean) {
            if (value instanceof Boolean) {
                return value;
            }
            // Text "true" or "false" in any case is read directly. Other text such as "1" goes
            // through toNumber, where any non-zero number is true and text like "yes" gives null.
            if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
                return Boolean.valueOf(value.toString());
            }
            Number number = toNumber(value);
            return number == null ? null : number.doubleValue() != 0;
        }
        if (template instanceof Integer) {
            Number number = toNumber(value);
            // The range check uses longValue because intValue would wrap silently. Fractions are
            // cut toward zero, so 2.9 gives 2, and a Double of 1e20 has its longValue clamped to
            // Long.MAX_VALUE and is rejected.
            if (number == null || number.longValue() < Integer.MIN_VALUE || number.longValue() > Integer.MAX_VALUE) {
                return null;
            }
            return number.intValue();
        }
        if (template instanceof Long) {
            Number number = toNumber(value);
            return number == null ? null : number.longValue();
        }
        if (template instanceof Double) {
            Number number = toNumber(value);
            return number == null ? null : number.doubleValue();
        }
        // JSONObject, JSONArray and any other template accept only a value already of the
        // template's class; nothing is converted.
        return template.getClass().isInstance(value) ? value : null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                // Whole-number text is parsed as a long first so large integers keep full
                // precision. "42" gives 42L, while "4.2" or "1e3" fall through to the double
                // parse.
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    double number = Double.parseDouble(text);
                    // Double.parseDouble accepts "NaN" and "Infinity", and both are refused here.
                    return Double.isNaN(number) || Double.isInfinite(number) ? null : number;
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }
}
