/*
 * Turns an object's public fields, including inherited and static ones, into a name-to-string map.
 * Strings are kept as they are, other non-null values become Gson JSON, and null or unreadable
 * fields map to an empty string.
 */
package com.symetor.companybank.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ObjectUtils {
    public static Map toFieldMap(Object obj)  {
        Map<String, String> result = new HashMap<String, String>();
        // A null obj throws NullPointerException here.
        Class clazz = obj.getClass();
        Field[] field = clazz.getFields();
        for (Field f : field) {
            String name = f.getName();
            String value = "";
            try {
                if (obj != null) {
                    Object fObj = f.get(obj);
                    if (fObj != null) {
                        if (fObj instanceof String) {
                            value = (String) fObj;
                        } else {
                            // 非字符串字段序列化为JSON
                            value = new com.google.gson.Gson().toJson(fObj);
                        }
                    }
                }
            } catch (Exception ex) {
                // A field that cannot be read keeps the empty-string value and is still added to
                // the map.
                ex.toString();
            }
            result.put(name, value);
        }
        return result;
    }
}
