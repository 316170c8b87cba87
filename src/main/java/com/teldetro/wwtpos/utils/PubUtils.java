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
        map.put("systemType", "2");
        map.put("systemVersionCode", "" + Build.VERSION.SDK_INT);//系统版本号
        map.put("systemVersionName", Build.MODEL + "-" + Build.VERSION.RELEASE);//系统版本名
        map.put("appVersionCode", AppUtils.getVersionCode(context) + "");//app版本号
        map.put("appVersionName", AppUtils.getVersionName(context));//app版本名

        String acc = PreferencesUtils.getString(context, "account");
        String pwd = PreferencesUtils.getString(context, "password");
        if (acc != null && !acc.equals("") && pwd != null && !pwd.equals("")) {
            map.put("account", acc);
            map.put("password", pwd);
        }
        return map;
    }

    public static void printParams(Map<String, String> map) {

        for (String key : map.keySet()) {
            String value = "password".equals(key) ? "******" : map.get(key);
            LogUtils.i("key= " + key + ", value= " + value);
        }
    }

    public static String getAuthorization(Context context) {
        // authorization 是 取出token+account，然后进行Base64编码
        String token = PreferencesUtils.getString(context, "token");
        String acc = PreferencesUtils.getString(context, "account");
        String orginStr = token + acc;
        String authorization = Base64Util.encode(orginStr);
        return authorization;
    }

    public static String getPayMethodStr(int payMethod) {
        String payMethodStr = "";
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
        String str = "";
        if (orderType == 1) {
            str = "消费";
        } else if (orderType == 2) {
            str = "退款";
        } else {
            str = "不详";
        }
        return str;
    }

    /**
     * 元转成分
     *
     * @param amount
     * @return
     */
    public static String yuan2fen(String amount) {
        BigDecimal bigDecimal1 = new BigDecimal(amount);
        BigDecimal bigDecimal2 = new BigDecimal("100");
        BigDecimal multiply = bigDecimal1.multiply(bigDecimal2);
        double d = multiply.doubleValue();
        DecimalFormat df = new DecimalFormat("0");
        String s = df.format(d);

        return s;
    }
    public static int yuan2intfen(String amount) {
        BigDecimal bigDecimal1 = new BigDecimal(amount);
        BigDecimal bigDecimal2 = new BigDecimal("100");
        BigDecimal multiply = bigDecimal1.multiply(bigDecimal2);
        double d = multiply.doubleValue();
        DecimalFormat df = new DecimalFormat("0");
        String s = df.format(d);
        int i = Integer.valueOf(s);
        return i;
    }
}
