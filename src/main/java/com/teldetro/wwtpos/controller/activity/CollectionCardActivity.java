package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.baidunotice.NoticeManage;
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
import com.teldetro.wwtpos.view.DialogIOSAlert;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cardreader.CardReader;
import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 刷卡收款: the amount is typed on the keypad, as in cash and scan collection; the terminal's card
 * reader then reads the card, and the card's number goes to microPay as the authCode. The result
 * takes the same way as scan collection: polling commonQuery while unconfirmed, then receipt,
 * voice notice and PaySuccessActivity.
 */
public class CollectionCardActivity extends BaseActivity {

    private boolean isQuery = false;
    /**
     * True while the card dialog waits for the reader; a card read after a cancel is ignored.
     */
    private boolean isReading = false;
    private DialogIOSAlert dialogCard;//等待刷卡的dialog
    private Context mContext;
    private String orderId;

    @ViewInject(R.id.btn_card)
    private Button btn_card;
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
        setContentView(R.layout.activity_collectioncard);
        x.view().inject(this);

        mContext = this;
        App.getInstance().addActivity(this);
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        init();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        editText.setText("");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isQuery = false;
        stopRead();
        super.onDestroy();
    }

    private void initData() {
        tv_time.setText(TimeUtils.getCurrentTime());

        //检查网络
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        }
    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_card.setOnClickListener(listener);
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    isQuery = false;
                    stopRead();
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_card:
                    readCard();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the amount and waits for a card. Cancel stops the reader; a card read hands its
     * number to microPay.
     */
    private void readCard() {
        String money = editText.getText().toString();
        dialogCard = new DialogIOSAlert(mContext);
        dialogCard.setTitle("刷卡收款");
        dialogCard.setMessage("收款金额：" + money + "元\n请刷卡、插卡或挥卡");
        dialogCard.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRead();
            }
        });
        dialogCard.show();

        isReading = true;
        CardReader.getInstance().startRead(new CardReader.OnCardReadListener() {
            @Override
            public void onCardRead(String cardNo) {
                if (!isReading) {
                    return;
                }
                isReading = false;
                if (dialogCard != null) {
                    dialogCard.dismiss();
                }
                LogUtils.i("读卡成功，向服务器发送 支付请求" + cardNo);
                ToastUtils.show(mContext, "读卡成功，向服务器发送 支付请求");
                microPay(cardNo);
            }
        });
    }

    private void stopRead() {
        isReading = false;
        CardReader.getInstance().stopRead();
    }

    private void init() {
        // The field is disabled and the soft keyboard hidden, so the on-screen keypad is the only
        // way to change the amount.
        editText.setEnabled(false);
        editText.addTextChangedListener(new TradeTextWatcher(editText, null));

        TextView[] mBtnkey_digits = new TextView[10];
        for (int i = 0; i < 10; i++) {
            String strid = String.format("btn_price_%d", i);
            mBtnkey_digits[i] = (TextView) findViewById(getResources().getIdentifier(strid, "id", getPackageName()));
            mBtnkey_digits[i].setOnClickListener(mClickListener);
        }

        TextView mBtnKey_point = (TextView) findViewById(R.id.btn_price_point);
        ImageView mBtnKey_del = (ImageView) findViewById(R.id.btn_price_del);

        mBtnKey_point.setOnClickListener(mClickListener);
        mBtnKey_del.setOnClickListener(mClickListener);
    }

    /**
     * Shared handler for the keypad. Digit and point keys append whatever NumberUtil.checkNum
     * returns for the current text and the key's label; delete drops the last character.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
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
                    || btnId == R.id.btn_price_0
                    || btnId == R.id.btn_price_point) {
                String input = ((TextView) v).getText().toString();
                String strTmp = editText.getText().toString();
                // 在输入前，需进行数据校验，只有通过校验的数据才输入
                input = NumberUtil.checkNum(strTmp, input);
                strTmp += input;
                editText.setText(strTmp);
            }
            // 删除
            else if (btnId == R.id.btn_price_del) {
                if (editText.getText().length() > 0) {
                    String strTmp = editText.getText().toString();
                    strTmp = strTmp.substring(0, strTmp.length() - 1);
                    editText.setText(strTmp);
                } else {
                    editText.setText("");
                }
            }
        }
    };

    /**
     * @description 输入框实时监控
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText mEditText;

        public TradeTextWatcher(EditText edit, TextView text) {
            this.mEditText = edit;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            int len = mEditText.getText().length();
            mEditText.setSelection(len);

            String value = mEditText.getText().toString();
            LogUtils.i("mEditText.getText().toString() = " + value);
            if (TextUtils.isEmpty(value)) {
                value = "0.00";
            }

            // 金额不大于0时，按键不可点
            btn_card.setEnabled(Double.valueOf(value) > 0);

            double money = Double.valueOf(value);
            BigDecimal numberOfMoney = new BigDecimal(money);
            String valuestr = NumberToCN.number2CNMontrayUnit(numberOfMoney);

            tv_monney_tip.setText("金额：" + valuestr);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

    }

    private void microPay(String cardNo) {
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            String url = "https://api.shop-api.example/api/cashierV3/microPay";
            LogUtils.i(url);
            String amount = editText.getText().toString();
            String fen = PubUtils.yuan2fen(amount);
            Map<String, String> params = new HashMap<String, String>();
            params.put("amount", fen);
            params.put("authCode", cardNo);
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
            params.put("userId", PreferencesUtils.getInt(mContext, "uid") + "");
            PubUtils.printParams(params);
            // The progress dialog stays up across the request; commonQuery treats it being
            // dismissed as a cancel.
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
                                     updateui(response);
                                 }
                             }

                    );
        }
    }

    /**
     * Code -1: the payment is not confirmed yet, so the order is saved and polled. Code 0: the
     * order's state is known. Any other code shows the server's message.
     */
    private void updateui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == -1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "交易异常,请稍后再试!");
                    cancelProgressDialog();
                } else {
                    orderId = dataObj.optString("orderId");

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setOrderId(orderId);
                    orderInfo.setTransactionId(dataObj.optString("transactionId"));
                    orderInfo.setPayMethod(dataObj.optInt("payMethod"));

                    //保存至数据库
                    Model.getInstance().getDBManager().getOrderInfoDao().saveOrderInfo(orderInfo);

                    isQuery = true;
                    commonQuery();
                }
            } else if (code == 0) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "交易异常,请稍后再试!");
                    cancelProgressDialog();
                } else {
                    OrderInfo orderInfo = saveOrder(dataObj);

                    if (orderInfo.getStatus() == 1) {
                        ToastUtils.show(mContext, "支付成功!");
                        //支付成功，打印凭证，播报语音
                        goPayOk(orderInfo);
                    } else if (orderInfo.getStatus() == 2) {
                        cancelProgressDialog();
                        ToastUtils.show(mContext, "支付失败!", 1);
                    } else if (orderInfo.getStatus() == 0) {
                        cancelProgressDialog();
                        ToastUtils.show(mContext, "支付未确认!");
                    } else {
                        cancelProgressDialog();
                        ToastUtils.show(mContext, "支付状态不详!");
                    }
                }
            } else {
                ToastUtils.show(mContext, msg, 1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        cancelProgressDialog();
                    }

                }, 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order from a reply's data, saves it and keeps its orderId.
     */
    private OrderInfo saveOrder(JSONObject dataObj) {
        orderId = dataObj.optString("orderId");

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setPlanAmount(dataObj.optString("planAmount"));
        orderInfo.setActualAmount(dataObj.optString("actualAmount"));
        orderInfo.setStatus(dataObj.optInt("status"));
        orderInfo.setPayMethod(dataObj.optInt("payMethod"));
        orderInfo.setCtime(dataObj.optLong("ctime"));
        orderInfo.setOrderType(dataObj.optInt("orderType"));
        orderInfo.setCashier(dataObj.optString("cashier"));
        orderInfo.setStoreNo(dataObj.optString("storeNo"));
        orderInfo.setStoreName(dataObj.optString("storeName"));
        orderInfo.setNotice(dataObj.optString("notice"));
        orderInfo.setQrCode(dataObj.optString("qrCode"));
        orderInfo.setRemark(dataObj.optString("remark"));

        //保存至数据库
        Model.getInstance().getDBManager().getOrderInfoDao().saveOrderInfo(orderInfo);
        return orderInfo;
    }

    //支付成功，打印凭证，播报语音
    private void goPayOk(OrderInfo orderInfo) {
        // canOpen records the orderId, so a second success for the same order (reply and push)
        // only closes the progress dialog.
        boolean b = canOpen();
        LogUtils.i("canOpen = " + b);
        if (b) {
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
                List<PrintDataInfo> printContent11 = PrintManage.getInstance().getPrintContent11("消费成功凭证\n", orderInfo);
                PrintManage.getInstance().printdata(mContext, printContent11);
            }

            // POS type 3 opens the success screen 3000 ms later, as in scan collection.
            if (PrintManage.getInstance().getCurrPostype() == 3) {//此类设备延迟3秒后再弹出支付成功界面
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(mContext, PaySuccessActivity.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        cancelProgressDialog();
                    }

                }, 3000);
            } else {
                Intent intent = new Intent(mContext, PaySuccessActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                cancelProgressDialog();
            }

        } else {
            cancelProgressDialog();
        }
    }

    private boolean canOpen() {
        boolean b = false;
        int cmd = 11;
        String code = orderId;
        JPushNoticeInfo jPushNoticeInfo = Model.getInstance().getDBManager().getjPushNoticeInfoDao().getJPushNoticeInfoById(cmd, code);
        LogUtils.i("jPushNoticeInfo " + jPushNoticeInfo);
        if (jPushNoticeInfo == null) {
            b = true;

            jPushNoticeInfo = new JPushNoticeInfo();
            jPushNoticeInfo.setCmd(cmd);
            jPushNoticeInfo.setCode(code);

            Model.getInstance().getDBManager().getjPushNoticeInfoDao().saveJPushNoticeInfo(jPushNoticeInfo);
        }
        return b;
    }

    /**
     * Asks for the order's state while the progress dialog shows and isQuery is set; a closed
     * dialog means the cashier cancelled.
     */
    private void commonQuery() {
        LogUtils.i("commonQuery...");
        if (!isShowing()) {
            LogUtils.i("对话框不显示代表客户已经点击了 取消按钮，不需要再查询");
            isQuery = false;
        } else if (isQuery) {
            if (!NetworkUtils.isAvailable(mContext)) {
                ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            } else {
                String url = "https://api.shop-api.example/api/cashierV3/commonQuery";
                LogUtils.i(url);
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderId", orderId);
                PubUtils.printParams(params);
                OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build()
                        .execute(new StringCallback() {
                                     @Override
                                     public void onError(Call call, Exception e, int id) {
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

    private void commonQueryui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // Any non-zero code asks again in 3000 ms while isQuery is still set.
            if (code != 0) {
                LogUtils.i("没有获取到支付状态... 3秒后再次查询");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isQuery) {
                            commonQuery();
                        }
                    }

                }, 3000);

            } else {
                LogUtils.i("获取到了支付状态...");
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "交易异常,请稍后再试!");
                    cancelProgressDialog();
                } else {
                    OrderInfo orderInfo = saveOrder(dataObj);

                    if (orderInfo.getStatus() == 1) {
                        ToastUtils.show(mContext, "支付成功!");
                        //支付成功，打印凭证，播报语音
                        goPayOk(orderInfo);
                    } else {
                        cancelProgressDialog();
                        if (orderInfo.getStatus() == 2) {
                            ToastUtils.show(mContext, "支付失败!");
                        } else if (orderInfo.getStatus() == 0) {
                            ToastUtils.show(mContext, "支付未确认!");
                        } else {
                            ToastUtils.show(mContext, "支付状态不详!");
                        }
                    }
                }
                isQuery = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
