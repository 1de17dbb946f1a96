/*
 * Pins down number formatting, screen-unit conversion, byte-order packing and lenient text parsing
 * in ConvertUtils and CalculateUtils. The locale is forced to US where formatting depends on it
 * and is restored after each test, and the hdpi qualifier sets the density. Bad text is expected
 * to give 0, false or null instead of throwing.
 */
package com.iflytek.util.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConvertUtilsTest {
    /**
     * Captured when the test instance is built, so restoreLocale can undo any Locale.setDefault
     * done inside a test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void convertsSizesAndScreenUnits() {
        Locale.setDefault(Locale.US);
        assertEquals("0", ConvertUtils.getSize(0));
        assertEquals("500Bytes", ConvertUtils.getSize(500));
        assertEquals("1.5K", ConvertUtils.getSize(1536));
        assertEquals("1M", ConvertUtils.getSize(1048576));
        assertEquals("0.50K/2.00K", CalculateUtils.byteCountToDisplaySize(512, 2048));
        // density 1.5, rounded half away from zero
        assertEquals(5, CalculateUtils.convertDipOrPx(RuntimeEnvironment.getApplication(), 3));
        assertEquals(-5, CalculateUtils.convertDipOrPx(RuntimeEnvironment.getApplication(), -3));
        assertEquals(2, CalculateUtils.convertPxOrDip(RuntimeEnvironment.getApplication(), 3));
        assertEquals(1, CalculateUtils.minimum(3, 1, 2));
        // The first match wins: 2 sits at indexes 1 and 2, giving 1, and ties for the maximum and
        // minimum also resolve to the first index.
        assertEquals(1, CalculateUtils.getIntArrayPos(2, new int[] {1, 2, 2}));
        assertEquals(-1, CalculateUtils.getIntArrayPos(2, null));
        assertEquals(1, CalculateUtils.getMaxValuePos(new int[] {1, 3, 3}));
        assertEquals(0, CalculateUtils.getMinValuePos(new int[] {1, 3, 1}));
        // The expected 4294967294 is beyond the int range, so the total must be built without int
        // overflow.
        assertEquals(4294967294L, CalculateUtils.sum(new int[] {Integer.MAX_VALUE, Integer.MAX_VALUE}));
        assertTrue(CalculateUtils.isFloatEqual(0.1f, 0.1000001f));
    }

    @Test
    public void intsAreWrittenBigEndianButReadLittleEndian() {
        assertArrayEquals(new byte[] {1, 2, 3, 4}, ConvertUtils.intToBytes(0x01020304));
        // Writing puts the high byte first while reading treats the first byte as the lowest, so a
        // round trip reverses the bytes: 0x01020304 comes back as 0x04030201.
        assertEquals(0x04030201, ConvertUtils.bytes2Int(ConvertUtils.intToBytes(0x01020304)));
        assertEquals(-1, ConvertUtils.bytes2Int(new byte[] {-1, -1, -1, -1}));
        // Unlike bytes2Int, bytes2Long reads the high byte first: a 1 in the seventh byte gives
        // 256.
        assertEquals(256L, ConvertUtils.bytes2Long(new byte[] {0, 0, 0, 0, 0, 0, 1, 0}));
        assertEquals(-2L, ConvertUtils.bytes2Long(new byte[] {-1, -1, -1, -1, -1, -1, -1, -2}));
        assertEquals(-2L, ConvertUtils.bytes2Long(ConvertUtils.long2Bytes(-2L)));
        assertArrayEquals(new byte[] {(byte) 0xff, 1}, ConvertUtils.shortToBytes((short) 0xff01));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ConvertUtils.bytes2Int(new byte[3]));
    }

    @Test
    public void badTextGivesZeroOrFalse() {
        assertEquals(16, ConvertUtils.getInt("0x10"));
        assertEquals(0, ConvertUtils.getInt("abc"));
        assertEquals(0, ConvertUtils.getInt(null));
        assertEquals(0L, ConvertUtils.getLong("0x10"));
        assertEquals(123L, ConvertUtils.getLong("123"));
        assertEquals(0, ConvertUtils.getByte("128"));
        assertEquals(-128, ConvertUtils.getByte("-128"));
        assertEquals(0f, ConvertUtils.getFloat("1,5"), 0f);
        assertEquals(255, ConvertUtils.get16BandInt("ff"));
        // get16BandInt parses bare hex digits, so "ff" gives 255 while the "0x" prefix makes it
        // fail to 0, unlike getInt, which accepts "0x10".
        assertEquals(0, ConvertUtils.get16BandInt("0xff"));
        assertTrue(ConvertUtils.getBool("TRUE") && ConvertUtils.getBool("1"));
        assertFalse(ConvertUtils.getBool("yes") || ConvertUtils.getBool(null));
        // decode reads octal and hex; parsing stops at the first bad entry
        assertArrayEquals(new int[] {8, 16, 0, 0},
                CalculateUtils.strArrayToIntArray(new String[] {"010", "0x10", "x", "5"}));
        // Unlike strArrayToIntArray, one bad entry makes the whole result null.
        assertArrayEquals(null, ConvertUtils.stringArrayToIntArray(new String[] {"1", "x"}));
        assertArrayEquals(new int[] {10, -2}, ConvertUtils.stringArrayToIntArray(
                ConvertUtils.intArrayToStringArray(new int[] {10, -2})));
    }
}
