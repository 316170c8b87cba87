/*
 * Prints a list of receipt lines on a LANDI terminal. Each entry with content is queued as a QR
 * code or as text, and printing starts only after the whole list is queued.
 */
package com.teldetro.wwtpos.controller.printerhelper;

import android.content.Context;

import com.landi.printerservice.LandiPrinterService;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;

import java.util.List;

/**
 * LANDI机 打印
 */
public class AposPrint {

    public void print(Context context, List<PrintDataInfo> datas) {
        LandiPrinterService printer = LandiPrinterService.open(context);
        for (PrintDataInfo info : datas) {
            // Entries with null content are skipped, so the rest still print.
            if (info.getContent() == null) {
                continue;
            }
            // Any position other than exactly "center", including null, is printed left-aligned.
            int align = "center".equals(info.getPosition()) ? LandiPrinterService.ALIGN_CENTER : LandiPrinterService.ALIGN_LEFT;
            if ("qrcode".equals(info.getType())) {
                printer.addQrCode(info.getContent().trim(), align);
            } else {
                // Size "3" prints at 32; every other size, including null, prints at 24.
                printer.addText(info.getContent(), align, "3".equals(info.getSize()) ? 32 : 24);
            }
        }
        printer.startPrint();
    }
}
