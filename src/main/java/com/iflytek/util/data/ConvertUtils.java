/*
 * Converts between ints, shorts and longs and byte arrays, and parses strings into numbers or
 * booleans, falling back to 0 or false on null or bad input. It also renders byte counts as B/K/M
 * size text and maps int arrays to string arrays and back. Each method works alone, apart from
 * long2Bytes, which delegates to a private writer.
 */
package com.iflytek.util.data;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class ConvertUtils {

	private ConvertUtils() {
	}

	/**
	 * Writes big-endian: buf[0] receives bits 63–56. buf must hold at least 8 bytes.
	 */
	private static void writeLongToBytes(byte[] buf, long res) {

		for (int i = 0; i < 8; i++) {
			int offset = 64 - (i + 1) * 8;
			buf[i] = (byte) ((res >> offset) & 0xff);
		}

	}

	/**
	 * Reads the first four bytes little-endian, with b[0] as the lowest byte, so {1,0,0,0} gives
	 * 1.
	 */
	public static int bytes2Int(byte[] b) {

		int mask = 0xff;

		int temp = 0;
		int res = 0;

		for (int i = 0; i < 4; i++) {
			// The mask stops a negative byte from sign-extending into the upper bits before the
			// shift.
			temp = b[i] & mask;
			res |= temp << i * 8;
		}

		return res;
	}

	/**
	 * Reads eight bytes big-endian, the same order long2Bytes writes.
	 */
	public static long bytes2Long(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		long res = 0;
		for (int i = 0; i < 8; i++) {
			res <<= 8;
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	public static int get16BandInt(String sz) {

		int hex16 = 0;

		if (null != sz) {
			try {
				// Radix 16 without a prefix: "ff" gives 255, but "0xff" fails and leaves 0.
				hex16 = Integer.valueOf(sz, 16);
			} catch (NumberFormatException e) {
				// do nothing
			}

		}

		return hex16;

	}

	public static boolean getBool(String sz) {

		if (null != sz) {

			// Only "1" or "true" in any case count as true. Everything else, including "yes", is
			// false.
			if (sz.equals("1") || sz.equalsIgnoreCase("true")) {
				return true;
			}
		}

		return false;
	}

	public static byte getByte(String sz) {
		if (null != sz) {
			try {
				// Byte.decode throws NumberFormatException for values outside -128..127 as well,
				// so those also end as 0.
				return Byte.decode(sz);
			} catch (NumberFormatException e) {
				// do nothing.
			}
		}

		return 0;
	}

	public static float getFloat(String sz) {
		if (null != sz) {
			try {
				return Float.parseFloat(sz);
			} catch (NumberFormatException e) {
				// do nothing.
			}
		}

		return 0f;
	}

	public static int getInt(String sz) {

		if (null != sz) {

			try {
				return Integer.decode(sz);
			} catch (NumberFormatException e) {
				// do nothing.
			}
		}

		return 0;
	}

	public static long getLong(String value) {
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				// 出错直接返回0；
			}
		}

		return 0;
	}

	/**
	 * Zero gives "0" with no unit. For other sizes the default-locale NumberFormat keeps at most
	 * two decimals, so 1536 gives "1.5K".
	 */
	public static String getSize(long size) {

		if (size == 0) {
			return "0";
		} else {

			final StringBuilder formatSize = new StringBuilder(6);
			final DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
			df.setMaximumFractionDigits(2);
			if (size < 1024) {
				formatSize.append(size);
				formatSize.append("Bytes");
			} else if (size < 1024 * 1024) {
				formatSize.append(df.format(size / 1024.0));
				formatSize.append("K");
			} else {
				formatSize.append(df.format(size / (1024.0 * 1024.0)));
				formatSize.append("M");
			}

			return formatSize.toString();
		}

	}

	/**
	 * Big-endian: buf[0] holds the top eight bits.
	 */
	public static byte[] intToBytes(int res) {
		byte[] buf = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = 32 - (i + 1) * 8;
			buf[i] = (byte) ((res >> offset) & 0xff); // 0~3
		}
		return buf;
	}

	public static byte[] shortToBytes(short res) {
		byte[] buf = new byte[2];

		buf[0] = (byte) ((res >> 8) & 0xff);
		buf[1] = (byte) (res & 0xff);
		return buf;
	}

	public static String[] intArrayToStringArray(int[] iArray) {

		// Empty input yields null rather than an empty array.
		if (iArray == null || iArray.length == 0) {
			return null;
		}

		int len = iArray.length;

		String[] result = new String[len];

		for (int i = 0; i < len; i++) {
			result[i] = String.valueOf(iArray[i]);
		}

		return result;

	}

	public static byte[] long2Bytes(long res) {

		byte[] buf = new byte[8];
		writeLongToBytes(buf, res);
		return buf;
	}

	public static int[] stringArrayToIntArray(String[] sArray) {
		int[] result = null;

		if (sArray == null || sArray.length == 0) {
			return result;
		}

		int len = sArray.length;

		result = new int[len];

		for (int i = 0; i < len; i++) {
			try {
				// Integer.valueOf accepts decimal only. One bad entry discards the whole result as
				// null.
				result[i] = Integer.valueOf(sArray[i]);
			} catch (NumberFormatException e) {
				result = null;
				break;
			}
		}

		return result;
	}

}
