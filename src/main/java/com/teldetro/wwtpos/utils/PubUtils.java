/*
 * Request and display helpers. They add device, app and saved-login fields to a parameter map, log
 * maps with the password masked, and build an authorization value from the stored token and
 * account. They also map numeric codes to Chinese labels and convert yuan amount strings to fen.
 */
package com.teldetro.wwtpos.utils;

import android.content.Context;
import android.os.Build;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class PubUtils {

    /**
     * 添加公共参数
     *
     * @param context
     * @param map
     * @return
     */
    public static Map addCommParams(Context context, Map<String, String> map) {
        // The caller's map is changed in place, and the same map is returned.
        map.put("systemType", "2");
        map.put("systemVersionCode", "" + Build.VERSION.SDK_INT);//系统版本号
        map.put("systemVersionName", Build.MODEL + "-" + Build.VERSION.RELEASE);//系统版本名
        map.put("appVersionCode", AppUtils.getVersionCode(context) + "");//app版本号
        map.put("appVersionName", AppUtils.getVersionName(context));//app版本名

        String acc = PreferencesUtils.getString(context, "account");
        String pwd = PreferencesUtils.getString(context, "password");
        // Credentials are added only when both the account and the password are non-empty;
        // otherwise neither key is set.
        if (acc != null && !acc.equals("") && pwd != null && !pwd.equals("")) {
            map.put("account", acc);
            map.put("password", pwd);
        }
        return map;
    }

    public static void printParams(Map<String, String> map) {

        for (String key : map.keySet()) {
            // Only the exact key "password" is masked, and every other value is logged as it is.
            String value = "password".equals(key) ? "******" : map.get(key);
            LogUtils.i("key= " + key + ", value= " + value);
        }
    }

    public static String getAuthorization(Context context) {
        // authorization 是 取出token+account，然后进行Base64编码
        String token = PreferencesUtils.getString(context, "token");
        String acc = PreferencesUtils.getString(context, "account");
        // If getString returns null for either key, string concatenation inserts the text "null"
        // before encoding.
        String orginStr = token + acc;
        return Base64Util.encode(orginStr);
    }

    public static String getPayMethodStr(int payMethod) {
        String payMethodStr = "";
        // Codes other than 1, 2 and 3 give an empty string.
        if (payMethod == 1) {
            payMethodStr = "微信";
        } else if (payMethod == 2) {
            payMethodStr = "支付宝";
        } else if (payMethod == 3) {
            payMethodStr = "银联";
        }
        return payMethodStr;
    }

    public static String getStatus(int state) {
        String stateStr = "";
        // States other than 0, 1 and 2 give an empty string.
        if (state == 0) {
            stateStr = "未确认";
        } else if (state == 1) {
            stateStr = "成功";
        } else if (state == 2) {
            stateStr = "失败";
        }
        return stateStr;
    }

    public static String getOrderType(int orderType) {
        String orderTypeStr = "";
        if (orderType == 1) {
            orderTypeStr = "消费";
        } else if (orderType == 2) {
            orderTypeStr = "退款";
        } else {
            orderTypeStr = "不详";
        }
        return orderTypeStr;
    }

    /**
     * 元转成分
     *
     * @param amount
     * @return
     */
    public static String yuan2fen(String amount) {
        // A non-numeric amount makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal yuan = new BigDecimal(amount);
        BigDecimal hundred = new BigDecimal("100");
        BigDecimal fen = yuan.multiply(hundred);
        double d = fen.doubleValue();
        // DecimalFormat rounds half-even: "12.34" becomes "1234", and "0.005" becomes 0.5 fen,
        // which rounds to "0".
        DecimalFormat df = new DecimalFormat("0");
        return df.format(d);
    }
    public static int yuan2intfen(String amount) {
        BigDecimal yuan = new BigDecimal(amount);
        BigDecimal hundred = new BigDecimal("100");
        BigDecimal fen = yuan.multiply(hundred);
        double d = fen.doubleValue();
        DecimalFormat df = new DecimalFormat("0");
        // Integer.valueOf throws NumberFormatException for results above 2147483647 fen, so
        // amounts over 21474836.47 yuan fail.
        return Integer.valueOf(df.format(d));
    }
}
