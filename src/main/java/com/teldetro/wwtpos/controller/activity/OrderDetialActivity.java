/*
 * Shows the details of one order loaded from the server, and lets the cashier print a receipt,
 * open invoicing for the order, or ask for a refund. onCreate reads the order id from the intent,
 * and every onResume reloads the order through initData, getData and updateui. updateui builds a
 * new mOrderInfo, fills the views and enables the buttons from the order's flags. A refund goes
 * from refunddl, which checks the amount, to refund, which posts it, and then to refundui, which
 * reloads the details on success. The print, invoice and refund handlers all read mOrderInfo, and
 * only updateui assigns it.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogEditAlert;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderDetialActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_payMethod)
    private TextView tv_payMethod;
    @ViewInject(R.id.tv_planAmount)
    private TextView tv_planAmount;
    @ViewInject(R.id.tv_actualAmount)
    private TextView tv_actualAmount;
    @ViewInject(R.id.tv_disAmount)
    private TextView tv_disAmount;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.tv_orderId)
    private TextView tv_orderId;
    @ViewInject(R.id.tv_ctime)
    private TextView tv_ctime;
    @ViewInject(R.id.tv_isInvoice)
    private TextView tv_isInvoice;
    @ViewInject(R.id.tv_storeName)
    private TextView tv_storeName;
    @ViewInject(R.id.tv_cashier)
    private TextView tv_cashier;
    @ViewInject(R.id.btn_print)
    private Button btn_print;
    @ViewInject(R.id.btn_invoice)
    private Button btn_invoice;
    @ViewInject(R.id.btn_backmoney)
    private Button btn_backmoney;
    @ViewInject(R.id.iv_payMethod)
    private ImageView iv_payMethod;
    @ViewInject(R.id.ll_allbtns)
    private LinearLayout ll_allbtns;
    /**
     * Set from the intent extra "orderId". It is sent in both requests, and tv_orderId shows this
     * value instead of the orderId returned by the server.
     */
    private String orderId;
    /**
     * Replaced with a new OrderInfo on every successful detail response, so handlers always see
     * the latest loaded state.
     */
    private OrderInfo mOrderInfo;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetial1);
        // Must run after setContentView, because the @ViewInject fields are resolved against the
        // inflated layout and stay null otherwise.
        x.view().inject(this);
        // Registers the activity with App, whose finishActivity and finishAllActivity are used
        // below to close screens.
        App.getInstance().addActivity(this);
        orderId = getIntent().getStringExtra("orderId");
        // With a missing or empty id the three buttons are disabled and initListener is skipped,
        // so even the back icon gets no listener. initData also skips the fetch because of the
        // same check.
        if (orderId == null || orderId.equals("")) {
            ToastUtils.show(mContext, "参数不全！");
            btn_print.setEnabled(false);
            btn_invoice.setEnabled(false);
            btn_backmoney.setEnabled(false);
        } else {
            initListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the details are fetched again after
        // returning from another screen such as InvoiceActivity.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Recycles the shared progress dialog instance obtained for this context before the
        // activity is torn down.
        DialogProgressBar.getInstance(mContext).recycle();
        super.onDestroy();
    }

    private void initListener() {
        // One listener instance serves all four views and dispatches on the clicked view's id.
        MyClickListener myClickListener = new MyClickListener();
        iv_back.setOnClickListener(myClickListener);
        btn_print.setOnClickListener(myClickListener);
        btn_invoice.setOnClickListener(myClickListener);
        btn_backmoney.setOnClickListener(myClickListener);
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_print:
                    print();
                    break;
                case R.id.btn_invoice:
                    Intent intent = new Intent(mContext, InvoiceActivity.class);
                    // InvoiceActivity gets type 1, the actual amount as "money", and the whole
                    // loaded OrderInfo as the Serializable extra "orderinfo".
                    intent.putExtra("type", 1);
                    intent.putExtra("money", mOrderInfo.getActualAmount());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderinfo", mOrderInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btn_backmoney:
                    refunddl();
                    break;
            }
        }
    }

    private void refunddl() {
        final DialogEditAlert dialog = new DialogEditAlert(mContext);
        dialog.setTitle("退款");
        // Prefills the dialog with the full actual amount, so confirming without editing asks for
        // a full refund.
        dialog.setInput(mOrderInfo.getActualAmount());
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String money = dialog.getInput();
                // The pattern allows only unsigned decimals such as "12", "12.", "12.5" or ".5".
                // It rejects "-1", "1e3", "1,5" and an empty input before any number parsing
                // happens.
                if (money == null || !money.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                    ToastUtils.show(mContext, "退款金额不符合要求!");
                } else {
                    double amount = Double.valueOf(money);
                    double actualAmount = Double.valueOf(mOrderInfo.getActualAmount());
                    // Worked example: with an actual amount of "30.00", inputs of "30" or "0.01"
                    // pass, while "0" or "30.01" are rejected. The typed string itself, not the
                    // parsed double, is what refund receives.
                    if (amount <= 0 || amount > actualAmount) {
                        ToastUtils.show(mContext, "退款金额不符合要求!");
                    } else {
                        refund(money);
                    }
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.show();
    }

    private void refund(String money) {
        // Without a network connection the refund is not attempted. Only a toast is shown, unlike
        // initData, which sends the user to login.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            // Both lists come from the local database. The store list is only checked for being
            // non-empty, and the first user's id is the one sent with the refund.
            List<StoreInfo> storeInfos = Model.getInstance().getDBManager().getStoreInfoDao().getStoreInfos();
            List<UserInfo> userInfos = Model.getInstance().getDBManager().getUserInfoDao().getUserInfos();
            if (storeInfos != null && storeInfos.size() > 0) {
                if (userInfos != null && userInfos.size() > 0) {
                    int userId = userInfos.get(0).getId();
                    String url = "https://api.pos-service.example/api/cashierV3/refund";
                    LogUtils.i(url);
                    Map<String, String> params = new HashMap<>();
                    params.put("orderId", orderId);
                    // The entered yuan string is converted to fen by PubUtils before it is posted.
                    params.put("amount", PubUtils.yuan2fen(money));
                    params.put("userId", userId + "");
                    PubUtils.printParams(params);
                    // The progress dialog is shown only for the refund request. onAfter dismisses
                    // it after both success and error.
                    showProgressDialog("");
                    OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(mContext, e.getMessage());
                            ToastUtils.show(mContext, getResources().getString(R.string.post_err));
                            // A failed refund request closes this screen after the two toasts.
                            App.getInstance().finishActivity();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            refundui(response);
                        }

                        @Override
                        public void onAfter(int id) {
                            cancelProgressDialog();
                        }
                    });
                } else {
                    ToastUtils.show(mContext, "用户信息不存在!");
                }
            } else {
                ToastUtils.show(mContext, "门店信息不存在!");
            }
        }
    }

    private void refundui(String json) {
        LogUtils.i(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = "+code);
            // Success needs code 0 and a "data" object. Unlike updateui, code 99999 gets no
            // special handling here and only its msg is shown.
            if (code == 0) {
                JSONObject orderObj = jsonObject.optJSONObject("data");
                if (orderObj == null) {
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                } else {
                    ToastUtils.show(mContext, "退款请求发送成功！");
                    // Reloads the order so that the status text and the refund and invoice buttons
                    // reflect the server state after the refund, unless the activity is already
                    // closing.
                    if(!isFinishing()){
                        getData();
                    }
                }
            } else {
                ToastUtils.show(mContext, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, "查询异常,请稍后再试!");
        }
    }

    private void print() {
        LogUtils.i("调用打印 print..");
        // The placeholder title is only logged. Both branches below replace it before anything is
        // printed.
        String title = "标题\n";
        LogUtils.i(title);
        // An orderType of 1 prints a consumption receipt through getPrintContent11. Any other
        // value prints a refund receipt through getPrintContent12.
        if (mOrderInfo.getOrderType() == 1) {
            title = "消费成功凭证\n";
            List<PrintDataInfo> printContent11 = PrintManage.getInstance().getPrintContent11(title, mOrderInfo);
            PrintManage.getInstance().printdata(mContext, printContent11);
        } else {
            title = "退款成功凭证\n";
            List<PrintDataInfo> printContent12 = PrintManage.getInstance().getPrintContent12(title, mOrderInfo);
            PrintManage.getInstance().printdata(mContext, printContent12);
        }
    }

    private void initData() {
        // Because this runs on every resume, losing the network at any point sends the user to
        // LoginActivity and closes all tracked activities.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            // Same guard as in onCreate, so an activity without an order id never issues the
            // detail request.
            if(!isFinishing() && orderId != null && !orderId.equals("")){
                getData();
            }
        }
    }

    private void getData() {
        String url = "https://api.pos-service.example/api/cashierV3/getOrderDetail";
        LogUtils.i(url);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        PubUtils.printParams(params);
        // Unlike refund, this request shows no progress dialog, and onAfter does nothing.
        OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(mContext, e.getMessage());
                ToastUtils.show(mContext, getResources().getString(R.string.post_err));
                // A failed detail request closes this screen.
                App.getInstance().finishActivity();
            }

            @Override
            public void onResponse(String response, int id) {
                // Skips UI updates when the response arrives after the activity has started
                // finishing.
                if(!isFinishing()){
                    updateui(response);
                }
            }

            @Override
            public void onAfter(int id) {
            }
        });
    }

    private void updateui(String jsonStr) {
        LogUtils.i(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            // Code 99999 shows the server message, returns to LoginActivity and closes all tracked
            // activities.
            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishAllActivity();
            } else if (code == 0) {
                JSONObject orderObj = jsonObject.optJSONObject("data");
                if (orderObj == null) {
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                } else {
                    // The button row is made visible only once an order has loaded successfully.
                    ll_allbtns.setVisibility(View.VISIBLE);
                    mOrderInfo = new OrderInfo();
                    mOrderInfo.setId(orderObj.optInt("id"));
                    mOrderInfo.setOrderId(orderObj.optString("orderId"));
                    mOrderInfo.setPlanAmount(orderObj.optString("planAmount"));
                    mOrderInfo.setActualAmount(orderObj.optString("actualAmount"));
                    mOrderInfo.setStatus(orderObj.optInt("status"));
                    mOrderInfo.setPayMethod(orderObj.optInt("payMethod"));
                    mOrderInfo.setCtime(orderObj.optLong("ctime"));
                    mOrderInfo.setOrderType(orderObj.optInt("orderType"));
                    mOrderInfo.setCashier(orderObj.optString("cashier"));
                    mOrderInfo.setStoreNo(orderObj.optString("storeNo"));
                    mOrderInfo.setStoreName(orderObj.optString("storeName"));
                    mOrderInfo.setIsInvoice(orderObj.optInt("isInvoice"));
                    mOrderInfo.setIsRefund(orderObj.optInt("isRefund"));
                    mOrderInfo.setQrCode(orderObj.optString("qrCode"));
                    mOrderInfo.setRemark(orderObj.optString("remark"));
                    mOrderInfo.setSrcOrderId(orderObj.optString("srcOrderId"));
                    mOrderInfo.setSrcAmount(orderObj.optString("srcAmount"));
                    mOrderInfo.setSrcTime(orderObj.optLong("srcTime"));
                    mOrderInfo.setSrcPayMethod(orderObj.optInt("srcPayMethod"));
                    mOrderInfo.setInvoiceStatus(orderObj.optInt("invoiceStatus"));
                    // Only the values 1, 2 and 3 set an icon. Any other pay method leaves whatever
                    // image the view already had, while the text still comes from PubUtils.
                    int payMethod = mOrderInfo.getPayMethod();
                    if (payMethod == 1) {
                        iv_payMethod.setImageResource(R.drawable.pay_weixin);
                    } else if (payMethod == 2) {
                        iv_payMethod.setImageResource(R.drawable.pay_zfb);
                    } else if (payMethod == 3) {
                        iv_payMethod.setImageResource(R.drawable.pay_card);
                    }
                    tv_payMethod.setText(PubUtils.getPayMethodStr(payMethod));
                    tv_planAmount.setText(mOrderInfo.getPlanAmount());
                    tv_actualAmount.setText(mOrderInfo.getActualAmount());
                    // The discount is the planned amount minus the actual amount, floored at zero
                    // and shown with two decimals. For example, plan "50.00" and actual "45.5"
                    // give "4.50", while plan "30" and actual "32" give "0.00".
                    double dis = Double.valueOf(mOrderInfo.getPlanAmount()) - Double.valueOf(mOrderInfo.getActualAmount());
                    tv_disAmount.setText(new DecimalFormat("0.00").format(dis < 0 ? 0d : dis));
                    // The status text joins the order-type label with the status label, with no
                    // separator between them.
                    tv_status.setText(PubUtils.getOrderType(mOrderInfo.getOrderType()) + PubUtils.getStatus(mOrderInfo.getStatus()));
                    tv_orderId.setText(orderId);
                    // ctime is in seconds
                    tv_ctime.setText(TimeUtils.getTime(mOrderInfo.getCtime() * 1000L));
                    // This label is driven by invoiceStatus, while btn_invoice below is enabled
                    // from the separate isInvoice flag.
                    tv_isInvoice.setText(mOrderInfo.getInvoiceStatus() == 1 ? "已开票" : "未开票");
                    tv_storeName.setText(mOrderInfo.getStoreName());
                    tv_cashier.setText(mOrderInfo.getCashier());
                    // Print is always enabled after a load. Refund and invoice are enabled only
                    // when their flags equal 1, so any other value disables them on each reload.
                    btn_print.setEnabled(true);
                    btn_backmoney.setEnabled(mOrderInfo.getIsRefund() == 1 ? true : false);
                    btn_invoice.setEnabled(mOrderInfo.getIsInvoice() == 1 ? true : false);
                }
            } else {
                ToastUtils.show(mContext, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, "查询异常,请稍后再试!");
        }
    }

}
