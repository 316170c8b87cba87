// Stand-in for com.tandong:bottomview (com.tandong.bottomview.view.BottomView): a dialog with
// the given theme, holding the given layout, shown full width at the bottom of the screen.
package com.tandong.bottomview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BottomView {

    private final Dialog dialog;
    private final View view;
    private int animationStyle;

    public BottomView(Context context, int theme, int resource) {
        dialog = new Dialog(context, theme);
        view = LayoutInflater.from(context).inflate(resource, null);
        dialog.setContentView(view);
    }

    /** The window animation style used when the view is shown and dismissed. */
    public void setAnimation(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void showBottomView(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }
        dialog.show();
    }

    public View getView() {
        return view;
    }

    public void dismissBottomView() {
        dialog.dismiss();
    }
}
