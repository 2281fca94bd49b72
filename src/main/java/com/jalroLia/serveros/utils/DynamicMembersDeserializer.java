package com.jalroLia.serveros.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.reader.ObjectReader;
import com.jalroLia.serveros.entity.label.LabelMember;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the members of a label in whichever shape the server sends: an array of members, an
 * object keyed by member id whose values are members (or arrays of them), or either of these as
 * a JSON string. Anything else gives an empty list; null stays null.
 */
public class DynamicMembersDeserializer implements ObjectReader<List<LabelMember>> {

    @Override
    public List<LabelMember> readObject(JSONReader jsonReader, Type fieldType, Object fieldName, long features) {
        if (jsonReader.nextIfNull()) return null;
        return toMembers(jsonReader.readAny());
    }

    private static List<LabelMember> toMembers(Object value) {
        List<LabelMember> result = new ArrayList<>();
        if (value == null) return result;
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.isEmpty()) return result;
            return toMembers(JSON.parse(text));
        }
        if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) addMember(result, item);
        } else if (value instanceof Map) {
            for (Object item : ((Map<?, ?>) value).values()) {
                if (item instanceof JSONArray) {
                    for (Object inner : (JSONArray) item) addMember(result, inner);
                } else {
                    addMember(result, item);
                }
            }
        }
        return result;
    }

    private static void addMember(List<LabelMember> out, Object item) {
        if (item instanceof JSONObject) {
            out.add(((JSONObject) item).toJavaObject(LabelMember.class));
        } else if (item instanceof Map) {
            out.add(JSONObject.from(item).toJavaObject(LabelMember.class));
        }
    }
}
