/*
 * Cashier collection screen: the cashier types an amount on an on-screen keypad, then either scans
 * the customer's payment code with the camera or opens a box-payment dialog that scans it. The
 * scanned code and the amount go to the microPay endpoint. A final answer is acted on at once. A
 * pending answer starts a loop that calls commonQuery, waits 3 seconds and calls again, for as
 * long as isQuery is true and the progress dialog is showing. On a successful status, goPayOk
 * checks a local record so each orderId is announced, printed and shown only once. A local
 * broadcast receiver also opens the order detail screen for pushed messages. The fields orderId
 * and isQuery are shared state across the network callbacks, the delayed retries and the click
 * handlers.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.utils.CommonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.baidunotice.NoticeManage;
import com.teldetro.wwtpos.controller.hezi.CancelButtonDialog;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.JPushNoticeInfo;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.NumberToCN;
import com.teldetro.wwtpos.utils.NumberUtil;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Keeps orderId and isQuery as shared state between the microPay response, the polling loop and
 * the success handling, so only one payment flow at a time is tracked.
 */
public class CollectionScanfActivity extends BaseActivity {


    //声明一个广播接收器对象
    private MessageReceiver mMessageReceiver;

    //声明一些必要参数
    public static boolean isForeground = false;
    /**
     * Action that registerMessageReceiver filters on; senders must use LocalBroadcastManager with
     * this action for the receiver to see the intent.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.teldetro.wwtpos.MESSAGE_RECEIVED_ACTION";
    /**
     * Intent extra key whose string value MessageReceiver parses as a JSON object.
     */
    public static final String KEY_MESSAGE = "message";

    /**
     * Polling switch: set true only when microPay answers with code -1. It is cleared by the back
     * button, by onDestroy, by commonQuery when the dialog is gone, and by commonQueryui once a
     * status arrives; pending 3-second retries check it before querying again.
     */
    private boolean isQuery = false;
    /**
     * A new dialog is built on every box-button tap and dismissed through MyListener.onClick.
     */
    private CancelButtonDialog dialogHezi;//盒子支付的dialog
    private Context mContext;
    /**
     * Last order id from the server, overwritten by every response that carries data. commonQuery
     * sends it, canOpen uses it as the duplicate key, and goPayOk passes it to PaySuccessActivity.
     */
    private String orderId;

    @ViewInject(R.id.btn_qrcode)
    private Button btn_qrcode;
    @ViewInject(R.id.btn_hezi)
    private Button btn_hezi;
    @ViewInject(R.id.et_money)
    private EditText editText;
    @ViewInject(R.id.tv_monney_tip)
    private TextView tv_monney_tip;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectionscanf);
        // Must run right after setContentView, because init, initListener and initData all
        // dereference the injected views.
        x.view().inject(this);

        mContext = this;
        // Registers the screen with App, so finishActivity on back and finishAllActivity in
        // initData can close it.
        App.getInstance().addActivity(this);
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initView();
        init();
        initListener();
        initData();
        registerMessageReceiver();
    }


    @Override
    protected void onResume() {
        // Static flag that is true only between onResume and onPause of this screen.
        isForeground = true;

        // Clearing the text fires TradeTextWatcher, which resets the amount tip and disables both
        // pay buttons. onActivityResult runs just before onResume, so microPay still reads the
        // scanned amount before it is cleared here.
        editText.setText("");

        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Pending retries posted by commonQueryui check this flag, so they stop querying once the
        // screen is destroyed.
        isQuery = false;


        //取消注册的消息接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    //启动接收消息的广播接收器
    public void registerMessageReceiver() {
        // A fresh receiver is made each time; onDestroy unregisters whichever instance this field
        // holds last.
        mMessageReceiver = new MessageReceiver();

        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        //注册的时候，传入消息接收器对象和意图过滤对象
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }


    /**
     * Shows the current time. With no network it opens LoginActivity and then closes every
     * activity App tracks, this one included.
     */
    private void initData() {
        tv_time.setText(TimeUtils.getCurrentTime());

        //检查网络
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));

            //跳转到登录界面
            startActivity(new Intent(mContext, LoginActivity.class));

            //关闭应用程序
            App.getInstance().finishAllActivity();

        }
    }

    private void initView() {
    }

    /**
     * One listener serves the back, box and QR buttons, dispatched by view id.
     */
    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_hezi.setOnClickListener(listener);
        btn_qrcode.setOnClickListener(listener);
    }


    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Clearing isQuery before finishing stops any retry that is already posted.
                    isQuery = false;
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_qrcode:
                    scan();
                    break;
                case R.id.btn_hezi:
                    hezi();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the raw amount text to the dialog. The dialog reports the scanned code through
     * MyListener.onScanOk, which feeds the same microPay as the camera path.
     */
    private void hezi() {
        String money = editText.getText().toString();
        dialogHezi = new CancelButtonDialog(mContext, "等待扫码中",
                R.drawable.pay_weixin, R.style.dialogiosalert, new MyListener(), money);
        dialogHezi.show();
    }

    class MyListener implements CancelButtonDialog.DoClickDialogListener {

        @Override
        public void onClick(View v) {
            // The null check guards a cancel click that comes before hezi has assigned the field.
            if (dialogHezi != null) {
                dialogHezi.dismiss();
            }
        }

        @Override
        public void onScanOk(String resultString) {//扫描盒子二维码返回结果

            LogUtils.i("盒子支付扫码成功，向服务器发送 支付请求" + resultString);
            ToastUtils.show(mContext, "盒子支付扫码成功，向服务器发送 支付请求");
            //盒子支付
            microPay(resultString);

        }
    }

    /**
     * The amount field is disabled, so only the on-screen keypad changes it. The watcher keeps the
     * pay buttons and the amount tip in step with every change.
     */
    private void init() {

        editText.setEnabled(false);
        editText.addTextChangedListener(new TradeTextWatcher(editText, null));

        TextView[] mBtnkey_digits = new TextView[10];
        // The layout must define all ten ids btn_price_0 to btn_price_9. An id that is not found
        // gives 0, findViewById returns null, and setOnClickListener then throws.
        for (int i = 0; i < 10; i++) {
            // For example, i = 3 builds "btn_price_3", which is resolved to its resource id by
            // name.
            String strid = String.format("btn_price_%d", i);
            mBtnkey_digits[i] = findViewById(getResources().getIdentifier(strid, "id", getPackageName()));
            mBtnkey_digits[i].setOnClickListener(mClickListener);
        }

        TextView mBtnKey_point = findViewById(R.id.btn_price_point);
        ImageView mBtnKey_del = findViewById(R.id.btn_price_del);

        mBtnKey_point.setOnClickListener(mClickListener);
        mBtnKey_del.setOnClickListener(mClickListener);
    }

    /**
     * Digit and point keys append their own label to the amount after filtering. The delete key
     * drops the last character. Every change goes through setText, so TradeTextWatcher re-runs
     * each time.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 数字
            int btnId = v.getId();
            if (btnId == R.id.btn_price_1
                    || btnId == R.id.btn_price_2
                    || btnId == R.id.btn_price_3
                    || btnId == R.id.btn_price_4
                    || btnId == R.id.btn_price_5
                    || btnId == R.id.btn_price_6
                    || btnId == R.id.btn_price_7
                    || btnId == R.id.btn_price_8
                    || btnId == R.id.btn_price_9
                    || btnId == R.id.btn_price_0) {
                String input = ((TextView) v).getText().toString();
                if (input == null) {
                    editText.setText(input);
                } else {
                    String strTmp = "";
                    strTmp = editText.getText().toString();
                    // 在输入前，需进行数据校验，只有通过校验的数据才输入
                    input = NumberUtil.checkNum(strTmp, input);
                    strTmp += input;
                    editText.setText(strTmp);
                }
            }
            // .
            else if (btnId == R.id.btn_price_point) {
                String input = ((TextView) v).getText().toString();
                if (input == null) {
                    editText.setText(input);
                } else {
                    if (input != null) {
                        String strTmp = "";
                        strTmp = editText.getText().toString();
                        // 在输入前，需进行数据校验，只有通过校验的数据才输入
                        input = NumberUtil.checkNum(strTmp, input);
                        strTmp += input;
                        editText.setText(strTmp);
                    }
                }
            }
            // 删除
            else if (btnId == R.id.btn_price_del) {
                if (editText.getText().length() > 0) {
                    String strTmp = "";
                    strTmp = editText.getText().toString();
                    // Removes one character from the end; for example "12.5" becomes "12.".
                    strTmp = strTmp.substring(0, strTmp.length() - 1);

                    editText.setText(strTmp);
                } else {
                    // Setting "" on an already empty field still fires the watcher, which leaves
                    // the buttons disabled.
                    editText.setText("");
                }
            }
        }
    };

    /**
     * @description 输入框实时监控
     */
    public class TradeTextWatcher implements TextWatcher {
        /**
         * The TextView constructor argument is ignored; only the edit field is kept.
         */
        private EditText mEditText;

        public TradeTextWatcher(EditText edit, TextView text) {
            this.mEditText = edit;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            LogUtils.i("afterTextChanged...arg0 = " + arg0);
            int len = mEditText.getText().length();
            // Moves the cursor to the end after each change, since the text is replaced as a whole
            // by setText.
            mEditText.setSelection(len);

            String value = mEditText.getText().toString();
            LogUtils.i("mEditText.getText().toString() = " + value);

            if (TextUtils.isEmpty(value)) {
                // An empty field counts as zero, because Double.valueOf("") would throw
                // NumberFormatException.
                value = "0.00";
            }


            // For example, "0.0" parses to 0 and disables both pay buttons, while "0.01" enables
            // them.
            if (Double.valueOf(value) > 0) {
                btn_hezi.setEnabled(true);
                btn_qrcode.setEnabled(true);

            } else {
                // 金额不大于0时，按键不可点
                btn_hezi.setEnabled(false);
                btn_qrcode.setEnabled(false);
            }

            double money = Double.valueOf(value);
            // new BigDecimal(double) keeps the double's exact binary value rather than the typed
            // text, and that value is what number2CNMontrayUnit formats for the tip.
            BigDecimal numberOfMoney = new BigDecimal(money);
            String valuestr = NumberToCN.number2CNMontrayUnit(numberOfMoney);

            tv_monney_tip.setText("金额：" + valuestr);

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // beforeTextChanged and onTextChanged only log their arguments; all the logic is in
            // afterTextChanged.
            LogUtils.i("beforeTextChanged...arg0 = " + arg0);
            LogUtils.i("arg1 = " + arg1);
            LogUtils.i("arg2 = " + arg2);
            LogUtils.i("arg3 = " + arg3);
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            LogUtils.i("onTextChanged...s = " + s);
            LogUtils.i("arg1 = " + arg1);
            LogUtils.i("arg2 = " + arg2);
            LogUtils.i("arg3 = " + arg3);
        }

    }


    /**
     * Opens the capture screen with request code 0 and the amount text as the "money" extra. The
     * result comes back in onActivityResult.
     */
    protected void scan() {

        if (CommonUtil.isCameraCanUse()) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("money", editText.getText().toString());
            startActivityForResult(intent, 0);
        } else {
            ToastUtils.show(mContext, "请打开此应用的摄像头权限！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 161 for request 0 is handled, and the code is read from the
        // "qr_scan_result" extra. Any other result only reaches super.
        if (resultCode == 161) {
            if (requestCode == 0) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("qr_scan_result");
                LogUtils.i(scanResult);
                ToastUtils.show(mContext, "扫描成功！");
                microPay(scanResult);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts one payment request. The amount text goes through PubUtils.yuan2fen, and the store
     * number and user id are read from preferences, with the int uid turned into a string. Each
     * path that ends the flow must call cancelProgressDialog.
     */
    protected void microPay(String scanResult) {
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            String url = "https://api.shop-api.example/api/cashierV3/microPay";
            LogUtils.i(url);
            String amount = editText.getText().toString();
            String fen = PubUtils.yuan2fen(amount);
            Map<String, String> params = new HashMap<String, String>();
            params.put("amount", fen);
            params.put("authCode", scanResult);
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
            params.put("userId", PreferencesUtils.getInt(mContext, "uid") + "");
            PubUtils.printParams(params);
            // The progress dialog also acts as the polling switch: commonQuery stops once
            // isShowing() is false, so closing this dialog ends the polling.
            showProgressDialog("正在支付...");

            OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build()
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     cancelProgressDialog();
                                     ToastUtils.show(mContext, e.getMessage());
                                 }

                                 @Override
                                 public void onResponse(String response, int id) {
                                     // updateui runs on the callback that OkHttpUtils delivers,
                                     // and it touches views and starts activities from there.
                                     updateui(response);
                                 }
                             }

                    );
        }
    }

    /**
     * Dispatches on the server code. -1 means pending: a partial order is saved and polling starts
     * with the dialog still up. 0 means final: the full order is saved and acted on by its status.
     * Any other code shows msg and closes the dialog a second later. A missing "code" or "msg"
     * makes getInt or getString throw, which lands in the catch block.
     */
    private void updateui(String response) {
        LogUtils.i(response);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == -1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "交易异常,请稍后再试!");
                    cancelProgressDialog();
                } else {
                    orderId = dataObj.optString("orderId");
                    String transactionId = dataObj.optString("transactionId");
                    int payMethod = dataObj.optInt("payMethod");

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setOrderId(orderId);
                    orderInfo.setTransactionId(transactionId);
                    orderInfo.setPayMethod(payMethod);

                    //保存至数据库
                    Model.getInstance().getDBManager().getOrderInfoDao().saveOrderInfo(orderInfo);

                    // Must be set before commonQuery, which sends nothing unless isQuery is true.
                    isQuery = true;

                    commonQuery();
                }


            } else if (code == 0) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "交易异常,请稍后再试!");
                    cancelProgressDialog();
                } else {
                    orderId = dataObj.optString("orderId");
                    String planAmount = dataObj.optString("planAmount");
                    String actualAmount = dataObj.optString("actualAmount");
                    int status = dataObj.optInt("status");
                    int payMethod = dataObj.optInt("payMethod");
                    long ctime = dataObj.optLong("ctime");
                    int orderType = dataObj.optInt("orderType");
                    String cashier = dataObj.optString("cashier");
                    String storeNo = dataObj.optString("storeNo");
                    String storeName = dataObj.optString("storeName");
                    String notice = dataObj.optString("notice");
                    String qrCode = dataObj.optString("qrCode");
                    String remark = dataObj.optString("remark");

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setOrderId(orderId);
                    orderInfo.setPlanAmount(planAmount);
                    orderInfo.setActualAmount(actualAmount);
                    orderInfo.setStatus(status);
                    orderInfo.setPayMethod(payMethod);
                    orderInfo.setCtime(ctime);
                    orderInfo.setOrderType(orderType);
                    orderInfo.setCashier(cashier);
                    orderInfo.setStoreNo(storeNo);
                    orderInfo.setStoreName(storeName);
                    orderInfo.setNotice(notice);
                    orderInfo.setQrCode(qrCode);
                    orderInfo.setRemark(remark);

                    //保存至数据库
                    Model.getInstance().getDBManager().getOrderInfoDao().saveOrderInfo(orderInfo);

                    // Status 1 hands the dialog to goPayOk, which closes it. The other statuses
                    // close it here.
                    if (orderInfo.getStatus() == 1) {
                        ToastUtils.show(mContext, "支付成功!");
                        //支付成功，打印凭证，播报语音
                        goPayOk(orderInfo);

                    } else if (orderInfo.getStatus() == 2) {
                        cancelProgressDialog();
                        ToastUtils.show(mContext, "支付失败!", Toast.LENGTH_LONG);
                    } else if (orderInfo.getStatus() == 0) {
                        cancelProgressDialog();
                        ToastUtils.show(mContext, "支付未确认!");
                    } else {
                        cancelProgressDialog();
                        ToastUtils.show(mContext, "支付状态不详!");
                    }

                }
            } else {
                ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
                // Delays closing the dialog by 1000 ms, so the spinner stays for one second after
                // the message appears.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        cancelProgressDialog();
                    }

                }, 1000);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, "交易异常,请稍后再试!");
            cancelProgressDialog();
        }

    }


    //支付成功，打印凭证，播报语音
    private void goPayOk(OrderInfo orderInfo) {

        // canOpen is true only the first time this orderId is seen, so a repeated success for the
        // same order does not play, print or open the success screen again.
        boolean isNew = canOpen();
        LogUtils.i("canOpen = " + isNew);
        if (isNew) {
            NoticeManage.getInstance().playNotice(orderInfo.getNotice());
            //打印凭证
            int printcount = PreferencesUtils.getInt(mContext, "printcount", 1);
            if (printcount <= 0) {
                printcount = 1;
            }
            if (printcount > 2) {
                printcount = 2;
            }

            for (int i = 0; i < printcount; i++) {
                LogUtils.i("打印第" + i + "次");
                // The print content is rebuilt on each pass, with the same title and order.
                List<PrintDataInfo> printContent11 = PrintManage.getInstance().getPrintContent11("消费成功凭证\n", orderInfo);
                PrintManage.getInstance().printdata(mContext, printContent11);
            }

            // On APOS devices the success screen opens and the dialog closes 3000 ms later. The
            // runnable reads the orderId field at that time.
            if (PrintManage.getInstance().getCurrPostype() == PrintManage.APOS) {//此类设备延迟3秒后再弹出支付成功界面
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LogUtils.i("支付界面自己弹窗...");
                        Intent intent = new Intent(mContext, PaySuccessActivity.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        cancelProgressDialog();
                    }

                }, 3000);
            } else {
                LogUtils.i("支付界面自己弹窗...");

                Intent intent = new Intent(mContext, PaySuccessActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                cancelProgressDialog();
            }

        } else {
            // The order was already handled, so only the dialog is closed.
            cancelProgressDialog();
        }


    }


    /**
     * Looks up a record keyed by the fixed cmd 11 and the current orderId. When none exists it
     * saves one and returns true, so this call also marks the order as handled. A later call with
     * the same orderId returns false.
     */
    private boolean canOpen() {
        boolean isNew = false;
        int cmd = 11;
        String code = orderId;
        JPushNoticeInfo jPushNoticeInfo = Model.getInstance().getDBManager().getjPushNoticeInfoDao().getJPushNoticeInfoById(cmd, code);
        LogUtils.i("jPushNoticeInfo " + jPushNoticeInfo);
        if (jPushNoticeInfo == null) {
            isNew = true;

            jPushNoticeInfo = new JPushNoticeInfo();
            jPushNoticeInfo.setCmd(cmd);
            jPushNoticeInfo.setCode(code);

            Model.getInstance().getDBManager().getjPushNoticeInfoDao().saveJPushNoticeInfo(jPushNoticeInfo);
        } else {
            LogUtils.i("jPushNoticeInfo " + jPushNoticeInfo.toString());
        }
        return isNew;
    }

    /**
     * Each call sends at most one request. Repeats come only from the 3-second delay posted in
     * commonQueryui. It stops when the dialog is gone or when isQuery is false.
     */
    private void commonQuery() {
        LogUtils.i("commonQuery...");
        // isShowing() belongs to the progress-dialog helpers of the base class; a closed dialog
        // turns polling off for good.
        if (!isShowing()) {
            LogUtils.i("对话框不显示代表客户已经点击了 取消按钮，不需要再查询");
            isQuery = false;
        } else {

            if (isQuery) {

                // With no network, the dialog is closed and no retry is posted, as on a failed
                // request, so polling stops here while isQuery stays true.
                if (!NetworkUtils.isAvailable(mContext)) {
                    cancelProgressDialog();
                    ToastUtils.show(mContext, getResources().getString(R.string.neterr));
                } else {
                    String url = "https://api.shop-api.example/api/cashierV3/commonQuery";
                    LogUtils.i(url);
                    Map<String, String> params = new HashMap<String, String>();
                    // Sends whatever orderId the last response stored, so it must be set by
                    // updateui before the first query.
                    params.put("orderId", orderId);
                    PubUtils.printParams(params);
                    OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build()
                            .execute(new StringCallback() {
                                         @Override
                                         public void onError(Call call, Exception e, int id) {
                                             // A failed request closes the dialog and posts no
                                             // retry, so the loop ends here.
                                             cancelProgressDialog();
                                             ToastUtils.show(mContext, e.getMessage());
                                         }

                                         @Override
                                         public void onResponse(String response, int id) {
                                             commonQueryui(response);
                                         }
                                     }

                            );
                }
            }


        }
    }

    /**
     * A non-zero code schedules another query in 3 seconds. Code 0 closes the dialog, saves the
     * full order, reports its status, and clears isQuery when data is present.
     */
    private void commonQueryui(String response) {
        LogUtils.i(response);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code != 0) {
                LogUtils.i("没有获取到支付状态... 3秒后再次查询");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Re-checked when the runnable fires, so pressing back or destroying the
                        // screen during the wait ends the loop. commonQuery also checks the
                        // dialog.
                        if (isQuery) {
                            commonQuery();
                        }
                    }

                }, 3000);

            } else {
                LogUtils.i("获取到了支付状态...");
                // The dialog is already closed here, so the cancelProgressDialog calls inside
                // goPayOk repeat an earlier close.
                cancelProgressDialog();


                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "交易异常,请稍后再试!");
                    // When data is absent, isQuery keeps its value but no retry is posted, so
                    // polling still ends.
                    cancelProgressDialog();
                } else {
                    orderId = dataObj.optString("orderId");
                    String planAmount = dataObj.optString("planAmount");
                    String actualAmount = dataObj.optString("actualAmount");
                    int status = dataObj.optInt("status");
                    int payMethod = dataObj.optInt("payMethod");
                    long ctime = dataObj.optLong("ctime");
                    int orderType = dataObj.optInt("orderType");
                    String cashier = dataObj.optString("cashier");
                    String storeNo = dataObj.optString("storeNo");
                    String storeName = dataObj.optString("storeName");
                    String notice = dataObj.optString("notice");
                    String qrCode = dataObj.optString("qrCode");
                    String remark = dataObj.optString("remark");

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setOrderId(orderId);
                    orderInfo.setPlanAmount(planAmount);
                    orderInfo.setActualAmount(actualAmount);
                    orderInfo.setStatus(status);
                    orderInfo.setPayMethod(payMethod);
                    orderInfo.setCtime(ctime);
                    orderInfo.setOrderType(orderType);
                    orderInfo.setCashier(cashier);
                    orderInfo.setStoreNo(storeNo);
                    orderInfo.setStoreName(storeName);
                    orderInfo.setNotice(notice);
                    orderInfo.setQrCode(qrCode);
                    orderInfo.setRemark(remark);

                    //保存至数据库
                    Model.getInstance().getDBManager().getOrderInfoDao().saveOrderInfo(orderInfo);

                    if (orderInfo.getStatus() == 1) {
                        ToastUtils.show(mContext, "支付成功!");
                        //支付成功，打印凭证，播报语音
                        goPayOk(orderInfo);
                    } else if (orderInfo.getStatus() == 2) {
                        ToastUtils.show(mContext, "支付失败!");
                    } else if (orderInfo.getStatus() == 0) {
                        ToastUtils.show(mContext, "支付未确认!");
                    } else {
                        ToastUtils.show(mContext, "支付状态不详!");
                    }

                    // Cleared after any status, including failed and unknown, since each of these
                    // is a final answer from the server.
                    isQuery = false;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, "交易异常,请稍后再试!");
            cancelProgressDialog();
        }

    }



    //接收消息后打开订单详情
    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Parses the message extra as JSON and opens OrderDetialActivity with its orderId. A
         * missing orderId yields an empty string. A missing or non-JSON message throws, and the
         * exception is caught and only printed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    LogUtils.i("message : " + messge + "\n");
                    JSONObject jsonObject = new JSONObject(messge);
                    int cmd = jsonObject.optInt("cmd");
                    String notice = jsonObject.optString("notice");
                    String oid = jsonObject.optString("orderId");

                    Intent orderDetialIntent = new Intent(mContext, OrderDetialActivity.class);
                    orderDetialIntent.putExtra("orderId", oid);
                    startActivity(orderDetialIntent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
