/*
 * Checks JsonUtils reading an object from a file and from a string, and building one through its
 * put helpers, with missing or unreadable input giving null.
 */
package com.iflytek.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.iflytek.util.file.FileUtil2;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsFilesAndBuildsObjects() throws Exception {
        String path = tmp.getRoot() + "/a.json";
        FileUtil2.writeText("{\"uid\":\"u1\",\"n\":2}", path, false);
        assertEquals(2, JsonUtils.getJsonObjectFromFile(path).getInt("n"));
        assertNull(JsonUtils.getJsonObjectFromFile(tmp.getRoot() + "/none.json"));
        assertNull(JsonUtils.getJsonObjectFromString("{broken"));

        JSONObject json = JsonUtils.putValueToJson("uid", "u1");
        // putArrayValueToJson returns the object it was given, so calls can be chained.
        assertSame(json, JsonUtils.putArrayValueToJson(json, "ids", Arrays.<Object>asList(1, "two")));
        JsonUtils.putMapValueToJson(json, Map.of("k", "v"));
        // A null value and NaN are expected to leave the object untouched: uid stays "u1" and no
        // "nan" key appears.
        JsonUtils.putValueToJson(json, "uid", null);
        JsonUtils.putValueToJson(json, "nan", Double.NaN);
        assertEquals("u1", json.getString("uid"));
        assertEquals("two", json.getJSONArray("ids").getString(1));
        assertEquals("v", json.getString("k"));
        assertFalse(json.has("nan"));
        // An empty key gives null instead of a new object.
        assertNull(JsonUtils.putValueToJson("", "x"));
    }
}
