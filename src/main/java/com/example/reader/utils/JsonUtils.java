package com.example.reader.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers over fastjson. toString and toList give "" / an empty list for bad input.
 */
public class JsonUtils {

    /**
     * The value under key as text (an object or array as its JSON); "" for a missing key or bad
     * JSON.
     */
    public static String toString(String json, String key) {
        try {
            Object value = JSON.parseObject(json).get(key);
            if (value == null) {
                return "";
            }
            return value instanceof JSON ? ((JSON) value).toJSONString() : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        try {
            List<T> list = JSON.parseArray(json, clazz);
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            // falls through to the empty list
        }
        return new ArrayList<>();
    }
}
