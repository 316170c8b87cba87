/*
 * Stand-in for the Weipos POS SDK's device entry point (cn.weipass.pos.sdk.impl.WeiposImpl): the
 * device's info and its printers. PRINTED holds every receipt the printers have finished, one
 * string per receipt, lines joined by "\n", oldest first.
 */
package cn.weipass.pos.sdk.impl;

import android.os.Build;

import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Printer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiposImpl {
    public static final List<String> PRINTED = new CopyOnWriteArrayList<String>();

    private static final WeiposImpl INSTANCE = new WeiposImpl();

    public static WeiposImpl as() {
        return INSTANCE;
    }

    /** JSON with the device's serial number as snCode and en. */
    public String getDeviceInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("snCode", Build.SERIAL);
            json.put("en", Build.SERIAL);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public Printer openPrinter() {
        return new Printer();
    }

    public LatticePrinter openLatticePrinter() {
        return new LatticePrinter();
    }
}
