/*
 * Shows one cashier order's details, fetched from the server using the order id from the launching
 * intent, and lets the user reprint its receipt, open invoicing or request a refund. Each onResume
 * calls initData, which posts to getOrderDetail; updateui then rebuilds mOrderInfo, fills the
 * views and enables the refund and invoice buttons from the order's flags. A refund runs refunddl
 * for amount entry, refund for the POST and refundui for the reply. A reply status of 1 leads to
 * goPayBackOk, which asks canOpen, backed by a local DB record, whether to play the notice and
 * print the refund receipt for that refund order id. After any successful refund reply the detail
 * is reloaded, and the click handlers read mOrderInfo, so they depend on a completed detail load.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.baidunotice.NoticeManage;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.JPushNoticeInfo;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogEditAlert;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Detail screen holding the order id from the intent and the most recently loaded order, which the
 * print, invoice and refund actions all read.
 */
public class OrderDetialActivity2 extends BaseActivity {

    /**
     * Bound by x.view().inject in onCreate, so no view field may be used before that call.
     */
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_srcAmount)
    private TextView tv_srcAmount;
    @ViewInject(R.id.btn_print)
    private Button btn_print;
    @ViewInject(R.id.tv_actualAmount)
    private TextView tv_actualAmount;
    @ViewInject(R.id.iv_payMethod)
    private ImageView iv_payMethod;
    @ViewInject(R.id.tv_orderId)
    private TextView tv_orderId;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.tv_srcOrderId)
    private TextView tv_srcOrderId;
    @ViewInject(R.id.tv_srcTime)
    private TextView tv_srcTime;
    @ViewInject(R.id.tv_storeName)
    private TextView tv_storeName;
    @ViewInject(R.id.tv_cashier)
    private TextView tv_cashier;
    @ViewInject(R.id.btn_backmoney)
    private Button btn_backmoney;
    @ViewInject(R.id.btn_invoice)
    private Button btn_invoice;

    /**
     * Value of the "orderId" intent extra; sent to both getOrderDetail and refund and shown as the
     * order number.
     */
    private String orderId;
    /**
     * Last order parsed by updateui; null until the first successful detail load and replaced by a
     * new object on each reload.
     */
    private OrderInfo mOrderInfo;
    /**
     * Id of the refund order from the latest refund reply; canOpen uses it as its lookup key.
     */
    private String refundOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetial2);
        x.view().inject(this);
        // Registers this activity with App so App's finishActivity and finishAllActivity calls can
        // close it.
        App.getInstance().addActivity(this);
        orderId = getIntent().getStringExtra("orderId");
        // An absent or empty id leaves every view, the back button included, without a click
        // listener and disables the three action buttons; initData then returns before any
        // request.
        if (orderId!=null && !orderId.equals("")){
            initListener();
        }else{
            ToastUtils.show(mContext,"参数不全！");
            btn_print.setEnabled(false);
            btn_invoice.setEnabled(false);
            btn_backmoney.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means coming back from InvoiceActivity or any other screen
        // refreshes the order's amounts and flags.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared progress dialog obtained for this context before the activity is
        // torn down.
        DialogProgressBar.getInstance(mContext).recycle();
        super.onDestroy();
    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_print.setOnClickListener(listener);
        btn_invoice.setOnClickListener(listener);
        btn_backmoney.setOnClickListener(listener);
    }
    /**
     * Single listener for all four clickable views, dispatching on the view id.
     */
    class MyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:// 退出
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_print:// 打印
                    print();
                    break;
                case R.id.btn_invoice:// 发票
                    // The invoice screen receives type 1, the actual amount and the whole order as
                    // a Serializable extra; this relies on mOrderInfo having been set by updateui.
                    Intent intent = new Intent(mContext, InvoiceActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("money",mOrderInfo.getActualAmount());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderinfo",mOrderInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btn_backmoney:// 退款
                    refunddl();
                    break;
            }
        }
    }

    /**
     * Opens the refund-amount dialog prefilled with the order's full actual amount, so confirming
     * without edits requests a full refund.
     */
    private void refunddl() {
        DialogEditAlert dialog = new DialogEditAlert(mContext);
        dialog.setTitle("退款");
        dialog.setInput(mOrderInfo.getActualAmount());
        dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String input = dialog.getInput();
                        // Accepts plain decimals only: "12", "12.5", "12." and ".5" pass, while
                        // "", "-3", "1,5" and "1e2" fail and show the error toast with no request
                        // sent.
                        if (input != null && input.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                            // The entered amount must be above zero and may not exceed the order's
                            // actual amount. An equal amount is accepted as a full refund.
                            if (Double.valueOf(input) <= 0 || Double.valueOf(input) > Double.valueOf(mOrderInfo.getActualAmount())) {
                                ToastUtils.show(mContext, "退款金额不符合要求!");
                            } else {
                                // For example, an actual amount of "20.00" with input "5" passes
                                // both checks and posts a refund of 5.
                                refund(input);
                            }
                        } else {
                            ToastUtils.show(mContext, "退款金额不符合要求!");
                        }
                    }
                });
        // The cancel handler does nothing itself.
        dialog.setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.show();
    }

    /**
     * Needs network, at least one stored store and at least one stored user; each missing
     * condition shows its own toast and nothing is sent.
     */
    private void refund(String money) {
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            List<StoreInfo> storeInfos = Model.getInstance().getDBManager().getStoreInfoDao().getStoreInfos();
            List<UserInfo> userInfos = Model.getInstance().getDBManager().getUserInfoDao().getUserInfos();
            if (storeInfos != null && storeInfos.size() > 0 ){
                if (userInfos != null && userInfos.size()>0)
                {
                    String storeNo = storeInfos.get(0).getStoreNo();
                    // Only the first stored user is used; its id becomes the userId parameter.
                    int uid = userInfos.get(0).getId();
                    String url = "https://api.cashier-service.example/api/cashierV3/refund";
                    LogUtils.i(url);
                    Map<String, String> params = new HashMap<>();
                    params.put("orderId", orderId);
                    // The entered amount string is passed through PubUtils.yuan2fen before
                    // sending, and orderId is the original order, not refundOrderId.
                    params.put("amount", PubUtils.yuan2fen(money));
                    params.put("userId", ""+uid);
                    PubUtils.printParams(params);

                    PostFormBuilder builder = OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext));
                    builder.params(params).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failure only shows the exception message; unlike getData, the
                            // screen stays open and no progress dialog is involved.
                            ToastUtils.show(mContext, e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            refundui(response);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
                } else {
                    ToastUtils.show(mContext, "用户信息不存在!");
                }
            }else{
                ToastUtils.show(mContext, "门店信息不存在!");
            }
        }
    }

    /**
     * Only code 0 with a data object counts as success; any other code just shows msg, with no
     * login redirect as in updateui.
     */
    private void refundui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                } else {
                    // This local orderId is the refund order's id and shadows the field holding
                    // the original order id.
                    String orderId = dataObj.optString("orderId");
                    String planAmount = dataObj.optString("planAmount");
                    String actualAmount = dataObj.optString("actualAmount");
                    int status = dataObj.optInt("status");
                    long ctime = dataObj.optLong("ctime");
                    String cashier = dataObj.optString("cashier");
                    String storeNo = dataObj.optString("storeNo");
                    String storeName = dataObj.optString("storeName");
                    // The reply names the source fields refNo, refAmount, refTime and
                    // refPaymethod; they go into the same src setters that updateui fills from
                    // srcOrderId, srcAmount, srcTime and srcPayMethod.
                    String srcOrderId = dataObj.optString("refNo");
                    String srcAmount = dataObj.optString("refAmount");
                    long srcTime = dataObj.optLong("refTime");
                    int srcPayMethod = dataObj.optInt("refPaymethod");
                    String notice = dataObj.optString("notice");
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setOrderId(orderId);
                    orderInfo.setPlanAmount(planAmount);
                    orderInfo.setActualAmount(actualAmount);
                    orderInfo.setStatus(status);
                    orderInfo.setCtime(ctime);
                    orderInfo.setCashier(cashier);
                    orderInfo.setStoreNo(storeNo);
                    orderInfo.setStoreName(storeName);
                    orderInfo.setNotice(notice);
                    orderInfo.setSrcOrderId(srcOrderId);
                    orderInfo.setSrcAmount(srcAmount);
                    orderInfo.setSrcTime(srcTime);
                    orderInfo.setSrcPayMethod(srcPayMethod);
                    // Must be set before goPayBackOk, because canOpen reads refundOrderId rather
                    // than taking the id as an argument.
                    refundOrderId = orderId;
                    // Any status other than 1 skips the notice and printing but still reports the
                    // request as sent and reloads.
                    if (orderInfo.getStatus() == 1) {// 成功
                        goPayBackOk(orderInfo);
                    }
                    ToastUtils.show(mContext, "退款请求发送成功！");
                    // Reloads the original order so its amounts and refund flag are refreshed from
                    // the server.
                    initData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, "查询异常,请稍后再试!");
        }
    }

    private void goPayBackOk(OrderInfo orderInfo) {
        // canOpen reads refundOrderId, which refundui sets just before this call.
        boolean isNew = canOpen();
        LogUtils.i("canOpen = " + isNew);
        if (isNew) {
            NoticeManage.getInstance().playNotice(orderInfo.getNotice());
            // Copies come from the "printcount" preference, default 1, clamped to 1..2: stored 0
            // or -3 print once, 2 prints twice and 5 prints twice.
            int printcount = PreferencesUtils.getInt(mContext, "printcount", 1);
            if (printcount <= 0) {
                printcount = 1;
            }
            if (printcount > 2) {
                printcount = 2;
            }
            for (int i = 0; i < printcount; i++) {// 打印
                LogUtils.i("打印第"+i+"次");
                // The print content is rebuilt from orderInfo on every pass of the loop.
                List<PrintDataInfo> printdata = PrintManage.getInstance().getPrintContent12("退款成功凭证\n", orderInfo);
                PrintManage.getInstance().printdata(mContext, printdata);
            }
        } else {
            // A refund id already recorded skips the notice and printing and only dismisses the
            // progress dialog.
            cancelProgressDialog();
        }
    }

    /**
     * Keeps the refund receipt from being played and printed more than once for the same order.
     * The first call for a (cmd 12, refundOrderId) pair finds no record, saves one and returns
     * true. Every later call for that pair finds the record and returns false.
     */
    private boolean canOpen() {
        boolean isNew = false;
        // Lookup and saved record both use the pair (12, refundOrderId); a repeat is detected only
        // when both match.
        int cmd = 12;
        String code = refundOrderId;
        JPushNoticeInfo jPushNoticeInfo = Model.getInstance().getDBManager().getjPushNoticeInfoDao().getJPushNoticeInfoById(cmd, code);
        LogUtils.i("jPushNoticeInfo " + jPushNoticeInfo);
        if (jPushNoticeInfo == null) {
            isNew = true;
            jPushNoticeInfo = new JPushNoticeInfo();
            jPushNoticeInfo.setCmd(cmd);
            jPushNoticeInfo.setCode(code);
            // The record is saved before goPayBackOk prints, so a print that fails is not repeated
            // for the same refund id through this path.
            Model.getInstance().getDBManager().getjPushNoticeInfoDao().saveJPushNoticeInfo(jPushNoticeInfo);
        } else {
            LogUtils.i("jPushNoticeInfo " + jPushNoticeInfo.toString());
        }
        return isNew;
    }

    /**
     * orderType 1 prints the consumption layout from getPrintContent11 and every other orderType
     * the refund layout from getPrintContent12; both read mOrderInfo, so a detail load must have
     * completed.
     */
    private void print() {
        LogUtils.i("调用打印 print..");
        String title = "标题\n";
        LogUtils.i(title);
        if (mOrderInfo.getOrderType()==1) {
            title = "消费成功凭证\n";
            List<PrintDataInfo> printdata = PrintManage.getInstance().getPrintContent11(title, mOrderInfo);
            PrintManage.getInstance().printdata(mContext, printdata);
        }else{
            title = "退款成功凭证\n";
            List<PrintDataInfo> printdata = PrintManage.getInstance().getPrintContent12(title, mOrderInfo);
            PrintManage.getInstance().printdata(mContext, printdata);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without network the user is sent to login and every registered activity, this one
        // included, is closed.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            // The isFinishing check keeps a resume during teardown from starting a request.
            if (isFinishing() || orderId == null || orderId.equals("")) {
                return;
            }
            getData();
        }
    }

    private void getData() {
        String url = "https://api.cashier-service.example/api/cashierV3/getOrderDetail";
        LogUtils.i(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        PubUtils.printParams(params);
        // The dialog shown here is hidden in onAfter, not in onResponse or onError.
        showProgressDialog("");
        PostFormBuilder builder = OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext));
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(mContext, e.getMessage());
                ToastUtils.show(mContext, getResources().getString(R.string.post_err));
                // A failed load closes this screen after both toasts.
                App.getInstance().finishActivity();
            }

            @Override
            public void onResponse(String response, int id) {
                // A reply that arrives after the activity began finishing is dropped so no views
                // are updated.
                if (isFinishing()) {
                    return;
                }
                updateui(response);
            }

            @Override
            public void onAfter(int id) {
                cancelProgressDialog();
            }
        });
    }

    /**
     * Code 99999 forces login and closes all activities, any other nonzero code shows msg, and
     * code 0 without a data object shows the query error.
     */
    private void updateui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            if (code == 99999) {// 重新登录
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                } else {
                    // Missing keys fall back to 0 or "" through optInt, optLong and optString
                    // instead of failing the parse.
                    mOrderInfo = new OrderInfo();
                    mOrderInfo.setId(dataObj.optInt("id"));
                    mOrderInfo.setOrderId(dataObj.optString("orderId"));
                    mOrderInfo.setPlanAmount(dataObj.optString("planAmount"));
                    mOrderInfo.setActualAmount(dataObj.optString("actualAmount"));
                    mOrderInfo.setStatus(dataObj.optInt("status"));
                    mOrderInfo.setPayMethod(dataObj.optInt("payMethod"));
                    mOrderInfo.setCtime(dataObj.optLong("ctime"));
                    mOrderInfo.setOrderType(dataObj.optInt("orderType"));
                    mOrderInfo.setCashier(dataObj.optString("cashier"));
                    mOrderInfo.setStoreNo(dataObj.optString("storeNo"));
                    mOrderInfo.setStoreName(dataObj.optString("storeName"));
                    mOrderInfo.setIsInvoice(dataObj.optInt("isInvoice"));
                    mOrderInfo.setIsRefund(dataObj.optInt("isRefund"));
                    mOrderInfo.setSrcOrderId(dataObj.optString("srcOrderId"));
                    mOrderInfo.setSrcAmount(dataObj.optString("srcAmount"));
                    mOrderInfo.setSrcTime(dataObj.optLong("srcTime"));
                    mOrderInfo.setSrcPayMethod(dataObj.optInt("srcPayMethod"));

                    int payMethod = mOrderInfo.getPayMethod();
                    // Pay methods 1, 2 and 3 each select an icon; any other value leaves the icon
                    // the view already shows.
                    if (payMethod == 1) {
                        iv_payMethod.setImageResource(R.drawable.pay_weixin);
                    } else if (payMethod == 2) {
                        iv_payMethod.setImageResource(R.drawable.pay_zfb);
                    } else if (payMethod == 3) {// 银行卡
                        iv_payMethod.setImageResource(R.drawable.pay_card);
                    }
                    tv_actualAmount.setText(mOrderInfo.getActualAmount());
                    // Shows the id from the intent rather than the reply's orderId.
                    tv_orderId.setText(orderId);
                    tv_status.setText(PubUtils.getOrderType(mOrderInfo.getOrderType()) + PubUtils.getStatus(mOrderInfo.getStatus()));

                    tv_srcOrderId.setText(mOrderInfo.getSrcOrderId());
                    tv_srcAmount.setText(mOrderInfo.getSrcAmount());
                    // srcTime is multiplied by 1000 before formatting, treating it as seconds:
                    // 1500000000 becomes 1500000000000.
                    tv_srcTime.setText(TimeUtils.getTime(mOrderInfo.getSrcTime()*1000L));
                    tv_storeName.setText(mOrderInfo.getStoreName());
                    tv_cashier.setText(mOrderInfo.getCashier());

                    btn_print.setEnabled(true);
                    // Only a flag value of exactly 1 enables each button; any other value disables
                    // it, while print is always enabled after a successful load.
                    btn_backmoney.setEnabled(mOrderInfo.getIsRefund() == 1);
                    btn_invoice.setEnabled(mOrderInfo.getIsInvoice() == 1);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON logs the stack trace and shows the query error, leaving the views and
            // mOrderInfo as they were.
            e.printStackTrace();
            ToastUtils.show(mContext, "查询异常,请稍后再试!");
        }
    }

}
