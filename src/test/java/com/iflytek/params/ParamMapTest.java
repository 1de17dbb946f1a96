/*
 * Checks that ParamMap parses comma-separated key=value strings, rebuilds them through toString
 * and returns typed values with defaults. The cases also expect malformed parts to be skipped,
 * empty values to be ignored by put, replaceAll to clear earlier keys and copy to give an
 * independent map.
 */
package com.iflytek.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamMapTest {
    @Test
    public void parsesAndRebuildsAParameterString() {
        ParamMap params = new ParamMap();
        params.replaceAll("lib=speex,mode=1,level=7");
        ParamMap again = new ParamMap();
        // Feeding toString back into replaceAll checks the round trip: the rebuilt map must still
        // give the same lib and level.
        again.replaceAll(params.toString());
        assertEquals("speex", again.get("lib"));
        assertEquals(7, again.getInt("level", 0));
        assertEquals("wb", again.getOrDefault("codec", "wb"));
    }

    @Test
    public void skipsMalformedPartsAndKeepsBadIntsAtDefault() {
        ParamMap params = new ParamMap();
        // Expected outcome: the empty part, "=2" and "b" are dropped, "c=" keeps an empty value,
        // "d=x=y" splits at its first '=' and "n=1.5" does not read as an int.
        params.putAllFromString("a=1,,=2,b,c=,d=x=y,n=1.5");
        assertEquals("1", params.get("a"));
        assertEquals("", params.get("c"));
        assertEquals("x=y", params.get("d"));
        assertNull(params.get("b"));
        assertNull(params.get(""));
        assertEquals(-1, params.getInt("n", -1));
        assertEquals(-1, params.getInt("missing", -1));
        params.replaceAll("z=9");
        assertNull(params.get("a"));
    }

    @Test
    public void putIgnoresEmptyValuesAndCopiesAreIndependent() {
        ParamMap params = new ParamMap();
        params.put("k", "v");
        params.put("k", "");
        params.putValue("k", "w", false);
        assertEquals("v", params.get("k"));
        ParamMap copy = params.copy();
        copy.put("k", "other");
        assertEquals("v", params.get("k"));
    }
}
