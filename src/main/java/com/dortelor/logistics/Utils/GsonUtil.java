/*
 * GsonString serializes with a default Gson. JsonToMap and each element in GsonToListMaps are
 * converted by the library GsonUtil, so nested values follow its rules. getString reads a whole
 * stream and is separate from the JSON helpers.
 */
package com.dortelor.logistics.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON工具：对象转Map、数组转List，数字、布尔等基本值一律取其原文字符串(3不会变成"3.0")，
 * 转换与mylibrary的GsonUtil相同
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    public static Map<String, Object> JsonToMap(String json) {
        return com.dortelor.mylibrary.Utils.GsonUtil.JsonToMap(json);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> GsonToListMaps(String json) {
        if (json == null) {
            return null;
        }
        // Malformed JSON is not caught here: parseString throws to the caller.
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonArray()) {
            // Valid JSON that is not an array, such as an object, gives null like a null input.
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (JsonElement item : element.getAsJsonArray()) {
            Object value = com.dortelor.mylibrary.Utils.GsonUtil.toValue(item);
            // Elements that are not objects stay as null entries, so the size matches the array:
            // [{"a":1},2] gives a map and null.
            list.add(value instanceof Map ? (Map<String, Object>) value : null);
        }
        return list;
    }

    // 读取全部内容(UTF-8)并关闭流；读取出错时返回已读到的内容
    public static String getString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Decoding after the whole read means a UTF-8 character split across 4096-byte reads
            // is still joined correctly.
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return out.toString();
        }
    }
}
