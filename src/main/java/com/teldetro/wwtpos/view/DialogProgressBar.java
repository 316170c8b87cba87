/*
 * Keeps one shared loading dialog with a single text line. It is created lazily by the first
 * getInstance call and reused afterwards. Callers set the text or cancelability through chained
 * calls and toggle the dialog with show and dismiss. recycle drops the shared instance, so the
 * next getInstance builds a new one.
 */
package com.teldetro.wwtpos.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.teldetro.wwtpos.R;

public class DialogProgressBar{
    /**
     * The lock is taken only while instance is null, and the second null check stops two threads
     * from both creating one. The context passed on later calls is ignored while an instance
     * exists.
     */
    public static DialogProgressBar getInstance(Context context) {
        if (instance == null) {
            synchronized (DialogProgressBar.class) {
                if (instance == null) {
                    instance = new DialogProgressBar(context);
                }
            }
        }
        return instance;
    }

    private static DialogProgressBar instance = null;
    private Dialog progressDialog;
    public TextView msg;
    private Context mContext;

    private DialogProgressBar(Context context) {
        mContext =context;
        progressDialog = new Dialog(mContext, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog_progressbar);
        progressDialog.setCancelable(true);
        // A transparent window background leaves only the layout's own content drawn.
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        msg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("努力加载中...");
    }
    public DialogProgressBar setCancel(boolean cancel){
        progressDialog.setCancelable(cancel);
        return this;
    }

    public void show() {

        // A dialog that is already showing is dismissed and shown again rather than stacked.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        progressDialog.show();

    }
    /**
     * The static instance is returned for chaining rather than this.
     */
    public DialogProgressBar setMsg(String s){
        msg.setText(s);
        return instance;
    }
    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    public void dismiss() {

        progressDialog.dismiss();

    }
    //释放资源
    public  void recycle(){
        // The next getInstance after this builds a fresh dialog with the context given at that
        // time.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        instance = null;
    }
}
