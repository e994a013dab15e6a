/*
 * Converts data objects to JSON text by reflection over their public non-static fields, and
 * rebuilds them from JSON. On the write side toJson goes through toObject and toValue, which
 * recurse into nested objects, lists and String arrays; object items of list fields are tagged
 * with their class name. On the read side fromJson and fromJsonArray go through fromObject, which
 * creates the type through its no-argument constructor and fills each field through fromValue.
 * Reflection failures surface as JSONException.
 */
package app.ads;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the SDK's data classes (public fields) to JSON and back. Objects inside a list field carry
 * their class under "_type", so that fromJson can rebuild them (a SelfAdData's images, say).
 */
class AdDataSerializer {
    private static final String TYPE = "_type";
    private static final String MODEL_PACKAGE = "com.garvonia.lib.model.";

    /**
     * A list becomes a JSON array, any other object a JSON object.
     */
    static String toJson(Object value) throws JSONException {
        // A top-level list is written untagged (typed false), so its items can only be read back
        // through fromJsonArray with an explicit class.
        return value instanceof List ? toArray((List) value, false).toString() : toObject(value).toString();
    }

    static String toJsonString(List list) throws JSONException {
        return toJson(list);
    }

    static String serialize(Object value) throws JSONException {
        return toJson(value);
    }

    static Object fromJson(String json, Class type) throws JSONException {
        return fromObject(new JSONObject(json), type);
    }

    static List fromJsonArray(JSONArray array, Class type) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromObject(array.getJSONObject(i), type));
        }
        return list;
    }

    static List parseList(JSONArray array, Class type) throws JSONException {
        return fromJsonArray(array, type);
    }

    private static JSONObject toObject(Object value) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // putOpt skips null values, so null fields are left out of the JSON and keep
                    // their constructor defaults when read back.
                    json.putOpt(field.getName(), toValue(field.get(value)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
        return json;
    }

    private static JSONArray toArray(List list, boolean typed) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            Object json = toValue(item);
            // Only object items get the tag; strings and numbers in a list stay bare and come back
            // as plain JSON values.
            if (typed && json instanceof JSONObject) {
                ((JSONObject) json).put(TYPE, item.getClass().getName());
            }
            array.put(json);
        }
        return array;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof List) {
            return toArray((List) value, true);
        }
        if (value instanceof String[]) {
            return new JSONArray(value);
        }
        return toObject(value);
    }

    private static Object fromObject(JSONObject json, Class type) throws JSONException {
        try {
            // Needs an accessible no-argument constructor; a failure here, like a failed cast in
            // fromValue, is rethrown below as JSONException.
            Object value = type.newInstance();
            for (Field field : type.getFields()) {
                // Fields that are absent or null in the JSON keep the value the constructor gave
                // them.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.set(value, fromValue(json.get(field.getName()), field.getType()));
            }
            return value;
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
    }

    private static Object fromValue(Object json, Class type) throws Exception {
        if (type == int.class || type == Integer.class) {
            // The conversion truncates: a JSON 3.9 read into an int field becomes 3.
            return ((Number) json).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) json).longValue();
        }
        if (type == boolean.class || type == Boolean.class || type == String.class) {
            // Booleans pass through as stored; any other JSON value becomes its text, so the
            // number 5 read into a String field becomes "5".
            return type == String.class ? String.valueOf(json) : json;
        }
        if (type == String[].class) {
            JSONArray array = (JSONArray) json;
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = array.getString(i);
            }
            return strings;
        }
        if (List.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) json;
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                // Items whose tag is missing or names a class outside the model package stay as
                // JSONObject in the rebuilt list.
                if (item instanceof JSONObject && ((JSONObject) item).optString(TYPE).startsWith(MODEL_PACKAGE)) {
                    item = fromObject((JSONObject) item, Class.forName(((JSONObject) item).getString(TYPE)));
                }
                list.add(item);
            }
            return list;
        }
        // Any other field type is read as a nested object of that class.
        return fromObject((JSONObject) json, type);
    }
}
