/*
 * Builds a modal alert from a fixed layout with an optional title, an optional message and up to
 * two buttons. Callers chain the setters, and each setter fills a view and records a flag. show
 * then turns those flags into view visibility and displays the dialog. Each button handler runs
 * the caller's listener and then dismisses. Visibility is applied only inside show, so setters
 * called after show change text and handlers but not which views are visible.
 */
package com.teldetro.wwtpos.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teldetro.wwtpos.R;

public class DialogIOSAlert {
    public Dialog dialog;
    /**
     * Views looked up from the layout, public so callers can restyle them directly; cancle is the
     * negative button and ok the positive one.
     */
    public TextView title, message, cancle, ok;
    private View hline;
    private Context context;
    private static DialogIOSAlert dialogIOSAlert;
    /**
     * Each flag is set by its matching setter and read only by setLayout; all start false and
     * nothing resets them.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * The content view must be set on the window before the findViewById calls. The dialog starts
     * non-cancelable, so the back key does not close it unless setCancelable(true) is called.
     */
    public DialogIOSAlert(Context context) {
        dialog = new Dialog(context,R.style.dialogiosalert);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_iso_alert);
        title = window.findViewById(R.id.tv_title);
        message = window.findViewById(R.id.tv_message);
        cancle = window.findViewById(R.id.btn_cancel);
        ok = window.findViewById(R.id.btn_ok);
        hline =  window.findViewById(R.id.hline);
        dialog.setCancelable(false);
    }

    public DialogIOSAlert setCancelable(boolean b) {
        dialog.setCancelable(b);
        return this;
    }

    public DialogIOSAlert setTitle(String str) {
        showTitle = true;
        // An empty string falls back to a fixed default title; null is not caught here and goes to
        // setText as is.
        if ("".equals(str)) {
            title.setText("标题");
        } else {
            title.setText(str);
        }
        return this;
    }

    public DialogIOSAlert setMessage(String str) {
        showMsg = true;
        if ("".equals(str)) {
            message.setText("内容");
        } else {
            message.setText(str);
        }
        return this;
    }

    public DialogIOSAlert setPositiveButton(String str, final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(str)) {
            ok.setText("确定");
        } else {
            ok.setText(str);
        }
        // The wrapper dismisses after the caller's listener returns, so even a null listener makes
        // the button close the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public DialogIOSAlert setNegativeButton(String str, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(str)) {
            cancle.setText("取消");
        } else {
            cancle.setText(str);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Example: if only setPositiveButton was called, all button views are hidden first and then ok
     * alone is shown, without the divider.
     */
    private void setLayout() {
        // When neither a title nor a message was set, both are hidden. Otherwise only the set ones
        // are forced visible, and the other keeps the visibility the layout gives it.
        if (!showTitle && !showMsg) {
            title.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
        }

        if (showTitle) {
            title.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            message.setVisibility(View.VISIBLE);
        }

        // All three views are reset to GONE so that each case below only has to turn views on.
        ok.setVisibility(View.GONE);
        cancle.setVisibility(View.GONE);
        hline.setVisibility(View.GONE);

        // With no button configured, ok gets the default label and a handler that only dismisses,
        // so the dialog can still be closed.
        if (!showPosBtn && !showNegBtn) {
            ok.setText("确定");
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // The divider hline is shown only when both buttons are visible.
        if (showPosBtn && showNegBtn) {
            ok.setVisibility(View.VISIBLE);
            cancle.setVisibility(View.VISIBLE);
            hline.setVisibility(View.VISIBLE);
        }

        if (showPosBtn && !showNegBtn) {
            ok.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn && showNegBtn) {
            cancle.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // setLayout must run before the dialog shows so that visibility matches the recorded
        // flags.
        setLayout();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    //释放资源
    public  void recycle(){
        // The dialog is dismissed only if it is showing, and then the static dialogIOSAlert
        // reference is cleared.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialogIOSAlert = null;
    }
}
