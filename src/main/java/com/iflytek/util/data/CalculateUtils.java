/*
 * Static helpers that format download progress with a unit picked from the total size, convert
 * between dp, sp and pixels using the context's display metrics, and search, sum or compare ints
 * and floats. The methods share no state and call none of each other.
 */
package com.iflytek.util.data;

import android.content.Context;

public final class CalculateUtils {
	private CalculateUtils() {
	}

	public static String byteCountToDisplaySize(int completedSize,
			int totalSize) {

		double unitCount = 1;
		char unit = 'B';

		// The unit is picked from totalSize alone and applied to both numbers. For example,
		// completed 512 and total 2048 fall in the K branch and give "0.50K/2.00K". Only totals
		// below 10 stay in bytes.
		if (totalSize < 10) {
			unit = 'B';
			unitCount = 1;
		} else if (totalSize < 1024 * 1024) {
			unit = 'K';
			unitCount = 1024;
		} else {
			unit = 'M';
			unitCount = 1024 * 1024;
		}

		// The unit char is spliced into the format pattern itself, so one pattern covers all three
		// units.
		return String.format("%.2f" + unit + "/%.2f" + unit, completedSize
				/ unitCount, totalSize / unitCount);
	}

	/**
	 * Adding ±0.5 before the int cast rounds half away from zero for both signs. For example, with
	 * density 1.5, 3 gives 0.5+4.5=5 and -3 gives -0.5-4.5=-5.
	 */
	public static int convertDipOrPx(Context context, int dip) {
		return (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip
				* context.getResources().getDisplayMetrics().density);
	}
	
	public static int convertPxOrDip(Context context, int px){
		return (int)((px >= 0 ? 1: -1) * 0.5f  + px / context.getResources().getDisplayMetrics().density);
	}

	/**
	 * A linear scan that returns the first matching index. It returns -1 for a null array, an
	 * empty array or no match.
	 */
	public static int getIntArrayPos(int value, int[] array) {

		if (array == null || array.length == 0) {
			return -1;
		}

		int length = array.length;
		for (int i = 0; i < length; i++) {
			if (array[i] == value) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * int取最小值
	 * 
	 * @param numbers
	 * @return
	 */
	public static int minimum(int... numbers) {
		// At least one argument is required, because numbers[0] is read before any length check.
		int result = numbers[0];

		int length = numbers.length;

		for (int i = 1; i < length; i++) {
			result = result < numbers[i] ? result : numbers[i];
		}

		return result;
	}

	public static int px2sp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(float pxValue, float scale) {
		return (int) (pxValue / scale + 0.5f);
	}
	
	//不对小数做四舍五入
	public static int px2spCeil(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Plain truncation toward zero, with no +0.5 as in px2sp.
		return (int) (pxValue / scale );
	}

	public static int sp2px(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	public static int sp2px(float spValue, float fontScale) {
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int[] strArrayToIntArray(String[] sArray) {
		int[] result = null;

		if (null == sArray) {
			return result;
		}

		int len = sArray.length;

		result = new int[len];

		for (int i = 0; i < len; ++i) {
			try {
				// Integer.decode also accepts 0x, # and leading-zero octal forms. On the first bad
				// entry the loop stops and later slots stay 0, so {"1","x","3"} gives [1,0,0].
				result[i] = Integer.decode(sArray[i]);
			} catch (NumberFormatException e) {
				break;
			}

		}
		return result;
	}

	public static int getMaxValuePos(int[] array) {
		// Returns 0 for null or empty input, the same as when the maximum sits at index 0. Because
		// the comparison is strict, ties keep the earliest index.
		int pos = 0; // 所要查找元素的引索

		if (array == null || array.length == 0) {
			return pos;
		}

		int len = array.length;
		for (int i = 1; i < len; i++) {
			if (array[i] > array[pos]) { // 如果array[i]的值大于最大值
				pos = i; // 更新大值的引索位置
			}
		}
		return pos;
	}

	public static int getMinValuePos(int[] array) {
		int pos = 0;

		if (array == null || array.length == 0) {
			return pos;
		}

		int len = array.length;
		for (int i = 1; i < len; i++) {
			if (array[i] < array[pos]) { // 如果array[i]的值小于最小值
				pos = i; // 更新最小值的引索位置
			}
		}
		return pos;
	}

	public static boolean isFloatEqual(float f1, float f2) {
		// Uses a fixed absolute tolerance of 1e-6, not one scaled to the operands' size.
		return Math.abs(f1 - f2) < 0.000001;
	}

	public static long sum(int[] array) {
		// A long accumulator keeps sums of large ints from wrapping past Integer.MAX_VALUE.
		long sum = 0;
		if (array == null || array.length == 0) {
			return sum;
		}

		for (int i : array) {
			sum += i;
		}

		return sum;

	}
}
