/*
 * Shows the detail of one invoice, passed in the intent under "invoiceinfo", and lets the user
 * issue it, reverse it (红冲) and print it through POST calls to the cashier API, each with an
 * Authorization header. On start the network is checked, then getData fetches a page URL that
 * updateui loads into the WebView, and the three bottom buttons are enabled from the invoice's
 * type and status. Issuing and printing run in two steps: an accepted request starts a polling
 * loop (getTicketCode or searchPrintStatus) that asks again every 3 seconds until the server
 * returns code 0. The fields isLoopTickCode and isLoopPrintStatus are the shared stop signals for
 * those loops, and onDestroy clears both. Every response handler applies the same code rule: 99999
 * sends the user to LoginActivity, any other nonzero code shows msg, and only 0 counts as success.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.bean.InvoiceInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * class: 发票详情
 */
public class InvoiceDetialActivity extends BaseActivity {
    /**
     * All view fields are filled by x.view().inject in onCreate and stay null until then, so
     * nothing may touch them before that call.
     */
    @ViewInject(R.id.iv_back)
    private ImageView iv_back; //返回
    @ViewInject(R.id.wb_invoice)
    private WebView webView; //详情
    @ViewInject(R.id.btn_invoice)
    private Button btn_invoice; //开票
    @ViewInject(R.id.btn_openred)
    private Button btn_openred; //红冲
    @ViewInject(R.id.btn_print)
    private Button btn_print; //打印
    @ViewInject(R.id.ll_btns)
    private LinearLayout ll_btns;//底部按钮布局

    /**
     * Supplies the id, type, status, invoice code and number for every request. It is also changed
     * in place: openredui sets status 3, and a successful issue can write the returned code and
     * number into it.
     */
    private InvoiceInfo mInvoiceInfo; //发票信息
    /**
     * Set from the data string of a successful print request and sent as "code" on each
     * searchPrintStatus poll; it is null until a print request has succeeded.
     */
    private String tickprintdata; //查询打印状态用

    /**
     * 循环查询开票状态标志，默认否
     */
    private boolean isLoopTickCode = false;
    /**
     * 循环查询打印状态标志，默认否
     */
    private boolean isLoopPrintStatus = false;

    /**
     * The order matters: injection must come before initListener, which reads the injected
     * buttons. The starting intent must carry extras holding a Serializable InvoiceInfo under
     * "invoiceinfo", because its fields are read straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoicedetial);
        x.view().inject(this);
        // Registers the activity with App, so that finishActivity and finishAllActivity can close
        // it later.
        App.getInstance().addActivity(this);
        mInvoiceInfo = (InvoiceInfo) getIntent().getExtras().getSerializable("invoiceinfo");
        LogUtils.i(mInvoiceInfo.toString());

        initView();
        initListener();
        initData();
    }

    private void initView() {
    }

    /**
     * Each view gets its own MyClickListener instance, and all of them dispatch on the view id.
     */
    private void initListener() {
        iv_back.setOnClickListener(new MyClickListener());
        btn_invoice.setOnClickListener(new MyClickListener());
        btn_openred.setOnClickListener(new MyClickListener());
        btn_print.setOnClickListener(new MyClickListener());
    }

    /**
     * Also runs again when the error overlay from getData is tapped. Without a network the user is
     * sent to login and every activity registered with App is finished, including this one.
     */
    private void initData() {
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
            App.getInstance().finishAllActivity();
        } else {
            getData();
        }
    }

    /**
     * 退出销毁
     */
    @Override
    protected void onDestroy() {
        // Clearing the flags makes the next scheduled poll land in its stop branch instead of
        // sending another request. A request already in flight still finishes, and its retry then
        // finds the flag false and stops.
        isLoopTickCode = false;
        isLoopPrintStatus = false;
        // Releases the shared DialogProgressBar tied to mContext, which getInvoiceData shows and
        // dismisses.
        DialogProgressBar.getInstance(mContext).recycle();
        super.onDestroy();
    }

    /**
     * Shared click handler for the back arrow and the three action buttons. It reaches
     * mInvoiceInfo and the request methods through the outer instance.
     */
    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Back closes this activity through App rather than calling finish directly.
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
                // Print, issue and reversal each log the current invoice and then send a single
                // request. Only issue and reversal show a dialog or block repeat taps, and only
                // issue does both.
                case R.id.btn_print: //打印
                    LogUtils.i(mInvoiceInfo.toString());
                    printTicket();
                    break;
                case R.id.btn_invoice: //开票
                    LogUtils.i(mInvoiceInfo.toString());
                    openPaperTicket();
                    break;
                case R.id.btn_openred: //红冲
                    LogUtils.i(mInvoiceInfo.toString());
                    openred();
                    break;
            }
        }
    }

    /**
     * 获取发票列表，判断发票状态
     */
    private void getInvoiceData() {
        // Fetches the invoice list filtered by type, code and number, with id sent as "0", and
        // hands the result to invoiceListUI to set the buttons. It uses the DialogProgressBar
        // singleton, not the BaseActivity dialog.
        String url = "https://api.cashier.example/api/cashierV3/getInvoiceList";
        LogUtils.i(url);

        Map<String, String> params = new HashMap<>();
        params.put("id", "0"); //发票ID
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo")); //门店号
        params.put("userId", PreferencesUtils.getInt(mContext, "uid") + ""); //操作用户ID
        params.put("invoiceType", mInvoiceInfo.getType()); //发票类型 专票（01），普票（04），全电（10）
        params.put("invoiceCode", mInvoiceInfo.getInvoiceCode()); //发票代码
        params.put("invoiceNo", mInvoiceInfo.getInvoiceNo()); //发票号码
        PubUtils.printParams(params);

        // onAfter runs after either onError or onResponse, so the bar is dismissed whether the
        // call fails or succeeds.
        DialogProgressBar.getInstance(mContext).show();

        OkHttpUtils.post().url(url)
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
                        invoiceListUI(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogProgressBar.getInstance(mContext).dismiss();
                    }
                });
    }


    /**
     * Builds a fresh InvoiceInfo from the single list entry and sets the buttons from it, leaving
     * mInvoiceInfo untouched. Unlike the other handlers, code 99999 here finishes only this
     * activity.
     */
    private void invoiceListUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
                App.getInstance().finishActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                JSONArray listObj = jsonObject.optJSONArray("data"); //data
                // Acts only when data holds exactly one entry, so the loop runs once. With zero or
                // several entries all three buttons keep their current state.
                if (listObj.length() == 1) { //发票状态判断
                    for (int i = 0; i < listObj.length(); i++) {
                        JSONObject invoiceInfoObj = listObj.optJSONObject(i);
                        InvoiceInfo invoiceInfo = new InvoiceInfo();
                        invoiceInfo.setId(invoiceInfoObj.optInt("id"));
                        invoiceInfo.setBuyerName(invoiceInfoObj.optString("buyerName"));
                        invoiceInfo.setInvoiceCode(invoiceInfoObj.optString("invoiceCode"));
                        invoiceInfo.setInvoiceNo(invoiceInfoObj.optString("invoiceNo"));
                        invoiceInfo.setType(invoiceInfoObj.optString("type"));
                        invoiceInfo.setAmount(invoiceInfoObj.optString("amount"));
                        invoiceInfo.setCtime(invoiceInfoObj.optLong("ctime"));
                        invoiceInfo.setInvoiceType(invoiceInfoObj.optInt("invoiceType"));
                        invoiceInfo.setStatus(invoiceInfoObj.optInt("status"));

                        /**
                         * 根据发票种类及状态设置按钮状态，其余情况不可按
                         * 专票：01   普票：04    全电：10
                         */
                        btn_invoice.setEnabled(false);
                        btn_openred.setEnabled(false);
                        btn_print.setEnabled(false);

                        // After all three buttons are disabled, types "01" and "04" enable issue
                        // on status 1, reversal and print on status 2, and print alone on status
                        // 3. For example, type "04" with status 2 enables reversal and print. Any
                        // other type or status leaves all three disabled.
                        if (invoiceInfo.getType().equals("01")) { //专票
                            if (invoiceInfo.getStatus() == 1) { //待开票
                                btn_invoice.setEnabled(true);
                            } else if (invoiceInfo.getStatus() == 2) { //待打印
                                btn_openred.setEnabled(true);
                                btn_print.setEnabled(true);
                            } else if (invoiceInfo.getStatus() == 3) { //已完成
                                btn_print.setEnabled(true);
                            }
                        } else if (invoiceInfo.getType().equals("04")) { //普票
                            if (invoiceInfo.getStatus() == 1) { //待开票
                                btn_invoice.setEnabled(true);
                            } else if (invoiceInfo.getStatus() == 2) { //待打印
                                btn_openred.setEnabled(true);
                                btn_print.setEnabled(true);
                            } else if (invoiceInfo.getStatus() == 3) { //已完成
                                btn_print.setEnabled(true);
                            }
                        } else if (invoiceInfo.getType().equals("10")) { //全电
                            if (invoiceInfo.getStatus() == 1) { //待开票

                            } else if (invoiceInfo.getStatus() == 2) { //待打印
                                btn_openred.setEnabled(true);
                            } else if (invoiceInfo.getStatus() == 3) { //已完成

                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取发票详情信息(接口)
     */
    private void getData() {
        // Posts only the invoice id and passes a successful response to updateui. It also runs
        // after a successful reversal to reload the page and the button states.
        String url = "https://api.cashier.example/api/cashierV3/getInvoiceDetail";
        LogUtils.i(url);

        Map<String, String> params = new HashMap<>();
        params.put("id", mInvoiceInfo.getId() + "");
        PubUtils.printParams(params);

        // The BaseActivity progress dialog is used from here on and closed in onAfter. The WebView
        // progress callback can also show or close it while the page loads.
        showProgressDialog("");

        OkHttpUtils.post().url(url)
                .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(mContext, e.getMessage());

                        // On a network failure a full-screen dark TextView is laid over the
                        // window's root view. Tapping it removes the overlay and calls initData,
                        // which checks the network again and re-runs getData.
                        final ViewGroup view = (ViewGroup) getWindow().getDecorView().getRootView();
                        final TextView textView = new TextView(mContext);
                        textView.setText(getResources().getString(R.string.post_err));
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setGravity(Gravity.CENTER);
                        textView.setBackgroundColor(getResources().getColor(R.color.common_black_80));
                        ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        textView.setLayoutParams(pm);
                        view.addView(textView);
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
                        updateui(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        // The dialog is closed 3000 ms after the call ends rather than right away,
                        // so it can outlast a fast response.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                            }
                        }, 3000);
                    }
                });
    }

    /**
     * On code 0, data holds a page URL, which is loaded into the WebView. The buttons are then set
     * from mInvoiceInfo, not from the page.
     */
    private void updateui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                String vurl = jsonObject.optString("data"); //web地址
                webView.loadUrl(vurl);
                // Returning true after loading the URL in the same view keeps every link inside
                // this WebView, so no outside app handles it.
                webView.setWebViewClient(new WebViewClient() { //打开网页时不调用系统浏览器，而是在本WebView中显示
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // An SSL error cancels that load, so a page with a certificate problem is
                        // not shown.
                        handler.cancel();
                    }
                });
                webView.getSettings().setJavaScriptEnabled(true); //支持js
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Any progress under 100 shows the dialog again, and 100 closes it. A page
                        // that fails partway can therefore leave the dialog open until the 3000 ms
                        // close in getData's onAfter.
                        if (newProgress == 100) {
                            cancelProgressDialog();
                        } else {
                            showProgressDialog("");
                        }
                    }
                });

                //1秒后显示按钮
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The button bar becomes visible 1000 ms after a successful response,
                        // whatever the button states are.
                        ll_btns.setVisibility(View.VISIBLE);
                    }
                }, 1000);

                //按钮状态初始化
                btn_invoice.setEnabled(false);
                btn_openred.setEnabled(false);
                btn_print.setEnabled(false);
                LogUtils.i(mInvoiceInfo.toString());
                // These are the same rules as invoiceListUI, applied to mInvoiceInfo. For example,
                // after a reversal of a type "01" invoice, openredui sets status 3 and getData
                // runs again, so only print is enabled. The same reversal on a type "10" invoice
                // leaves all three buttons disabled.
                if (mInvoiceInfo.getType().equals("10")) { //全电
                    if (mInvoiceInfo.getStatus() == 2) {
                        btn_openred.setEnabled(true);
                    }
                } else if (mInvoiceInfo.getType().equals("01") ||
                        mInvoiceInfo.getType().equals("04")) { //专票，普票
                    if (mInvoiceInfo.getStatus() == 1) { //待开票
                        btn_invoice.setEnabled(true);
                    } else if (mInvoiceInfo.getStatus() == 2) { //待打印
                        btn_openred.setEnabled(true);
                        btn_print.setEnabled(true);
                    } else if (mInvoiceInfo.getStatus() == 3) { //已完成
                        btn_print.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 红冲
     */
    private void openred() {
        // Identifies the invoice by code and number rather than by id, and sends the store number
        // and user id read from preferences.
        String url = "https://api.cashier.example//api/cashierV3/openRedTicket";
        LogUtils.i(url);

        Map<String, String> params = new HashMap<>();
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo")); //门店号
        params.put("userId", PreferencesUtils.getInt(mContext, "uid") + ""); //操作用户ID
        params.put("invoiceCode", mInvoiceInfo.getInvoiceCode()); //发票代码
        params.put("invoiceNo", mInvoiceInfo.getInvoiceNo()); //发票号码
        PubUtils.printParams(params);

        showProgressDialog("");

        OkHttpUtils.post().url(url)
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
                        openredui(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the dialog after both a failure and a response, so a failed
                        // reversal leaves no dialog behind.
                        cancelProgressDialog();
                    }
                });
    }

    /**
     * On success, marks the local invoice as status 3 before calling getData, so updateui
     * re-applies the button rules to the new status.
     */
    private void openredui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                ToastUtils.show(mContext, msg);
                mInvoiceInfo.setStatus(3); //已冲红
                //重新获取信息,处理按钮状态
                getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开票
     */
    private void openPaperTicket() {
        // Issues by invoice id. No dialog is shown for this request; the only guard against repeat
        // taps is disabling btn_invoice.
        String url = "https://api.cashier.example//api/cashierV3/openPaperTicket";
        LogUtils.i(url);

        Map<String, String> params = new HashMap<>();
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo")); //门店号
        params.put("userId", PreferencesUtils.getInt(mContext, "uid") + ""); //操作用户ID
        params.put("id", mInvoiceInfo.getId() + ""); //发票ID
        PubUtils.printParams(params);

        // The button is turned back on after a network error or a nonzero code. It stays off after
        // success and after 99999.
        btn_invoice.setEnabled(false); //请求期间不可再开票
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(mContext, e.getMessage());
                        btn_invoice.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        openPaperTicketUI(response);
                    }

                    @Override
                    public void onAfter(int id) {
                    }
                });
    }

    /**
     * Code 0 only means the issue request was accepted. The result is fetched by polling
     * getTicketCode with a dialog showing.
     */
    private void openPaperTicketUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
                btn_invoice.setEnabled(true);
            } else {
                ToastUtils.show(mContext, "开票请求发送成功！");
                LogUtils.i("点开票后（返回成功，这时候只是接口成功了，要调用查发票号码与代码，有值返回才算开票成功）");

                //开始查询
                showProgressDialog("获取开票状态...");
                // The flag must be set before getTicketCode runs, or its first check would take
                // the stop branch and close the dialog at once.
                isLoopTickCode = true;
                getTicketCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环查询开票结果，直到成功
     */
    private void getTicketCode() {
        // Each call either stops, closing the dialog when the flag is false, or sends one query.
        // The next call is scheduled only by getTicketCodeUI on a nonzero code.
        if (!isLoopTickCode) {
            LogUtils.i("循环结束...isLoopTickCode = " + isLoopTickCode);
            cancelProgressDialog();
        } else {
            String url = "https://api.cashier.example/api/cashierV3/getTicketCode";
            LogUtils.i(url);

            Map<String, String> params = new HashMap<>();
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo")); //门店号
            params.put("userId", PreferencesUtils.getInt(mContext, "uid") + ""); //操作用户ID
            params.put("id", mInvoiceInfo.getId() + ""); //发票ID
            PubUtils.printParams(params);

            OkHttpUtils.post().url(url)
                    .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(mContext, e.getMessage());
                            cancelProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            getTicketCodeUI(response);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        }
    }


    /**
     * A nonzero code other than 99999 retries after 3000 ms with no limit on attempts. The loop
     * ends on code 0, on 99999, on a parse error, on a network error, or when onDestroy clears the
     * flag.
     */
    private void getTicketCodeUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                // Nothing is shown to the user on these retries; only a log line is written, and
                // the dialog stays up.
                LogUtils.i("3秒后循环查询");
                //循环查询
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTicketCode();
                    }
                }, 3000);
            } else {
                cancelProgressDialog();
                isLoopTickCode = false; //不再循环
                ToastUtils.show(mContext, "开票成功");
                btn_invoice.setEnabled(false); //不可开票
                // optJSONObject returns null when data is missing or is not an object. Both fields
                // then become empty strings, which takes the empty branch below.
                JSONObject dataObj = jsonObject.optJSONObject("data");

                String fpdm = dataObj == null ? "" : dataObj.optString("fpdm"); //发票代码
                String fphm = dataObj == null ? "" : dataObj.optString("fphm"); //发票号码

                //可打印
                if (mInvoiceInfo.getType().equals("01") ||
                        mInvoiceInfo.getType().equals("04")) { //专票，普票

                    // Print is enabled for types "01" and "04" even when the code or number comes
                    // back empty. In that case mInvoiceInfo keeps its earlier code and number, and
                    // printTicket sends those. For type "10" the print button is left as it was.
                    if (fpdm == null || fpdm.equals("") ||
                            fphm == null || fphm.equals("")) {

                    } else { //录入发票代码与票号
                        mInvoiceInfo.setInvoiceCode(fpdm); //发票代码
                        mInvoiceInfo.setInvoiceNo(fphm); //发票号码
                    }
                    LogUtils.i("可以打印了");
                    btn_print.setEnabled(true);
                }
            }
        } catch (Exception e) {
            // A response that cannot be parsed closes the dialog but leaves isLoopTickCode true.
            // No further poll is scheduled.
            e.printStackTrace();
            cancelProgressDialog();
        }
    }

    /**
     * 打印
     */
    private void printTicket() {
        // Unlike issuing, the print button is not disabled and no dialog is shown while this
        // request runs, and a network error only shows a toast.
        String url = "https://api.cashier.example//api/cashierV3/printTicket";
        LogUtils.i(url);

        Map<String, String> params = new HashMap<>();
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo")); //门店号
        params.put("userId", PreferencesUtils.getInt(mContext, "uid") + ""); //操作用户ID
        params.put("invoiceCode", mInvoiceInfo.getInvoiceCode()); //发票代码
        params.put("invoiceNo", mInvoiceInfo.getInvoiceNo()); //发票号码
        PubUtils.printParams(params);

        OkHttpUtils.post().url(url)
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
                        printTicketUI(response);
                    }

                    @Override
                    public void onAfter(int id) {
                    }
                });
    }

    /**
     * On success the data string is kept in tickprintdata, because each status poll must send it
     * back as "code".
     */
    private void printTicketUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                ToastUtils.show(mContext, "发送打印请求成功！");
                tickprintdata = jsonObject.optString("data"); //查询打印状态用

                //处理打印查询
                showProgressDialog("查询打印状态...");
                // As with issuing, the flag must be set before the first searchPrintStatus call,
                // or the loop would stop straight away.
                isLoopPrintStatus = true;
                searchPrintStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环查询打印状态
     */
    private void searchPrintStatus() {
        // Same stop-or-query pattern as getTicketCode. The next call is scheduled only by
        // searchPrintStatusUI on a nonzero code.
        if (!isLoopPrintStatus) {
            LogUtils.i("循环结束...isLoopPrintStatus = " + isLoopPrintStatus);
            cancelProgressDialog();
        } else {
            String url = "https://api.cashier.example//api/cashierV3/searchPrintStatus";
            LogUtils.i(url);

            Map<String, String> params = new HashMap<>();
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo")); //门店号
            params.put("code", tickprintdata); //查询打印状态参数
            PubUtils.printParams(params);

            OkHttpUtils.post().url(url)
                    .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network error ends polling here by closing the dialog without
                            // scheduling a retry.
                            ToastUtils.show(mContext, e.getMessage());
                            cancelProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            searchPrintStatusUI(response);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        }
    }


    /**
     * Unlike the issue loop, each nonzero code also shows msg before retrying after 3000 ms.
     * Success closes the dialog and schedules nothing more, leaving isLoopPrintStatus true; the
     * loop ends because no further run is posted.
     */
    private void searchPrintStatusUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class)); //跳登录界面
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
                //循环查询
                LogUtils.i("3秒后循环查询");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchPrintStatus();
                    }
                }, 3000);
            } else {
                cancelProgressDialog();
                ToastUtils.show(mContext, "打印成功！");
            }
        } catch (Exception e) {
            // A response that cannot be parsed closes the dialog, and no retry is posted.
            e.printStackTrace();
            cancelProgressDialog();
        }
    }

}
