package com.iflytek.download.task;

/**
 * The networks a task may download over. A task whose net type is none of these is not shown in
 * notifications.
 */
public final class NetTypeUtils {
    /** Any connected network. */
    public static final int NET_TYPE_ANY = 0;
    /** Wi-Fi only. */
    public static final int NET_TYPE_WIFI = 1;
    /** Mobile data only. */
    public static final int NET_TYPE_MOBILE = 2;

    private NetTypeUtils() {
    }

    public static boolean isExcluded(int netType) {
        return netType != NET_TYPE_ANY && netType != NET_TYPE_WIFI && netType != NET_TYPE_MOBILE;
    }
}
