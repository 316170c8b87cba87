/*
 * Shows a cashier's shift-handover summary: on creation it reads a start and end time from the
 * launching intent and posts them to a count endpoint, then fills the header text views and a
 * per-channel money breakdown from the JSON reply. The same reply rebuilds printDataInfoList,
 * which the print button hands to PrintManage, so printing before a successful reply sends the
 * initial empty list. The send-message button posts the start and end times that the server
 * returned, and the exit button asks for confirmation and then signs out. Each request uses an
 * OkHttpUtils StringCallback whose onResponse passes the raw body to a matching method that reads
 * "code" and "msg" and updates the UI.
 */
package com.teldetro.wwtpos.controller.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogIOSAlert;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 交班页面
 */
@ContentView(R.layout.activity_gowork)
public class GoWorkActivity extends BaseActivity {

    /**
     * Every ViewInject field stays null until x.view().inject(this) runs in onCreate, so no code
     * may touch these views before that call.
     */
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    /**
     * Filled in countShiftUI with the server's startTime and endTime, separated by two spaces.
     */
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    /**
     * Shows the "cashier" string from the data object of the count reply.
     */
    @ViewInject(R.id.tv_cashier)
    private TextView tv_cashier;
    //开班金额
    @ViewInject(R.id.tv_amount)
    private TextView tv_amount;
    //登陆账号
    @ViewInject(R.id.tv_acc)
    private TextView tv_acc;
    //总金额
    @ViewInject(R.id.tv_actualAmount)
    private TextView tv_actualAmount;

    //总笔数
    @ViewInject(R.id.tv_count)
    private TextView tv_count;

    //金额明细
    @ViewInject(R.id.tv_monneydetial)
    private TextView tv_monneydetial;

    /**
     * The three buttons and iv_back share one MyClickListener, created in initListener, which
     * dispatches on the view id.
     */
    @ViewInject(R.id.btn_sendmsg)
    private Button btn_sendmsg;
    @ViewInject(R.id.btn_print)
    private Button btn_print;
    @ViewInject(R.id.btn_exit)
    private Button btn_exit;
    /**
     * Holds this activity itself, set in onCreate; the callbacks use it for toasts, preferences,
     * dialogs and intents.
     */
    private Context mContext;
    /**
     * Created on the first call to showProgressDialog and reused by later calls.
     */
    private Dialog progressDialog = null;

    /**
     * Set from the count reply's data object, so they stay null until countShiftUI succeeds;
     * sentShiftMsg parses them with the "yyyy-MM-dd HH:mm" pattern.
     */
    private String startTime;
    private String endTime;

    /**
     * Taken from the launching intent's "btime" and "etime" extras; getCountShift parses them with
     * the "yyyy-MM-dd HH:mm" pattern.
     */
    private String btime;
    private String etime;


    /**
     * The print job: countShiftUI clears and refills it on each successful reply, and print()
     * reads it.
     */
    List<PrintDataInfo> printDataInfoList = new ArrayList<>();

    /**
     * The order of steps matters: injection first, then listeners on the injected views, then the
     * network load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This binds the layout and all ViewInject fields; initListener would fail on null views
        // if it ran before this line.
        x.view().inject(this);
        mContext = this;
        // Registers the activity with App so that finishAllActivity, called on logout paths, can
        // also close it.
        App.getInstance().addActivity(this);
        btime = getIntent().getStringExtra("btime");
        etime = getIntent().getStringExtra("etime");

        LogUtils.i(btime + " - " + etime);
        initListener();
        // Listeners are already attached at this point, so the buttons respond while the summary
        // request is still pending.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases the DialogProgressBar obtained for this context before the activity is torn
        // down.
        DialogProgressBar.getInstance(mContext).recycle();
        super.onDestroy();
    }

    //联网获取统计数据放这
    private void initData() {
        // With no network the screen does not load: the user is sent to LoginActivity and all
        // registered activities, including this one, are finished. The tap on the error overlay
        // also retries through this method, so a retry goes through the same check.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            getCountShift();
        }

    }


    /**
     * One listener instance serves all four views; see MyClickListener for the id switch.
     */
    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_sendmsg.setOnClickListener(listener);
        btn_print.setOnClickListener(listener);
        btn_exit.setOnClickListener(listener);
    }


    /**
     * Sends whatever the list holds now, which is the result of the last successful countShiftUI
     * or nothing at all.
     */
    private void print() {
        PrintManage.getInstance().printdata(mContext, printDataInfoList);
    }

    //弹出加载动画
    public void showProgressDialog() {
        // The dialog is built only once, but its content view is set again on each call, so the
        // message TextView is looked up fresh before show; setCancelable(true) lets the back key
        // close it.
        if (progressDialog == null)
            progressDialog = new Dialog(mContext, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog_progressbar);

        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("努力加载中...");
        progressDialog.show();
    }

    //取消加载动画
    @Override
    public void cancelProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so a call when it was never shown or
        // is already closed does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //继续发送交接班模板信息
    private void sentShiftMsg() {
        // Posts the shift window to the message endpoint; unlike getCountShift it shows no loading
        // dialog and its onAfter does nothing.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            String url = "https://api.cashier-service.example/api/cashierV3/sentShiftMsg";
            LogUtils.i(url);
            Map<String, String> params = new HashMap<>();
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
            // The uid is stored as an int preference and turned into a string by concatenation
            // with "".
            params.put("userId", PreferencesUtils.getInt(mContext, "uid") + "");
            params.put("type", "1");
            // The times come from the server reply (startTime and endTime), not from the intent
            // extras, and are converted with TimeUtils.date2TimeStamp rather than the dateToStamp
            // divided by 1000 that getCountShift uses.
            params.put("stime", TimeUtils.date2TimeStamp(startTime, "yyyy-MM-dd HH:mm"));
            params.put("etime", TimeUtils.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm"));
            PubUtils.printParams(params);
            OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request only shows the exception message; nothing is retried.
                    ToastUtils.show(mContext, e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    sentShiftMsgUI(response);
                }

                @Override
                public void onAfter(int id) {

                }
            });
        }
    }

    //继续发送交接班模板信息结果
    private void sentShiftMsgUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when "code" is missing or not numeric, so such a reply reaches the
            // success toast.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            if (code == 0) {
                ToastUtils.show(mContext, "发送交接班模板信息成功！");
            } else {
                ToastUtils.show(mContext, msg);
            }
        } catch (JSONException e) {
            // A body that is not JSON is only logged, and the user sees no message.
            e.printStackTrace();
        }
    }

    //下班
    private void signOut() {
        // Signs the account out, sending the stored "account" and fixed lat and lon strings.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            String url = "https://api.cashier-service.example/api/cashierV3/signOut";
            LogUtils.i(url);
            Map<String, String> params = new HashMap<>();
            params.put("account", PreferencesUtils.getString(mContext, "account"));
            params.put("lat","22.222222");
            params.put("lon","22.222222");
            PubUtils.printParams(params);
            // The shared progress bar is shown before the post and dismissed in onAfter below.
            DialogProgressBar.getInstance(mContext).show();
            OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build().execute(new StringCallback() {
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
                    DialogProgressBar.getInstance(mContext).dismiss();
                }
            });
        }
    }

    //下班结果
    private void updateui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            // On success the user goes back to LoginActivity and every activity registered with
            // App is finished.
            if (code == 0) {
                ToastUtils.show(mContext, "交接班成功！");
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishAllActivity();
            } else {
                // Any nonzero code leaves the user on this screen and shows the server's msg.
                ToastUtils.show(mContext, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sign-out happens only after confirmation: the positive button calls signOut and the negative
     * handler is empty.
     */
    private void exit() {
        final DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(mContext);
        dialogIOSAlert.setTitle("交接班");
        dialogIOSAlert.setMessage("确定要交接班号么？");
        dialogIOSAlert.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        dialogIOSAlert.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialogIOSAlert.show();

    }


    //获取当班汇总数据
    private void getCountShift() {
        // Fetches the shift summary for the window given in the intent; countShiftUI handles the
        // reply.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            String url = "https://api.cashier-service.example/api/cashierV3/countShift";
            LogUtils.i(url);
            Map<String, String> params = new HashMap<>();
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
            params.put("userId", PreferencesUtils.getInt(mContext, "uid") + "");
            // The value from TimeUtils.dateToStamp is integer-divided by 1000 before it becomes a
            // string, so a stamp of 1700000123456 would be sent as "1700000123".
            params.put("stime", TimeUtils.dateToStamp(btime, "yyyy-MM-dd HH:mm") / 1000 + "");
            params.put("etime", TimeUtils.dateToStamp(etime, "yyyy-MM-dd HH:mm") / 1000 + "");
            PubUtils.printParams(params);
            // Two loading indicators are shown together, the shared DialogProgressBar and this
            // activity's progressDialog, and onAfter closes both.
            DialogProgressBar.getInstance(mContext).show();
            showProgressDialog();
            OkHttpUtils.post().url(url).addHeader("Authorization", PubUtils.getAuthorization(mContext)).params(params).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // After the toast, a full-screen message is laid over the window so that the
                    // user has a way to retry.
                    ToastUtils.show(mContext, e.getMessage());
                    //处理无网络异常
                    final ViewGroup view = (ViewGroup) getWindow().getDecorView().getRootView();
                    final TextView textView = new TextView(mContext);
                    textView.setText(getResources().getString(R.string.post_err));
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundColor(getResources().getColor(R.color.common_black_80));
                    // MATCH_PARENT in both directions makes the 80% black TextView cover the whole
                    // window and catch all taps.
                    ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    textView.setLayoutParams(pm);
                    view.addView(textView);
                    // Tapping removes this overlay and calls initData again, which checks the
                    // network and repeats the request; a new failure adds a new overlay.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.removeView(textView);
                            initData();
                        }
                    });
                }

                @Override
                public void onResponse(String response, int id) {
                    countShiftUI(response);
                }

                @Override
                public void onAfter(int id) {
                    // Both indicators are closed here because the shown code puts no dismiss call
                    // in onError or onResponse.
                    DialogProgressBar.getInstance(mContext).dismiss();
                    cancelProgressDialog();
                }
            });
        }
    }

    //获取当班汇总数据结果
    private void countShiftUI(String response) {
        // Turns the count reply into on-screen text and into the print list.
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            // Code 99999 is checked before success and handled like a forced logout: show msg,
            // open LoginActivity, finish all activities.
            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishAllActivity();
            } else if (code == 0) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // With no data object the views and printDataInfoList keep their previous content,
                // and only a toast appears.
                if (dataObj == null) {
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                } else {
                    // optString returns "" for missing keys, so absent fields show up as blank
                    // text and not as null.
                    startTime = dataObj.optString("startTime");
                    endTime = dataObj.optString("endTime");
                    String cashier = dataObj.optString("cashier");
                    String amount = dataObj.optString("amount");

                    //实收 总部分
                    JSONObject totalObj = dataObj.optJSONObject("total");
                    // The variables count, planAmount, actualAmount, disAmount, refundAmount and
                    // refundCount hold the totals first; each channel block below overwrites them.
                    String count = totalObj.optString("count");
                    String planAmount = totalObj.optString("planAmount");
                    String actualAmount = totalObj.optString("actualAmount");
                    String disAmount = totalObj.optString("disAmount");
                    String refundAmount = totalObj.optString("refundAmount");
                    String refundCount = totalObj.optString("refundCount");

                    //微信
                    JSONObject wechatObj = dataObj.optJSONObject("wechat");
                    //支付宝
                    JSONObject aliObj = dataObj.optJSONObject("ali");
                    //银联
                    JSONObject unionPayObj = dataObj.optJSONObject("unionPay");
                    //京东
                    JSONObject jdObj = dataObj.optJSONObject("jd");


                    //头部分
                    tv_cashier.setText(cashier);
                    // The header views must be set here, before the channel blocks reuse count and
                    // actualAmount; setting them later would show the last channel's figures
                    // instead of the totals.
                    tv_time.setText(startTime + "  " + endTime);
                    tv_amount.setText(amount);
                    tv_acc.setText(PreferencesUtils.getString(mContext, "account"));
                    tv_actualAmount.setText(actualAmount);
                    tv_count.setText(count);

                    //分割线
                    String LINE = "--------------------------------\n";
                    //打印内容
                    String title = "交班汇总账单\n";

                    //结算汇总
                    StringBuffer sb = new StringBuffer();
                    // sb collects the on-screen detail: the totals first, then one block for each
                    // channel present in the reply, each block preceded by a blank line.
                    sb.append("订单数量：" + count);
                    sb.append("\n");
                    sb.append("应收金额：" + planAmount);
                    sb.append("\n");
                    sb.append("实收金额：" + actualAmount);
                    sb.append("\n");
                    sb.append("优惠金额：" + disAmount);
                    sb.append("\n");
                    sb.append("退款金额：" + refundAmount);
                    sb.append("\n");
                    sb.append("退款笔数：" + refundCount + "笔");
                    sb.append("\n");

                    //打印账单
                    StringBuilder sbhead = new StringBuilder();
                    sbhead.append(LINE);
                    sbhead.append("门店名称：" + PreferencesUtils.getString(mContext, "storeName") + "\n");
                    sbhead.append("当班时间：" + startTime + " 至 " + endTime + "\n");
                    sbhead.append("收款账号名称：" + PreferencesUtils.getString(mContext, "name") + "\n");
                    sbhead.append("实收汇总：" + actualAmount + "\n");
                    sbhead.append("实收总笔数：" + count + "\n\n");
                    sbhead.append("营业额来源明细\n");

                    //微信明细
                    StringBuilder sbwechat = new StringBuilder();
                    // The block runs only when the reply has a wechat object; otherwise sbwechat
                    // stays empty and its print section is skipped further down.
                    if (wechatObj != null) {

                        count = wechatObj.optString("count");
                        planAmount = wechatObj.optString("planAmount");
                        actualAmount = wechatObj.optString("actualAmount");
                        disAmount = wechatObj.optString("disAmount");
                        refundAmount = wechatObj.optString("refundAmount");
                        refundCount = wechatObj.optString("refundCount");
                        //订单数量取整
                        DecimalFormat df = new DecimalFormat("#");
                        // DecimalFormat("#") prints count with no fraction digits; for example
                        // "12.0" becomes "12" and, with the default half-even rounding, "2.5"
                        // becomes "2".
                        count = df.format(Double.valueOf(count));
                        sb.append("\n");
                        sb.append("微信--订单数量：" + count);
                        sb.append("\n");
                        sb.append("应收金额：" + planAmount);
                        sb.append("\n");
                        sb.append("实收金额：" + actualAmount);
                        sb.append("\n");
                        sb.append("优惠金额：" + disAmount);
                        sb.append("\n");
                        sb.append("退款金额：" + refundAmount);
                        sb.append("\n");
                        sb.append("退款笔数：" + refundCount + "笔");
                        sb.append("\n");
                        sbwechat.append(LINE);
                        sbwechat.append("微信实收金额：" + actualAmount + "\n");
                        sbwechat.append("微信收款笔数：" + count + "\n");
                        sbwechat.append("微信退款金额：" + refundAmount + "\n");
                        sbwechat.append("微信退款笔数：" + refundCount + "\n");
                    }

                    //支付宝
                    StringBuilder sbali = new StringBuilder();
                    // Same steps as the wechat block; it overwrites the shared variables with the
                    // ali figures.
                    if (aliObj != null) {
                        count = aliObj.optString("count");
                        planAmount = aliObj.optString("planAmount");
                        actualAmount = aliObj.optString("actualAmount");
                        disAmount = aliObj.optString("disAmount");
                        refundAmount = aliObj.optString("refundAmount");
                        refundCount = aliObj.optString("refundCount");

                        //订单数量取整
                        DecimalFormat df = new DecimalFormat("#");
                        count = df.format(Double.valueOf(count));
                        sb.append("\n");
                        sb.append("支付宝--订单数量：" + count);
                        sb.append("\n");
                        sb.append("应收金额：" + planAmount);
                        sb.append("\n");
                        sb.append("实收金额：" + actualAmount);
                        sb.append("\n");
                        sb.append("优惠金额：" + disAmount);
                        sb.append("\n");
                        sb.append("退款金额：" + refundAmount);
                        sb.append("\n");
                        sb.append("退款笔数：" + refundCount + "笔");
                        sb.append("\n");
                        sbali.append(LINE);
                        sbali.append("支付宝实收金额：" + actualAmount + "\n");
                        sbali.append("支付宝收款笔数：" + count + "\n");
                        sbali.append("支付宝退款金额：" + refundAmount + "\n");
                        sbali.append("支付宝退款笔数：" + refundCount + "\n");
                    }

                    //银联
                    StringBuilder sbunionpay = new StringBuilder();
                    // Same steps for unionPay, but the printed section uses card-payment labels.
                    if (unionPayObj != null) {
                        count = unionPayObj.optString("count");
                        planAmount = unionPayObj.optString("planAmount");
                        actualAmount = unionPayObj.optString("actualAmount");
                        disAmount = unionPayObj.optString("disAmount");
                        refundAmount = unionPayObj.optString("refundAmount");
                        refundCount = unionPayObj.optString("refundCount");
                        //订单数量取整
                        DecimalFormat df = new DecimalFormat("#");
                        count = df.format(Double.valueOf(count));
                        sb.append("\n");
                        sb.append("银联--订单数量：" + count);
                        sb.append("\n");
                        sb.append("应收金额：" + planAmount);
                        sb.append("\n");
                        sb.append("实收金额：" + actualAmount);
                        sb.append("\n");
                        sb.append("优惠金额：" + disAmount);
                        sb.append("\n");
                        sb.append("退款金额：" + refundAmount);
                        sb.append("\n");
                        sb.append("退款笔数：" + refundCount + "笔");
                        sb.append("\n");
                        sbunionpay.append(LINE);
                        sbunionpay.append("刷卡实收金额：" + actualAmount + "\n");
                        sbunionpay.append("刷卡收款笔数：" + count + "\n");
                        sbunionpay.append("刷卡退款金额：" + refundAmount + "\n");
                        sbunionpay.append("刷卡退款笔数：" + refundCount + "\n");
                    }


                    //京东
                    StringBuilder sbjd = new StringBuilder();
                    // Same steps for jd; it is the last channel to write the shared variables.
                    if (jdObj != null) {
                        count = jdObj.optString("count");
                        planAmount = jdObj.optString("planAmount");
                        actualAmount = jdObj.optString("actualAmount");
                        disAmount = jdObj.optString("disAmount");
                        refundAmount = jdObj.optString("refundAmount");
                        refundCount = jdObj.optString("refundCount");
                        //订单数量取整
                        DecimalFormat df = new DecimalFormat("#");
                        count = df.format(Double.valueOf(count));
                        sb.append("\n");
                        sb.append("京东--订单数量：" + count);
                        sb.append("\n");
                        sb.append("应收金额：" + planAmount);
                        sb.append("\n");
                        sb.append("实收金额：" + actualAmount);
                        sb.append("\n");
                        sb.append("优惠金额：" + disAmount);
                        sb.append("\n");
                        sb.append("退款金额：" + refundAmount);
                        sb.append("\n");
                        sb.append("退款笔数：" + refundCount + "笔");
                        sb.append("\n");
                        sbjd.append(LINE);
                        sbjd.append("京东实收金额：" + actualAmount + "\n");
                        sbjd.append("京东收款笔数：" + count + "\n");
                        sbjd.append("京东退款金额：" + refundAmount + "\n");
                        sbjd.append("京东退款笔数：" + refundCount + "\n");
                    }

                    //设置界面显示
                    tv_monneydetial.setText(sb.toString());

                    // The footer carries the print time from TimeUtils.getCurrentTime and an empty
                    // signature line.
                    StringBuilder sbend = new StringBuilder();
                    sbend.append(LINE);
                    sbend.append("打印时间：" + TimeUtils.getCurrentTime() + "\n");
                    sbend.append("交班人签字：" + "\n");

                    PrintDataInfo lineData = new PrintDataInfo();

                    lineData.setPosition("center");
                    lineData.setType("txt");
                    lineData.setContent(LINE);
                    lineData.setSize("2");

                    // The list is cleared before the sections are added, so repeated successful
                    // loads do not print duplicate sections.
                    printDataInfoList.clear();
                    // The title is centered at size "3"; every other section is left-aligned at
                    // size "2", in the order title, head, channels, footer.
                    PrintDataInfo titleData = new PrintDataInfo();

                    titleData.setPosition("center");
                    titleData.setType("txt");
                    titleData.setContent(title);
                    titleData.setSize("3");

                    printDataInfoList.add(titleData);
                    PrintDataInfo printDataInfo_head = new PrintDataInfo();
                    printDataInfo_head.setPosition("left");
                    printDataInfo_head.setType("txt");
                    printDataInfo_head.setContent(sbhead.toString());
                    printDataInfo_head.setSize("2");
                    printDataInfoList.add(printDataInfo_head);

                    // An empty builder means the channel was absent from the reply, so no section
                    // is added for it.
                    if (!sbwechat.toString().equals("")) {
                        PrintDataInfo printDataInfo_wechat = new PrintDataInfo();
                        printDataInfo_wechat.setPosition("left");
                        printDataInfo_wechat.setType("txt");
                        printDataInfo_wechat.setContent(sbwechat.toString());
                        printDataInfo_wechat.setSize("2");
                        printDataInfoList.add(printDataInfo_wechat);
                    }

                    if (!sbali.toString().equals("")) {
                        PrintDataInfo printDataInfo_ali = new PrintDataInfo();
                        printDataInfo_ali.setPosition("left");
                        printDataInfo_ali.setType("txt");
                        printDataInfo_ali.setContent(sbali.toString());
                        printDataInfo_ali.setSize("2");
                        printDataInfoList.add(printDataInfo_ali);
                    }

                    if (!sbunionpay.toString().equals("")) {
                        PrintDataInfo printDataInfo_union = new PrintDataInfo();
                        printDataInfo_union.setPosition("left");
                        printDataInfo_union.setType("txt");
                        printDataInfo_union.setContent(sbunionpay.toString());
                        printDataInfo_union.setSize("2");
                        printDataInfoList.add(printDataInfo_union);
                    }

                    if (!sbjd.toString().equals("")) {
                        PrintDataInfo printDataInfo_jd = new PrintDataInfo();
                        printDataInfo_jd.setPosition("left");
                        printDataInfo_jd.setType("txt");
                        printDataInfo_jd.setContent(sbjd.toString());
                        printDataInfo_jd.setSize("2");
                        printDataInfoList.add(printDataInfo_jd);
                    }

                    // The footer is always added last, after whichever channel sections exist.
                    PrintDataInfo printDataInfo_end = new PrintDataInfo();
                    printDataInfo_end.setPosition("left");
                    printDataInfo_end.setType("txt");
                    printDataInfo_end.setContent(sbend.toString());
                    printDataInfo_end.setSize("2");
                    printDataInfoList.add(printDataInfo_end);

                }
            } else {
                // Codes other than 0 and 99999 leave the screen unchanged and show the server's
                // msg.
                ToastUtils.show(mContext, msg);
            }
        } catch (JSONException e) {
            // A malformed reply is logged and reported with the same toast used for a missing data
            // object.
            e.printStackTrace();
            ToastUtils.show(mContext, "查询异常,请稍后再试!");
        }
    }


    /**
     * Routes clicks by view id: back closes the screen through App, print sends the current list,
     * send-message posts the shift times, and exit opens the sign-out confirmation.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    // Closing goes through App.finishActivity instead of the activity's own finish
                    // call.
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_print:
                    print();
                    break;

                case R.id.btn_sendmsg:
                    sentShiftMsg();
                    break;

                case R.id.btn_exit:
                    exit();
                    break;
            }
        }
    }

}
