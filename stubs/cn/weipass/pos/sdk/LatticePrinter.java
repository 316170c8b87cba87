/*
 * Stand-in for the Weipos POS SDK's dot-matrix printer (cn.weipass.pos.sdk.LatticePrinter): the
 * text printer plus QR codes, which it encodes with zxing before putting them on the paper.
 */
package cn.weipass.pos.sdk;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class LatticePrinter extends Printer {

    /**
     * Prints content as a QR code of sizeDots square. The receipt shows it as one line
     * "[QR wxh] content"; content that cannot be encoded reports EVENT_ERROR and prints nothing.
     */
    public void printQrCode(String content, int align, int sizeDots) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizeDots, sizeDots);
            addLine("[QR " + matrix.getWidth() + "x" + matrix.getHeight() + "] " + content, align,
                    PAPER_DOTS / (FONT_MEDIUM / 2));
        } catch (WriterException | IllegalArgumentException e) {
            event(EVENT_ERROR, "二维码无法生成: " + e.getMessage());
        }
    }
}
