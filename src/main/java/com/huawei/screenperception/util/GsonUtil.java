/*
 * Converts between JSON text and Java objects through one shared Gson. That Gson serializes
 * complex map keys and has an adapter that maps org.json.JSONObject to and from Gson trees. The
 * readers handle failure differently: toBean and toMapBean return null for empty or malformed
 * input, toJsonObject returns an empty Optional, and jsonToList lets parse errors propagate.
 * toJson turns null into an empty string.
 */
package com.huawei.screenperception.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.json.JsonSanitizer;
import com.huawei.screenperception.scene.ScreenLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Json工具类
 */
public class GsonUtil {
    private static final String TAG = GsonUtil.class.getSimpleName();
    /**
     * enableComplexMapKeySerialization writes maps whose keys serialize as objects or arrays as
     * arrays of key-value pairs, instead of using each key's string form.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(org.json.JSONObject.class, new JsonObjectAdapter())
            .enableComplexMapKeySerialization()
            .create();

    /**
     * 将jsonString转化为List
     *
     * @param jsonString json字符串
     * @param cls        bean对象
     * @param <T>        bean类型
     * @return 目标数据类型
     */
    public static <T> List<T> jsonToList(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // Each element is converted on its own with cls. Input that is not a JSON array throws
        // IllegalStateException to the caller, and malformed text throws JsonSyntaxException.
        JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
        for (final JsonElement elem : array) {
            list.add(gson.fromJson(elem, cls));
        }
        return list;
    }

    /**
     * 将json转化为java对象
     *
     * @param json Json字符串
     * @param cls  class
     * @param <T>  类型
     * @return 目标对象
     */
    public static <T> T toBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T bean = null;
        try {
            // The text first goes through JsonSanitizer, which turns lenient near-JSON into
            // well-formed JSON before Gson maps it. A syntax error is logged and gives null.
            bean = gson.fromJson(JsonSanitizer.sanitize(json), cls);
        } catch (JsonSyntaxException e) {
            ScreenLogger.errorWithThrowable(TAG,
                    "parse json to bean Exception : " + e.toString(),
                    e
            );
        }
        return bean;
    }

    /**
     * 将object对象转成json字符串
     *
     * @param object Java对象
     * @return json字符串
     */
    public static String toJson(Object object) {
        if (object == null) {
            return "";
        }
        return gson.toJson(object);
    }

    /**
     * 将String转为JsonObject
     *
     * @param string json格式字符串
     * @return JsonObject
     */
    public static Optional<JsonObject> toJsonObject(String string) {
        Optional<JsonObject> object = Optional.empty();
        try {
            JsonParser parser = new JsonParser();
            // A valid JSON value that is not an object, such as [1,2], raises
            // IllegalStateException and also gives an empty Optional.
            object = Optional.of(parser.parse(string).getAsJsonObject());
        } catch (JsonSyntaxException e) {
            ScreenLogger.error(TAG, "toJsonObject JsonSyntaxException");
        } catch (IllegalStateException e) {
            ScreenLogger.error(TAG, "toJsonObject IllegalStateException");
        }
        return object;
    }

    /**
     * 适用于加载没有泛型的数据
     *
     * @param jsonString json串
     * @param kType      key的数据类型
     * @param vType      value的数据类型
     * @param <K>        key
     * @param <V>        value
     * @return Map 集合数据
     */
    public static <K, V> Map<K, V> toMapBean(String jsonString, Class<K> kType,
                                             Class<V> vType) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Map<K, V> var;
        try {
            // TypeToken.getParameterized builds the type Map<K,V> at run time, so Gson converts
            // keys and values to the given classes. For example, {"1":"a"} with Integer and String
            // yields a map from 1 to "a". Unlike toBean, this input is not sanitized first.
            var = gson.fromJson(jsonString, TypeToken.getParameterized(Map.class, kType, vType).getType());
        } catch (JsonSyntaxException e) {
            ScreenLogger.error(TAG, "parse json to bean Exception ");
            var = null;
        }
        return var;
    }

    /**
     * Registered for org.json.JSONObject, it converts in both directions by round-tripping through
     * JSON text rather than walking fields.
     */
    static class JsonObjectAdapter implements JsonSerializer, JsonDeserializer {

        private JsonObjectAdapter() {
        }

        @Override
        public JsonElement serialize(final Object src, final Type typeOfSrc,
                                     final JsonSerializationContext context) {
            // The cast holds because the adapter is registered only for JSONObject.
            return toJsonElement((org.json.JSONObject) src, typeOfSrc, context);
        }

        @Override
        public Object deserialize(final JsonElement json, final Type typeOfT,
                                  final JsonDeserializationContext context) {
            return toJSONObject(json, typeOfT, context);
        }

        public JsonElement toJsonElement(final org.json.JSONObject src, final Type typeOfSrc,
                                         final JsonSerializationContext context) {
            // org.json renders the object to text, which Gson then parses into a tree.
            return new JsonParser().parse(src.toString());
        }

        public org.json.JSONObject toJSONObject(JsonElement json, final Type typeOfT,
                                                final JsonDeserializationContext context) {
            org.json.JSONObject var = null;
            // A null tree maps to null. A tree that is not an object makes getAsJsonObject throw,
            // and text that org.json rejects is logged and returns null.
            if (json == null) {
                return null;
            } else {
                String jsonString = json.getAsJsonObject().toString();
                try {
                    var = new org.json.JSONObject(jsonString);
                } catch (final org.json.JSONException e) {
                    ScreenLogger.error(TAG, "deserialize JSONException");
                }
                return var;
            }
        }
    }
}
