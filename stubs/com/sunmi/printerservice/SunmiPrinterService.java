/*
 * Stand-in for the Sunmi built-in printer service that the app binds to on Sunmi devices. It keeps
 * the lines of the receipt being printed and, on endReceipt, records it in PRINTED (one string per
 * receipt, lines joined by "\n") and logs it to System.out.
 */
package com.sunmi.printerservice;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SunmiPrinterService {
    public static final List<String> PRINTED = new CopyOnWriteArrayList<String>();
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;

    private final StringBuilder receipt = new StringBuilder();

    public static SunmiPrinterService bind(Context context) {
        return new SunmiPrinterService();
    }

    public void printText(String text, int align, float fontSize) {
        receipt.append(align == ALIGN_CENTER ? "[center] " : "").append(text);
        if (!text.endsWith("\n")) {
            receipt.append('\n');
        }
    }

    public void printQrCode(String content, int align) {
        receipt.append("[QR] ").append(content).append('\n');
    }

    public void endReceipt() {
        String text = receipt.toString();
        receipt.setLength(0);
        PRINTED.add(text);
        System.out.println("[sunmi printer] receipt " + PRINTED.size() + ":\n" + text);
    }
}
