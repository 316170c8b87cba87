/*
 * Shows a titled dialog with a cancel button and waits for a scanned code. The code arrives either
 * through a text field, when the send action or an Enter press fires, or through a ScanGun
 * callback. Either way the text goes to the listener's onScanOk and the dialog dismisses itself.
 * Cancel clicks go to the listener's onClick instead.
 */
package com.teldetro.wwtpos.controller.hezi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.utils.LogUtils;

public class CancelButtonDialog extends Dialog implements View.OnClickListener {

    private Button dialog_btn_cancel;
    private TextView dialog_logo_content;
    private ImageView dialog_logo_img;



    /**
     * The six-argument constructor fills these fields; the one-argument constructor leaves title
     * null, logo 0 and listener null.
     */
    private String title;
    private int logo;
    private Context context;
    private DoClickDialogListener listener;


    private EditText et_result;

      public CancelButtonDialog(Context context) {
        super(context);
    }

    /**
     * 金额与是否允许扫码
     */
    private String moneyNumber = null;
    /**
     * The full constructor sets this to true, and each path that delivers a scan sets it back to
     * false.
     */
    private boolean isCanScanf = false;


    /**
     * 构造器
     *
     * @param context
     * @param title
     * @param logo
     * @param theme
     * @param listener
     * @param moneyNumber
     */
    public CancelButtonDialog(Context context, String title,
                              int logo, int theme, DoClickDialogListener listener, String moneyNumber) {
        // The theme id goes straight to Dialog, which styles the window before onCreate runs.
        super(context, theme);
        this.listener = listener;
        this.title = title;
        this.logo = logo;
        this.context = context;
        this.moneyNumber = moneyNumber;
        isCanScanf = true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every id that initViews looks up, or the setText and listener calls
        // there get null views.
        setContentView(R.layout.dialog_hezi_alert);
        initViews();
    }



    /**
     * 注册监听USB 回调
     */
    private ScanGun mScanGun = null;

    private void setUsbLinser() {
        if (mScanGun == null) {
            mScanGun = new ScanGun(new ScanGun.ScanGunCallBack() {
                @Override public void onScanFinish(String scanResult) {
                    // Because resultString is never reset, only the first scan that reaches this
                    // callback is delivered; later ones are dropped.
                    if (resultString == null) {
                        resultString = scanResult;
                        LogUtils.i("扫码成功：" + resultString);
                        listener.onScanOk(resultString);
                        dismiss();
                        isCanScanf = false;
                    }
                }
            });
        }
    }

    private void initViews() {
        dialog_btn_cancel = findViewById(R.id.dialog_btn_cancel);
        dialog_btn_cancel.setOnClickListener(this);

        dialog_logo_content = findViewById(R.id.dialog_logo_content);
        dialog_logo_img = findViewById(R.id.dialog_logo_img);


        dialog_logo_content.setText(title);
        dialog_logo_img.setImageResource(logo);
        // The logo resource is still loaded, but with GONE the image takes no space and is not
        // shown.
        dialog_logo_img.setVisibility(View.GONE);

        /**
         * 注册扫描 editText
         */
        et_result = findViewById(R.id.et_result);
        et_result.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action was not triggered by an Enter key, hence the check
                // before reading its key code. An Enter key calls this for its press and its
                // release; only the press counts.
                if ((actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    et_result.requestFocus();
                    // The field is read at the moment of the action, so a scanner that types
                    // "A123" and then Enter yields "A123".
                    resultString = et_result.getText().toString();
                    LogUtils.i("扫码成功：" + resultString);
                    listener.onScanOk(resultString);
                    // The listener runs before dismiss, while the dialog is still on screen.
                    dismiss();
                    isCanScanf = false;
                    return true;
                }
                return false;
            }
        });
        // Clearing the field here means each shown dialog starts from empty text.
        et_result.setText("");
    }

    @Override public void onClick(View v) {
        // The dialog does not close itself on cancel; the listener decides what happens.
        listener.onClick(v);
    }

    public interface DoClickDialogListener {


        public void onClick(View v);

        /**
         * The text can be empty if Enter is pressed on an empty field.
         */
        public void onScanOk(String scanResult);
    }

    /**
     * 扫码结果
     */
    private String resultString = null;
    private boolean isHandleKey = true;


}
