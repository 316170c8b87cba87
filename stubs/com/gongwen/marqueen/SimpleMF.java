// Stand-in for com.gongwen:marqueen (com.gongwen.marqueen.SimpleMF): makes one single-line
// TextView per data item for a SimpleMarqueeView to flip through.
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<E> {

    private final Context context;
    private final List<E> data = new ArrayList<>();
    private final List<TextView> views = new ArrayList<>();

    public SimpleMF(Context context) {
        this.context = context;
    }

    /** Copies the items, so the caller may change its list afterwards. */
    public void setData(List<E> datas) {
        data.clear();
        views.clear();
        if (datas == null) {
            return;
        }
        for (E item : datas) {
            TextView view = new TextView(context);
            view.setText(String.valueOf(item));
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setGravity(Gravity.CENTER_VERTICAL);
            data.add(item);
            views.add(view);
        }
    }

    List<E> getData() {
        return data;
    }

    List<TextView> getMarqueeViews() {
        return views;
    }
}
