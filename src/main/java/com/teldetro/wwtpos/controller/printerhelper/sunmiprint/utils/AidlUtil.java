/*
 * Holds the single connection to the Sunmi print service. connectPrinterService binds it,
 * isConnect reports whether that binding exists, and the print methods pass text or QR data
 * through with left or centre alignment. finishPrint feeds paper and closes the current receipt.
 */
package com.teldetro.wwtpos.controller.printerhelper.sunmiprint.utils;

import android.content.Context;

import com.sunmi.printerservice.SunmiPrinterService;
import com.teldetro.wwtpos.utils.LogUtils;

/**
 * sunmi机 打印服务连接与打印调用
 */
public class AidlUtil {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static AidlUtil mAidlUtil = new AidlUtil();
    private SunmiPrinterService printerService;

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        return mAidlUtil;
    }

    /**
     * 连接打印服务
     */
    public void connectPrinterService(Context context) {
        // The application context is passed rather than the caller's, so the binding is not tied
        // to one screen.
        printerService = SunmiPrinterService.bind(context.getApplicationContext());
        LogUtils.i("打印服务已连接");
    }

    public boolean isConnect() {
        // Reports only that bind returned a service object.
        return printerService != null;
    }

    public void printText(String content, boolean center, float size) {
        // Uses printerService directly, so callers check isConnect first, as SunmiPrint does.
        printerService.printText(content, center ? SunmiPrinterService.ALIGN_CENTER : SunmiPrinterService.ALIGN_LEFT, size);
    }

    public void printQr(String data, boolean center) {
        printerService.printQrCode(data, center ? SunmiPrinterService.ALIGN_CENTER : SunmiPrinterService.ALIGN_LEFT);
    }

    /**
     * 走纸并结束本张小票
     */
    public void finishPrint() {
        // The three blank lines feed the paper past the tear edge before the receipt ends.
        printerService.printText("\n\n\n", SunmiPrinterService.ALIGN_LEFT, 24);
        printerService.endReceipt();
    }
}
