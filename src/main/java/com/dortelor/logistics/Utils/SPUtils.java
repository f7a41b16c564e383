/*
 * Wraps the app's private SharedPreferences file "logistics_data". put stores a value by its
 * runtime type and commits synchronously; get reads a boolean when the default is a Boolean and a
 * string otherwise, falling back to the default on a type mismatch.
 */
package com.dortelor.logistics.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具：按默认值的类型读取，按值的类型保存(其他类型存为字符串)
 */
public class SPUtils {

    public static final String FILE_NAME = "logistics_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // A null value removes the key, so a later get returns the default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            // get has no long branch, so a key stored as a Long, such as tokenTime, read with a
            // String default hits the ClassCastException and returns the default.
            editor.putLong(key, (Long) value);
        } else {
            // Integers, floats and any other type are stored through String.valueOf, so get reads
            // them back as strings.
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        try {
            if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            }
            // A default that is neither Boolean nor String fails this cast and is returned by the
            // catch below.
            return sp.getString(key, (String) defaultObject);
        } catch (ClassCastException e) {
            // 已存的值类型不同
            return defaultObject;
        }
    }
}
