/*
 * Lays out receipts for the lattice printer and a plain test page for the other printer type, and
 * turns printer event codes into messages. Each print method queues text and QR code lines on the
 * printer it is given, adds the trailing feed, then calls submitPrint, so nothing reaches the
 * paper before that last call. The list form takes each line's layout from PrintDataInfo fields.
 * The other forms fix the positions of title, subtitle, code and body themselves.
 */
package com.teldetro.wwtpos.controller.printerhelper.wprint;

import android.content.Context;
import android.text.TextUtils;

import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Printer;

import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.AppUtils;
import com.teldetro.wwtpos.utils.TimeUtils;

import java.util.List;

/**
 * weipos机 打印排版工具
 */
public class ToolsUtil {
    //二维码边长（点）
    private static final int QRCODE_SIZE = 240;
    //末尾走纸，便于撕纸
    private static final String FEED = "\n\n\n";

    /**
     * 按每一项的位置(center/left)、类型(txt/qrcode)、字号("2"/"3")打印一张小票
     */
    public static void printLatticeCommon(Context context, List<PrintDataInfo> datas, LatticePrinter latticePrinter) {
        // A line whose content is null is skipped and the loop goes on with the rest; any other
        // null field falls to the defaults below.
        for (PrintDataInfo info : datas) {
            if (info.getContent() == null) {
                continue;
            }
            // Only the exact text "center" centres a line; "left", any other value or null prints
            // left-aligned.
            int align = "center".equals(info.getPosition()) ? Printer.ALIGN_CENTER : Printer.ALIGN_LEFT;
            if ("qrcode".equals(info.getType())) {
                // Content is trimmed only for codes, so surrounding spaces or newlines are not
                // encoded, while text lines keep their own line breaks.
                latticePrinter.printQrCode(info.getContent().trim(), align, QRCODE_SIZE);
            } else {
                latticePrinter.printText(info.getContent(), align, getFontSize(info.getSize()));
            }
        }
        // The feed and the submit run once, after all lines; an empty list still feeds paper.
        latticePrinter.printText(FEED, Printer.ALIGN_LEFT, Printer.FONT_MEDIUM);
        latticePrinter.submitPrint();
    }

    public static void printLatticeCommon(Context context, String title, String msg, LatticePrinter latticePrinter) {
        latticePrinter.printText(title, Printer.ALIGN_CENTER, Printer.FONT_LARGE);
        latticePrinter.printText(msg, Printer.ALIGN_LEFT, Printer.FONT_MEDIUM);
        latticePrinter.printText(FEED, Printer.ALIGN_LEFT, Printer.FONT_MEDIUM);
        latticePrinter.submitPrint();
    }

    /**
     * Subtitle and code are optional and left out when null or empty; title and message are always
     * printed.
     */
    public static void printLatticeCommon(Context context, String title, String subtitle, String qrcode, String msg, LatticePrinter latticePrinter) {
        latticePrinter.printText(title, Printer.ALIGN_CENTER, Printer.FONT_LARGE);
        if (!TextUtils.isEmpty(subtitle)) {
            latticePrinter.printText(subtitle, Printer.ALIGN_CENTER, Printer.FONT_MEDIUM);
        }
        if (!TextUtils.isEmpty(qrcode)) {
            latticePrinter.printQrCode(qrcode.trim(), Printer.ALIGN_CENTER, QRCODE_SIZE);
        }
        latticePrinter.printText(msg, Printer.ALIGN_LEFT, Printer.FONT_MEDIUM);
        latticePrinter.printText(FEED, Printer.ALIGN_LEFT, Printer.FONT_MEDIUM);
        latticePrinter.submitPrint();
    }

    /**
     * 普通打印机打印测试页
     */
    public static void printNormal(Context context, Printer printer) {
        printer.printText("打印测试\n", Printer.ALIGN_CENTER, Printer.FONT_LARGE);
        // One text call carries both lines, joined by newlines, in medium left-aligned type.
        printer.printText(AppUtils.getAppName(context) + "\n" + "打印时间：" + TimeUtils.getCurrentTime() + "\n", Printer.ALIGN_LEFT, Printer.FONT_MEDIUM);
        printer.printText(FEED, Printer.ALIGN_LEFT, Printer.FONT_MEDIUM);
        printer.submitPrint();
    }

    /**
     * 打印机事件转为提示信息
     */
    public static String getPrintErrorInfo(int what, String info) {
        // Only EVENT_OK and EVENT_ERROR get fixed texts; any other code is reported with its raw
        // number and the info appended.
        if (what == IPrint.EVENT_OK) {
            return "打印成功";
        } else if (what == IPrint.EVENT_ERROR) {
            return "打印失败：" + info;
        }
        return "打印机未知状态(" + what + ")：" + info;
    }

    private static int getFontSize(String size) {
        // Only "3" maps to large type; "2", null and anything else print medium.
        if ("3".equals(size)) {
            return Printer.FONT_LARGE;
        }
        return Printer.FONT_MEDIUM;
    }
}
