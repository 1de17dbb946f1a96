/*
 * Builds a one-line device description when the singleton is created, and exposes getters for
 * device identifiers, screen size and build fields. createInstance must run first, because
 * getInstance returns whatever is stored and is null before that. The constructor keeps the given
 * context and calls initDeviceInfo, which joins the build fields, OS release and screen size into
 * deviceInfo and then fetches the TelephonyManager. The identifier getters use that manager, so
 * they depend on this setup having run.
 */
package com.iflytek.cloud.im.core.environment;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.cloud.im.core.util.LogDebug;

import java.lang.reflect.Field;

/**
 * 设备信息，如厂商、型号、系统版本、屏幕尺寸
 */

public class DeviceEnvironment {
    private final String tag = "Environment";
    /**
     * Volatile so that the double-checked locking in createInstance publishes a fully built object
     * to other threads.
     */
    private static volatile DeviceEnvironment instance;
    private Context context;
    private TelephonyManager telephonyManager;
    private String deviceInfo;

    private DeviceEnvironment(Context context) {
        this.context = context;
        initDeviceInfo();
    }

    public static DeviceEnvironment getInstance() {
        return instance;
    }

    /**
     * Only the first context passed in is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static DeviceEnvironment createInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceEnvironment.class) {
                if (instance == null) {
                    instance = new DeviceEnvironment(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads a public static Build field by name through reflection, so a field missing on this
     * platform level yields "" instead of an error.
     */
    private String getBuildField(String name) {
        try {
            Field f = Build.class.getField(name);
            Build o = new Build();

            if (f != null) {
                return f.get(o).toString();
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * The result has the form manufacturer|model|product|ANDROID<release>|w*h, with |hardware
     * appended when that field can be read.
     */
    private void initDeviceInfo() {
        String release = android.os.Build.VERSION.RELEASE;
        StringBuffer s = new StringBuffer();

        s.append(getBuildField("MANUFACTURER"));
        s.append('|');
        s.append(getBuildField("MODEL"));
        s.append('|');
        s.append(getBuildField("PRODUCT"));
        s.append('|');

        s.append("ANDROID" + release);
        s.append('|');
        s.append(getScreenSize());


        // Build.HARDWARE exists from API level 8, so it is only read above level 7.
        if (android.os.Build.VERSION.SDK_INT > 7) {
            s.append("|" + getBuildField("HARDWARE"));
        }

        deviceInfo = s.toString();

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getScreenSize() {
        int w, h;

        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int landW = metrics.widthPixels;
        int landH = metrics.heightPixels;

        // Orientation 0 keeps the reported width and height; any other rotation swaps them. For
        // example, 1920 wide by 1080 high at rotation 1 gives "1080*1920".
        if (display.getOrientation() == 0) {
            w = display.getWidth();
            h = display.getHeight();
        } else {
            h = display.getWidth();
            w = display.getHeight();
        }

        return w + "*" + h;
    }

    public String getSubscriberId() {
        String result = "";

        // Any exception, such as a missing permission, is logged and "" is returned.
        try {
            result = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            LogDebug.d(tag, "", e);
        }

        return result;
    }

    public String getDeviceId() {
        String result = "";

        try {
            result = telephonyManager.getDeviceId();
        } catch (Exception e) {
            LogDebug.d(tag, "", e);
        }

        return result;
    }

    public String getModel() {
        return getBuildField("MODEL");
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return getBuildField("MANUFACTURER");
    }

    /**
     * 联网类型,如wifi
     *
     * @return 联网类型
     */
    public String getNetworkType() {
        return "wifi";
    }



    /**
     * 获取MacAddress
     *
     * @return mac地址
     */
    public String getMacAddress() {
        String addr = "";
        try {
            // Any failure while getting the Wi-Fi service or connection info is logged, and the
            // method returns "".
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            addr = info.getMacAddress();
        } catch (Exception e) {
            LogDebug.e(tag, "getMacAddress error");

        }

        return addr;
    }
}
