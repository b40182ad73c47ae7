/*
 * Converts Java arrays to and from JSON for a converter registry that asks canConvert which
 * adapter applies. toJson reads each element by reflection, so primitive and object arrays both
 * pass element by element through JsonEncoder.encode into a List. fromJson allocates an array of
 * the target class's component type with the JSON array's size, and fills it through
 * JsonDecoder.decode.
 */
package cn.m4399.operate;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import json.core.model.JsonArray;

public final class ArrayTypeAdapter implements ToJsonConverter, FromJsonConverter {
    @Override
    public final Object toJson(Object obj) {
        // Primitive arrays such as int[] are read through reflection, boxing each element.
        int length = Array.getLength(obj);
        List list = new ArrayList();
        for (int i = 0; i < length; i++)
            list.add(JsonEncoder.encode(Array.get(obj, i)));
        return list;
    }

    @Override
    public final Object fromJson(Object obj, Type type) {
        // The check uses getClass().equals, so only an exact JsonArray is expanded; any other
        // input, including a JsonArray subclass, returns null.
        if (obj.getClass().equals(JsonArray.class)) {
            JsonArray jsonArray = (JsonArray) obj;
            if (type instanceof GenericArrayType) {
                // Only plain array classes are supported, not generic arrays.
                throw new IllegalArgumentException("Does not support generic array!");
            } else {    // Expand the JSON array to an array
                // For type int[].class the component is int, so Array.newInstance builds an int[]
                // and Array.set unboxes each decoded value into it.
                Class<?> componentType = ((Class) type).getComponentType();
                int length = jsonArray.size();
                Object newInstance = Array.newInstance(componentType, length);
                for (int i = 0; i < length; i++)
                    Array.set(newInstance, i, JsonDecoder.decode(jsonArray.get(i), componentType));
                return newInstance;
            }
        }
        return null;
    }

    @Override
    public final boolean canConvert(Class<?> cls) {
        return cls.isArray();
    }
}
