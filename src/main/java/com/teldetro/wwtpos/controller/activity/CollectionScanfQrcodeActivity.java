/*
 * Shows a payment QR code for a given amount and reacts to payment notices. onCreate formats the
 * money extra to two decimals and shows it. When the network is up, it posts storeNo and uid from
 * preferences with an Authorization header, and a response with code 0 has its data string encoded
 * as a 500-pixel QR bitmap. Tapping the switch row opens CaptureActivity with the same amount if
 * the camera check passes. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, opens OrderDetialActivity for the orderId in each matching message, while the static
 * isForeground flag tracks whether this screen is resumed.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.encoding.EncodingHandler;
import com.google.zxing.utils.CommonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CollectionScanfQrcodeActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.rl_changecollection)
    private RelativeLayout rl_changecollection;
    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;
    @ViewInject(R.id.tv_monney)
    private TextView tv_monney;
    private Context mContext;
    /**
     * Starts at "0.00", but onCreate overwrites it from the intent with its two-decimal form, e.g.
     * "8.5" becomes "8.50".
     */
    private String money = "0.00";
    //for received customer notification
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.teldetro.wwtpos.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";

    /**
     * Static and public, so other code can check whether a screen of this class is between
     * onResume and onPause; all instances share it.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectionscanfqrcode);
        x.view().inject(this);
        mContext = this;
        App.getInstance().addActivity(this);
//设置该Activity下软键盘的显示方式
        this.getWindow().setSoftInputMode(

 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The intent must carry a "money" string that Double.valueOf accepts; a null or
        // non-numeric value throws here.
        money = getIntent().getStringExtra("money");
        DecimalFormat df = new DecimalFormat("0.00");
        money = df.format(Double.valueOf(money));
        tv_monney.setText(money);
        initView();
        initListener();
        initData();

        registerMessageReceiver();  // used for receive msg
    }


    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate. Without it, LocalBroadcastManager would
        // keep holding this receiver, and through it the activity, after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    private void initView() {

    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        rl_changecollection.setOnClickListener(listener);
    }

    private void initData() {
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            getData();
        }

    }

    private void createQrCode(String text) {
        Bitmap bitmap = null;
        try {
            // On a WriterException the bitmap stays null, and the image view keeps whatever it
            // showed before.
            bitmap = EncodingHandler.createQRCode(text, 500);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            iv_qrcode.setImageBitmap(bitmap);
        }
    }

    private void scan() {
        // Goes on only when CommonUtil reports the camera usable. Otherwise a toast asks for the
        // camera permission and this screen stays.
        if (CommonUtil.isCameraCanUse()) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("money", money);
            startActivityForResult(intent, 0);
            App.getInstance().finishActivity();
        } else {
            ToastUtils.show(mContext, "请打开此应用的摄像头权限！");
        }
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
                case R.id.rl_changecollection:

                    scan();
                    break;
            }
        }
    }


    /**
     * The request is asynchronous. A failure shows the exception message, and a response body goes
     * to updateui.
     */
    private void getData() {
        String url = "https://api.cashier.example/api/cashierV3/getMoneyCode";
        LogUtils.i(url);
        Map<String, String> params = new HashMap<>();
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
        // uid is stored as an int and sent as its decimal string. The defaults of PreferencesUtils
        // decide what is sent when nothing was saved under these keys.
        params.put("userId", PreferencesUtils.getInt(mContext, "uid") + "");
        PubUtils.printParams(params);
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(mContext, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        updateui(response);
                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    private void updateui(String response) {

        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt gives 0 when code is missing, which falls into the success branch.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            // Code 99999 sends the user to LoginActivity with the server message; any other
            // non-zero code only shows the message.
            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                String url = jsonObject.optString("data");
                LogUtils.i(url);
                if (url != null) {
                    createQrCode(url);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the QR view stays empty.
            e.printStackTrace();
        }

    }

    /**
     * used for receive customer Notice, opens the order detail.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only intents with MESSAGE_RECEIVED_ACTION are handled. The message extra must be
                // a JSON object string; any parse failure is caught and printed without opening
                // anything.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    LogUtils.i("" + showMsg.toString());

                        JSONObject jsonObject = new JSONObject(messge);
                        int cmd =  jsonObject.optInt("cmd");
                        String notice = jsonObject.optString("notice");
                        String oid = jsonObject.optString("orderId");
                        // A detail screen opens for every matching broadcast whether or not this
                        // activity is in the foreground, because isForeground is not checked here.
                        // A missing orderId reaches it as an empty string.
                        Intent orderDetialIntent = new Intent(mContext,OrderDetialActivity.class);
                        orderDetialIntent.putExtra("orderId",oid);
                        startActivity(orderDetialIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
