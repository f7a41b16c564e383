/*
 * Turns JSON text into nested LinkedHashMap, ArrayList and String values. JsonToMap parses the
 * text and hands the tree to toValue, which recurses through arrays and objects.
 */
package com.dortelor.mylibrary.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON转Map，数字、布尔等基本值一律取其原文字符串(3不会变成"3.0")
 */
public class GsonUtil {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> JsonToMap(String json) {
        // Null input gives null, but malformed text still throws from the Gson parser.
        if (json == null) {
            return null;
        }
        Object value = toValue(JsonParser.parseString(json));
        // A top-level array or primitive, such as "[1,2]", also gives null, because only an object
        // becomes a Map.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    // JSON值转Map、List或原文字符串
    public static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        // Anything left here is an object, and LinkedHashMap keeps its keys in document order.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }
}
