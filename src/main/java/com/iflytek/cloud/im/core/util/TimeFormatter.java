package com.iflytek.cloud.im.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，用于日志
 */
public class TimeFormatter {

    /**
     * @param timeMillis epoch ms
     * @return 如 "2024-01-31 08:05:09.123"，本地时区
     */
    public static String format(long timeMillis) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }
}
