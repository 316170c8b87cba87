/*
 * Prints a list of receipt lines on a Sunmi terminal through AidlUtil. It stops with a toast when
 * the print service is not connected. Otherwise it sends each entry with content as a QR code or
 * as text, then feeds paper and ends the receipt.
 */
package com.teldetro.wwtpos.controller.printerhelper;

import android.content.Context;

import com.teldetro.wwtpos.controller.printerhelper.sunmiprint.utils.AidlUtil;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.util.List;

/**
 * sunmi机 打印（通过打印服务）
 */
public class SunmiPrint {

    public void print(Context context, List<PrintDataInfo> datas) {
        AidlUtil aidlUtil = AidlUtil.getInstance();
        // isConnect is true only after connectPrinterService has run, so without that call nothing
        // prints.
        if (!aidlUtil.isConnect()) {
            ToastUtils.show(context, "打印服务未连接，请稍后再试");
            return;
        }
        for (PrintDataInfo info : datas) {
            if (info.getContent() == null) {
                continue;
            }
            boolean center = "center".equals(info.getPosition());
            if ("qrcode".equals(info.getType())) {
                // The QR data is trimmed, while text entries keep their spacing.
                aidlUtil.printQr(info.getContent().trim(), center);
            } else {
                // Same size rule as AposPrint: "3" gives 32 and anything else gives 24.
                aidlUtil.printText(info.getContent(), center, "3".equals(info.getSize()) ? 32 : 24);
            }
        }
        // Called once after all entries, so the whole list forms one receipt.
        aidlUtil.finishPrint();
    }
}
