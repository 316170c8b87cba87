/*
 * Stand-in for the LANDI (APOS) printer service. Items are queued with addText/addQrCode and
 * startPrint prints them as one receipt, recorded in PRINTED (one string per receipt, lines joined
 * by "\n") and logged to System.out.
 */
package com.landi.printerservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LandiPrinterService {
    public static final List<String> PRINTED = new CopyOnWriteArrayList<String>();
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;

    private final List<String> items = new ArrayList<String>();

    public static LandiPrinterService open(Context context) {
        return new LandiPrinterService();
    }

    public void addText(String text, int align, int size) {
        items.add((align == ALIGN_CENTER ? "[center] " : "") + (text.endsWith("\n") ? text : text + "\n"));
    }

    public void addQrCode(String content, int align) {
        items.add("[QR] " + content + "\n");
    }

    public void startPrint() {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(item);
        }
        items.clear();
        PRINTED.add(sb.toString());
        System.out.println("[landi printer] receipt " + PRINTED.size() + ":\n" + sb);
    }
}
