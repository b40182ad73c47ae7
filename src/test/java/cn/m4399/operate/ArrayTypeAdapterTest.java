/*
 * Checks the array adapter in both directions: nested Object arrays become nested lists, and a
 * JsonArray of JsonArrays becomes a typed two-dimensional array.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import json.core.model.JsonArray;

import org.junit.Test;

public class ArrayTypeAdapterTest {

    @Test
    public void arraysBecomeJsonListsAndComeBackTyped() {
        ArrayTypeAdapter adapter = new ArrayTypeAdapter();
        // The inner String[] is turned into an inner list as well, so nesting is kept at every
        // depth.
        Object json = adapter.toJson(new Object[]{"a", new String[]{"b", "c"}});
        assertEquals(Arrays.asList("a", Arrays.asList("b", "c")), json);

        JsonArray row = new JsonArray();
        row.add(1L);
        row.add(2.0);
        JsonArray rows = new JsonArray();
        rows.add(row);
        // The row holds a Long and a Double, yet both come back as Integer: 1L gives 1 and 2.0
        // gives 2.
        Integer[][] back = (Integer[][]) adapter.fromJson(rows, Integer[][].class);
        assertArrayEquals(new Integer[][]{{1, 2}}, back);
        // Only a JsonArray itself is read; any other list gives null.
        assertNull(adapter.fromJson(new ArrayList<Object>(row), Integer[].class));
    }
}
