/*
 * Static helpers that read package, device and screen details from an Android Context and hold one
 * shared wake lock. The device serial lookup branches on the POS type kept by PrintManage. One
 * branch reads a system property through reflection. Another parses a JSON device-info string from
 * WeiposImpl and, as a side effect, stores latitude and longitude in preferences. The remaining
 * types fall back to the telephony device id. Many of these lookups catch their errors and return
 * null, zero, false or an empty string instead of throwing.
 */
package com.teldetro.wwtpos.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.teldetro.wwtpos.controller.printerhelper.PrintManage;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Throwing here, not just keeping the constructor private, also stops instantiation through
     * reflection.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    /**
     * 获取app名字
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Only NameNotFoundException is caught, so the manifest label must be a string
            // resource that getString can resolve.
            int labelRes = pi.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return appName;
    }
    /**
     *  获取versionName
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }
    /**
     * 获取versionCode
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Zero is what callers get if the package lookup fails.
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 判断当前apk包是否是在debug下
     *
     * @param context
     * @return
     */
    public static boolean isApkInDebug(Context context) {
        boolean bDebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The bit is set when the app is built as debuggable, so any other flag bits do not
            // affect the result.
            bDebug = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }
        return bDebug;
    }

    /**
     * 判断某包名app是否是在debug下
     *
     * @param context
     * @param packageName 包名
     * @return
     */
    public static boolean isApkDebugable(Context context, String packageName) {
        try {
            // An unknown package name throws NameNotFoundException, which lands in the catch below
            // and gives false.
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            if (pkginfo != null) {
                ApplicationInfo info = pkginfo.applicationInfo;
                return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            // getDeviceId can throw, for example without the phone-state permission, and a null
            // service also fails inside this try; either way the result stays null.
            imei = tm.getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * 获取屏幕宽度:单位：像素（px）
     *
     * @param context
     * @return
     */
    public static int getScreenW(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The width comes from the resources' display metrics, so it follows the current
        // orientation.
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度:单位：像素（px）
     *
     * @param context
     * @return
     */
    public static int getScreenH(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    public static String getAndroiodScreenProperty(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        LogUtils.i("屏幕宽度（像素）：" + width);
        LogUtils.i("屏幕高度（像素）：" + height);
        LogUtils.i("屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        LogUtils.i("屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        LogUtils.i("屏幕宽度（dp）：" + screenWidth);
        LogUtils.i("屏幕高度（dp）：" + screenHeight);
        // The returned text holds the same six values that were just logged, one per line, with no
        // trailing newline.
        StringBuffer sb = new StringBuffer();
        sb.append("屏幕宽度（像素）：" + width);
        sb.append("\n");
        sb.append("屏幕高度（像素）：" + height);
        sb.append("\n");
        sb.append("屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        sb.append("\n");
        sb.append("屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        sb.append("\n");
        sb.append("屏幕宽度（dp）：" + screenWidth);
        sb.append("\n");
        sb.append("屏幕高度（dp）：" + screenHeight);
        return sb.toString();
    }

    public static String getSN(Context ctx) {
        // APOS and any unrecognised POS type both end up with the telephony device id, so only the
        // SUNMIPOS and WPOS types read a hardware serial.
        int currPosType = PrintManage.getInstance().getCurrPostype();
        if (currPosType == PrintManage.SUNMIPOS) {
            return getSMSN();
        } else if (currPosType == PrintManage.WPOS) {
            return getWposSN(ctx);
        } else if (currPosType == PrintManage.APOS) {
            return getIMEI(ctx);
        } else {
            return getIMEI(ctx);
        }
    }

    public static String getSMSN() {
        String sn = "";
        try {
            // SystemProperties is reached by reflection; get is static, so the receiver passed to
            // invoke is ignored.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            LogUtils.i("the sn:" + get.invoke(c, "ro.serialno"));
            // The "%.4s" format cuts the value to its first four characters; the property is read
            // three times in this method.
            LogUtils.i("First four characters:" + String.format("%.4s", get.invoke(c, "ro.serialno")));
            // Any reflection failure leaves sn as the empty string it started with.
            sn = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }

    public static String getSMClientSN() {
        String sn = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            LogUtils.i("the customer sn:" + get.invoke(c, "gsm.serial1"));
            sn = (String) get.invoke(c, "gsm.serial1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }

    public static String getWposEN(Context ctx) {
        // 获取设备信息
        String deviceInfo = WeiposImpl.as().getDeviceInfo();
        if (deviceInfo != null) {
           LogUtils.i("设备信息返回结果：" + deviceInfo);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(deviceInfo);

                String snCode = jsonObject.optString("snCode");
                String en = jsonObject.optString("en");
                long lat = jsonObject.optLong("latitude");
                long lon = jsonObject.optLong("longitude");
                // Each call writes the coordinates to preferences, so an EN lookup and an SN
                // lookup both refresh the stored values; missing keys are stored as 0.
                PreferencesUtils.putLong(ctx, "lat", lat);
                PreferencesUtils.putLong(ctx, "lon", lon);

                if (en != null) {
                    LogUtils.i("en = " + en);
                    return en;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null device-info string or malformed JSON ends here with an empty string.
        return "";
    }
    /**
     * This is the same parse as getWposEN, but it returns snCode instead of en.
     */
    public static String getWposSN(Context ctx) {
        // 获取设备信息
        String deviceInfo = WeiposImpl.as().getDeviceInfo();
        if (deviceInfo != null) {
            LogUtils.i("设备信息返回结果：" + deviceInfo);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(deviceInfo);

                String snCode = jsonObject.optString("snCode");
                String en = jsonObject.optString("en");
                long lat = jsonObject.optLong("latitude");
                long lon = jsonObject.optLong("longitude");
                PreferencesUtils.putLong(ctx, "lat", lat);
                PreferencesUtils.putLong(ctx, "lon", lon);

                if (snCode != null) {
                    LogUtils.i("snCode = " + snCode);
                    return snCode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }


    /**
     * One lock is shared by every caller of setScreenKeepLignt in the process.
     */
    private static PowerManager.WakeLock wl;

    public static void setScreenKeepLignt(Context ctx, boolean keepOn) {
        if (wl == null) {
            // The application context is used so that the static lock does not hold on to the
            // caller's Activity.
            PowerManager pManager = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wl = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wwtpos");
            // Without reference counting, a single release cancels any number of earlier acquires.
            wl.setReferenceCounted(false);
        }
        if (keepOn) {
            wl.acquire();
        } else {
            wl.release();
        }
    }
}
