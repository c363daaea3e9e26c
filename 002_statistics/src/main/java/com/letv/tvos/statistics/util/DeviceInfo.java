/*
 * Gathers device, app and channel facts into public static fields that the statistics code reads.
 * Fields taken from Build and the random uuid are fixed when the class loads. init fills the rest
 * from the Context: screen size, MAC addresses, package data, manifest meta-data, the box flag,
 * the system-app flag, SIM and IMEI. init validates the channel and requires an app key, so it
 * must run before any of these fields are trusted.
 */
package com.letv.tvos.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.letv.tvos.statistics.exception.LetvSdkAppkeyNotFoundException;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {

    /** sdk版本号 */
    public static String sdkVersion = "2.0";
    /** 产品ID */
    public static String productId = "88";
    /** 平台类型 */
    public static String platformType = "2";
    /** SDK版本,如19 */
    public static int sdkInt = Build.VERSION.SDK_INT;

    /** 厂商 */
    public static String brand = Build.BRAND;
    /** 设备 */
    public static String device = Build.DEVICE;
    /** 产品 */
    public static String model = Build.MODEL;
    /** 硬件 */
    public static String hardware = Build.HARDWARE;
    /** 版本 */
    public static String buildId = Build.ID;

    /** 序列号 */
    public static String serialNumber = Build.SERIAL;
    /** mac地址，优先取以太网mac，否则取wireless mac */
    public static String macAddress;

    /** 是否机顶盒标志：0不是 1是 */
    public static int letvBoxFlag = 0;

    /** 以太网mac地址 */
    public static String ethMac = "000000000000";
    /** wireless mac地址 */
    public static String wlanMac = "000000000000";

    /** 随机生成的唯一id */
    public static String uuid = UUID.randomUUID().toString();
    /** 机顶盒型号 */
    public static String letvDeviceModel = null;

    /** 渠道名称 */
    public static String channelName = "";

    /** 获取屏幕长X宽 */
    public static String screenResolution;

    /** 是否系统app */
    public static String systemAppFlag;

    /** sim卡序列号 */
    public static String simSerialNumber;

    /** 客户端数据暂存的状态 */
    public static String statusFlag = "1";

    /** 当前应用的包名 */
    public static String packageName;

    /** 当前应用的versionName */
    public static String versionName;

    /** SDK appkey */
    public static String appKey;

    /** imei码 */
    public static String imei;

    /**
     * Fills the context-dependent fields in a fixed order. It throws IllegalArgumentException for
     * a malformed channel and LetvSdkAppkeyNotFoundException when no app key is found.
     */
    public static void init(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        screenResolution = display.getWidth() + "_" + display.getHeight();

        // 得到wlan ＆ eth mac地址
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        // The MAC reported by WifiManager is tried first, and the sysfs wlan0 file is read only
        // when that gives null.
        wlanMac = wifiInfo != null ? wifiInfo.getMacAddress() : null;
        ethMac = DeviceUtil.getEthMac();
        if (wlanMac == null) {
            wlanMac = DeviceUtil.getWlanMac();
        }
        // The ethernet MAC wins, and wireless is used only when ethernet is null or empty. For
        // example, eth "" and wlan "aa:bb:cc:dd:ee:ff" give macAddress "aabbccddeeff".
        macAddress = ethMac;
        if (macAddress == null || "".equals(macAddress)) {
            macAddress = wlanMac;
        }
        // Any address that is still missing becomes twelve zeros, so every MAC field is non-null
        // before the colon stripping below.
        if (ethMac == null || "".equals(ethMac)) {
            ethMac = "000000000000";
        }
        if (wlanMac == null || "".equals(wlanMac)) {
            wlanMac = "000000000000";
        }
        if (macAddress == null || "".equals(macAddress)) {
            macAddress = "000000000000";
        }
        // 去掉mac地址中的冒号
        macAddress = macAddress.replace(":", "");
        // The replace calls are safe to make here because the fallbacks above guarantee non-null
        // values.
        ethMac = ethMac.replace(":", "");
        wlanMac = wlanMac.replace(":", "");

        packageName = context.getPackageName();
        try {
            // If the package lookup fails, versionName keeps whatever it held before, which is
            // null on the first run.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        statusFlag = "1";

        // 读取appkey到内存
        if (appKey == null || appKey.equals("")) {
            // A key assigned before init is kept, and the manifest meta-data is consulted only
            // when the key is null or empty.
            appKey = readMetaData(context, "LetvSDKAppKey");
        }
        // readMetaData returns the value's toString, so a numeric meta-data entry also comes back
        // as text.
        channelName = readMetaData(context, "LetvSDKChannel");
        if (channelName == null || "".equals(channelName)) {
            channelName = "default";
        }
        // channel 由字母、数字、下划线组成，不超过30个字符
        String regex = "^[A-Za-z0-9][A-Za-z0-9_]{0,29}";
        // The pattern needs a letter or digit first, then at most 29 letters, digits or
        // underscores, for 30 characters in all. "box_01" passes, and "_box" or a 31-character
        // name throws.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(channelName);
        if (!channelName.equals("") && !m.matches()) {
            throw new IllegalArgumentException("channel 由字母、数字、下划线组成，不超过30个字符");
        }
        // The app key is checked after the channel, so a bad channel is reported first even when
        // the key is also missing.
        if (appKey == null || appKey.equals("")) {
            throw new LetvSdkAppkeyNotFoundException();
        }

        // letvDeviceModel stays null when the manifest has no such entry.
        letvDeviceModel = readMetaData(context, "LetvSDKDeviceModel");

        // The flag is 1 when either launcher package is installed or the manager class can be
        // loaded, and 0 otherwise.
        letvBoxFlag = (hasPackage(context, "com.letv.t2.launcher") || classExists("com.android.letvmanager.LetvManager")
                || hasPackage(context, "com.letv.t1.launcher")) ? 1 : 0;

        // isSystemApp looks up the static packageName, so it must run after packageName is set
        // above.
        systemAppFlag = isSystemApp(context) ? "1" : "0";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null SIM serial is stored as an empty string.
        simSerialNumber = telephonyManager.getSimSerialNumber();
        if (simSerialNumber == null) {
            simSerialNumber = "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm != null ? tm.getDeviceId() : null;
    }

    // 读取该包名的文件的meta-data属性
    private static String readMetaData(Context ctx, String key) {
        // The value stays null when the application info or its meta-data bundle is absent, or
        // when the package lookup fails.
        Object value = null;
        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.get(key);
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    // 判断是否系统预装应用
    private static boolean isSystemApp(Context ctx) {
        PackageInfo sysPackage;
        try {
            // This reads the field packageName, not a parameter, and returns true only when the
            // FLAG_SYSTEM bit is set.
            sysPackage = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            if ((sysPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 检查设备中是否存在指定包名的应用
     * 
     * @param context
     * @param packageName
     *            包名，如：com.letv.t2.launcher
     */
    private static boolean hasPackage(Context context, String packageName) {
        PackageManager packageManager = null;
        packageManager = context.getPackageManager();
        boolean flag = false;
        if (packageManager == null) {
            return flag;
        }
        try {
            // A successful lookup alone proves the package is installed, and the returned info is
            // not used.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            flag = true;
            return flag;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return flag;
        }
    }

    /**
     * 判断类是否存在
     * 
     * @param className
     *            类名
     * @return 类存在时返回true
     */
    private static boolean classExists(String className) {
        try {
            // Loading succeeds only if the class is visible to this class's loader.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
