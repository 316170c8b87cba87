/*
 * Takes a cash payment. The amount field is disabled for typing, so digits, the point and delete
 * come only from on-screen keypad buttons, which init wires to one shared listener that appends to
 * or trims the text. A TextWatcher reacts to each change: it keeps the cursor at the end, enables
 * the cash button only when the amount parses above zero, and shows the amount converted by
 * NumberToCN. Pressing the cash button builds an OrderInfo from the first stored store and user
 * rows, saves it through the order DAO, then opens InvoiceActivity with the typed amount.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.NumberToCN;
import com.teldetro.wwtpos.utils.NumberUtil;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Cash collection screen: the amount is typed only on the on-screen keypad, and confirming saves
 * the cash order and goes on to InvoiceActivity.
 */
public class CollectionCashActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.btn_cash)
    private Button btn_cash;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.et_money)
    private EditText editText;
    @ViewInject(R.id.tv_monney_tip)
    private TextView tv_monney_tip;
    private Context mContext;
    /**
     * Random 32-character id of the order built by createTempOrder; it is assigned only there.
     */
    private String orderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are injected before init, initListener and initData use them, and
        // init installs the watcher before onResume clears the field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectioncash);
        x.view().inject(this);
        mContext = this;
        App.getInstance().addActivity(this);

        initView();
        init();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the field on each resume fires the watcher, which sees an empty value, treats
        // it as 0.00 and disables the cash button, so each visit starts with no amount and the
        // button off.
        editText.setText("");
    }

    private void initData() {
        //显示时间
        tv_time.setText(TimeUtils.getCurrentTime());
        // This check runs after the listeners are attached. Without a network the user is sent to
        // LoginActivity and App.finishAllActivity is called.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        }
    }

    private void initView() {

    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_cash.setOnClickListener(listener);
    }

    /**
     * Needs at least one row in both the store table and the user table, and uses only the first
     * of each. The button that calls this is enabled by the watcher only when the text parses
     * above zero.
     */
    private void createTempOrder() {
        List<StoreInfo> storeInfos = Model.getInstance().getDBManager().getStoreInfoDao().getStoreInfos();
        List<UserInfo> userInfos = Model.getInstance().getDBManager().getUserInfoDao().getUserInfos();
        if (storeInfos!=null && storeInfos.size()>0){
            if (userInfos!=null && userInfos.size()>0){
                String storeNo = storeInfos.get(0).getStoreNo();
                String price = editText.getText().toString();
                DecimalFormat df = new DecimalFormat("0.00");
                // Normalises the amount to two decimals, e.g. "5" becomes "5.00" and "12.5"
                // becomes "12.50". The same string fills the plan amount, the actual amount and
                // the notice text.
                price = df.format(Double.valueOf(price));
                // A UUID with its dashes removed leaves 32 hex characters.
                orderId = UUID.randomUUID().toString().replace("-", "");
                String planAmount = price;
                String actualAmount = price;
                int status = 1;
                int payMethod = 99;
                long ctime = TimeUtils.getCurrentTimeInLong();
                int orderType = 1;
                String cashier = userInfos.get(0).getName();
                String storeName = storeInfos.get(0).getName();
                String notice = "现金支付"+price+"元";
                String qrCode = "";
                String remark = "";

                //创建临时订单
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
                //保存临时订单
                Model.getInstance().getDBManager().getOrderInfoDao().saveOrderInfo(orderInfo);
                goPayOk();
            }else {
                ToastUtils.show(mContext,"用户信息不存在!");
            }
        }else {
            ToastUtils.show(mContext,"门店信息不存在!");
        }
    }

    /**
     * Passes the raw field text, not the formatted price, so typing "5" sends "5" while the stored
     * order holds "5.00".
     */
    private void goPayOk() {
        Intent intent = new Intent(mContext, InvoiceActivity.class);
        intent.putExtra("type",InvoiceActivity.TYPE_MONEY);
        intent.putExtra("money",editText.getText().toString());
        startActivity(intent);
        App.getInstance().finishActivity();
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_cash:
                    createTempOrder();
                    break;
            }
        }
    }


    /**
     * Shared by every keypad button. Digits and the point go through the same append path, and
     * each result is written back with setText, which triggers the watcher.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String temp;
            switch (v.getId()) {
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                case R.id.btn_price_0:
                    temp = ((TextView) v).getText().toString();
                    if (temp == null) {
                        editText.setText(temp);
                    } else {
                        if (temp != null) {
                            String strTmp = editText.getText().toString();
                            // The key's text is appended only in the form NumberUtil.checkNum
                            // returns for the current field text, so the check must see the text
                            // before the new key is added.
                            temp = NumberUtil.checkNum(strTmp, temp);
                            strTmp += temp;
                            editText.setText(strTmp);
                        }
                    }
                    break;
                case R.id.btn_price_point:
                    temp = ((TextView) v).getText().toString();
                    if (temp == null) {
                        editText.setText(temp);
                    } else {
                        if (temp != null) {
                            String strTmp = editText.getText().toString();
                            // The point goes through the same checkNum step as the digits, with
                            // the current text and the key's text as arguments.
                            temp = NumberUtil.checkNum(strTmp, temp);
                            strTmp += temp;
                            editText.setText(strTmp);
                        }
                    }
                    break;
                case R.id.btn_price_del:
                    // Drops the last character, e.g. "12.5" becomes "12."; on an empty field it
                    // just sets empty text again.
                    if (editText.getText().length() > 0) {
                        String strTmp = editText.getText().toString();
                        strTmp = strTmp.substring(0, strTmp.length() - 1);
                        editText.setText(strTmp);
                    } else {
                        editText.setText("");
                    }
                    break;
            }
        }
    };

    private void init() {
        //editText不可编辑
        editText.setEnabled(false);
        editText.addTextChangedListener(new TradeTextWatcher(editText, null));

        TextView[] mBtnkey_digits = new TextView[10];
        for (int i = 0; i < 10; i++) {
            // Ids are looked up by name, so the layout must define btn_price_0 through
            // btn_price_9; for example, i = 3 resolves "btn_price_3".
            String strid = String.format("btn_price_%d", i);
            mBtnkey_digits[i] = findViewById(this.getResources().getIdentifier(strid, "id", this.getPackageName()));
            mBtnkey_digits[i].setOnClickListener(mClickListener);
        }
        TextView mBtnKey_point = findViewById(R.id.btn_price_point);
        ImageView mBtnKey_del = findViewById(R.id.btn_price_del);

        mBtnKey_point.setOnClickListener(mClickListener);
        mBtnKey_del.setOnClickListener(mClickListener);
    }



    //实现EditText的监听器
    class TradeTextWatcher implements TextWatcher {
        private EditText mEditText;

        /**
         * The second argument is ignored, and only the EditText is kept.
         */
        public TradeTextWatcher(EditText edit, TextView text) {
            mEditText = edit;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            LogUtils.i("afterTextChanged...arg0 = " + arg0);
            // 设置光标在最右侧
            int len = mEditText.getText().length();
            // Setting the selection to the text length keeps the cursor after the last keypad
            // character.
            mEditText.setSelection(len);

            String value = mEditText.getText().toString();
            LogUtils.i("mEditText.getText().toString() = " + value);
            // An empty field counts as 0.00, so clearing it disables the button rather than
            // failing to parse.
            if (TextUtils.isEmpty(value)) {
                value = "0.00";
            }
            // Text such as "0." or "0.00" parses to zero and keeps the button disabled, while
            // "0.5" enables it.
            if (Double.valueOf(value) > 0) {
                btn_cash.setEnabled(true);
            } else {
                btn_cash.setEnabled(false);
            }

            double money = Double.valueOf(value);
            // new BigDecimal(double) keeps the exact binary value of the double, e.g. 0.1 becomes
            // a long expansion, and that value is what number2CNMontrayUnit receives.
            BigDecimal numberOfMoney = new BigDecimal(money);
            String valuestr = NumberToCN.number2CNMontrayUnit(numberOfMoney);
            tv_monney_tip.setText("金额：" + valuestr);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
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

}
