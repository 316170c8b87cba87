/*
 * Stand-in for the Weipos POS SDK's text printer (cn.weipass.pos.sdk.Printer). It lays text out on
 * a 384-dot paper roll and, on submitPrint, records the finished receipt in WeiposImpl.PRINTED and
 * logs it to System.out.
 */
package cn.weipass.pos.sdk;

import cn.weipass.pos.sdk.impl.WeiposImpl;

import java.util.ArrayList;
import java.util.List;

public class Printer implements IPrint {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    /** Font heights in dots; a half-width character is half as wide. */
    public static final int FONT_MEDIUM = 24;
    public static final int FONT_LARGE = 32;
    static final int PAPER_DOTS = 384;

    private final List<String> lines = new ArrayList<String>();
    private OnEventListener listener;

    @Override
    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** Each "\n" ends a line; a final "\n" ends the last line without adding an empty one. */
    public void printText(String text, int align, int fontSize) {
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        int columns = PAPER_DOTS / (fontSize / 2);
        for (String line : text.split("\n", -1)) {
            addLine(line, align, columns);
        }
    }

    void addLine(String line, int align, int columns) {
        int pad = 0;
        if (align == ALIGN_CENTER && line.length() > 0) {
            pad = Math.max(0, (columns - width(line)) / 2);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pad; i++) {
            sb.append(' ');
        }
        lines.add(sb.append(line).toString());
    }

    /** Full-width characters (CJK and full-width punctuation) take two columns. */
    static int width(String line) {
        int w = 0;
        for (int i = 0; i < line.length(); i++) {
            w += line.charAt(i) > 0x2E7F ? 2 : 1;
        }
        return w;
    }

    /** Ends the job: the lines printed so far become one receipt. */
    public void submitPrint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines.get(i));
        }
        lines.clear();
        String receipt = sb.toString();
        WeiposImpl.PRINTED.add(receipt);
        System.out.println("[weipos printer] receipt " + WeiposImpl.PRINTED.size() + ":\n" + receipt);
        event(EVENT_OK, "");
    }

    void event(int what, String in) {
        if (listener != null) {
            listener.onEvent(what, in);
        }
    }
}
