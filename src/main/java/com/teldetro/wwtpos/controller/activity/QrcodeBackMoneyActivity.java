/*
 * Lets the cashier find orders to refund in one of two ways: by showing a store search QR code and
 * polling for orders linked to it, or by typing an order id and looking it up once. Each onResume
 * starts a poll chain. getData fetches a url and a search code for the store, updateui draws the
 * url as a QR image and stores the code in codewx, and commonQuery with commonQueryui then ask the
 * server about that code every 2 seconds until it returns orders. stopQuery and queryChain end
 * chains together: onPause sets the flag, and replies or timers captured under an older queryChain
 * value are ignored. Both paths hand a list of OrderInfo to SearchOrderActivity under "orderlist".
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.encoding.EncodingHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 扫码退款
 */
@ContentView(R.layout.activity_qrcodebackmoney)
public class QrcodeBackMoneyActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.btn_sel)
    private Button btn_sel;
    @ViewInject(R.id.et_code)
    private EditText et_code;

    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;

    private Context mContext;
    /**
     * Search code from the last successful getData reply; commonQuery sends it as "code", and
     * updateui sets it just before the first poll.
     */
    private String codewx;//检索码
    /**
     * Read only by commonQuery before each request; set by onPause and once orders are found, and
     * cleared by onResume.
     */
    private boolean stopQuery = false; //停止轮询查询
    /**
     * Counts the poll chains onResume starts; an answer or poll of an older chain ends that chain.
     */
    private int queryChain = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before initView, initListener and initData, which all use the
        // annotated views.
        x.view().inject(this);
        mContext = this;
        App.getInstance().addActivity(this);

        initView();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the flag and bumping the counter means every return to this screen fetches a
        // fresh code and starts a new chain. Any reply still in flight from the old chain is
        // dropped. Example: queryChain goes from 1 to 2, so a searchByCode reply captured with
        // chain 1 fails the 1 == 2 test and is discarded.
        stopQuery = false;
        queryChain++;
        getData();
    }

    @Override
    protected void onDestroy() {
        DialogProgressBar.getInstance(mContext).recycle();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the next poll from being sent; a request already in flight still has the current
        // queryChain, so its reply is still processed.
        stopQuery = true;
        super.onPause();
    }

    private void initView() {
        // Keeps btn_sel enabled only while the order id field is non-empty.
        et_code.addTextChangedListener(new TradeTextWatcher(et_code, null));
    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_sel.setOnClickListener(listener);
    }

    private void initData() {
        // Without a network the screen cannot work, so it shows a toast, opens LoginActivity and
        // calls App.finishAllActivity.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            // Sets the initial button state; TradeTextWatcher keeps it in step after that.
            if (TextUtils.isEmpty(et_code.getText())) {
                btn_sel.setEnabled(false);
            } else {
                btn_sel.setEnabled(true);
            }
        }
    }

    /**
     * 获取检索二维码
     */
    private void getData() {
        // Repeats the network check from initData because getData runs on every onResume, not only
        // at creation.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            String url = "https://api.pos-service.example/api/cashierV3/getSearchCode";

            LogUtils.i(url);

            Map<String, String> params = new HashMap<>();
            // The only parameter is the store number saved in preferences under "storeNo"; the
            // Authorization header comes from PubUtils.
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
            PubUtils.printParams(params);
            // Captures the chain this request belongs to, so a late reply that arrives after
            // another onResume is ignored.
            final int chain = queryChain;
            OkHttpUtils.post()
                    .url(url)
                    .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure no QR code is drawn and polling never starts; instead a
                            // full-window dark overlay with the post_err text is added over the
                            // root view.
                            ToastUtils.show(mContext, e.getMessage());
                            final ViewGroup view = (ViewGroup) getWindow().getDecorView().getRootView();
                            final TextView textView = new TextView(mContext);
                            textView.setText(getResources().getString(R.string.post_err));
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            textView.setGravity(Gravity.CENTER);
                            textView.setBackgroundColor(getResources().getColor(R.color.common_black_80));
                            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            view.addView(textView);
                            // Tapping the overlay removes it and reruns initData, which repeats
                            // only the network and button checks.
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
                            if (chain == queryChain) {
                                updateui(response);
                            }
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        }
    }

    /**
     * @param response
     */
    private void updateui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Code 99999 sends the user back to LoginActivity and finishes all activities, any
            // other non-zero code only shows msg, and 0 carries the QR url and the search code
            // under data.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                String url = dataObj.optString("url");
                LogUtils.i(url);
                // codewx must be set before commonQuery runs, since that method sends it as the
                // query parameter.
                codewx = dataObj.optString("code");
                LogUtils.i(codewx);

                if (url != null) {
                    createQrCode(url);
                }
                //查询
                commonQuery();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成二维码
     * @param text
     */
    private void createQrCode(String text) {
        Bitmap bitmap = null;
        try {
            // Renders the text as a QR bitmap, passing 500 as the size argument; on
            // WriterException the bitmap stays null and the image view keeps whatever it showed
            // before.
            bitmap = EncodingHandler.createQRCode(text, 500);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            iv_qrcode.setImageBitmap(bitmap);
        }
    }

    /**
     * 查询
     */
    private void commonQuery() {
        LogUtils.i("commonQuery...");
        // Unlike getData, a network loss here only shows a toast and schedules nothing, so the
        // chain ends until the next onResume.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            if (stopQuery) {
                LogUtils.i("离开当前页面，停止查询...");
            } else {
                String url = "https://api.pos-service.example/api/cashierV3/searchByCode";
                LogUtils.i(url);

                Map<String, String> params = new HashMap<>();
                // Polls with the search code stored by updateui.
                params.put("code", codewx);
                PubUtils.printParams(params);
                // The chain captured here is compared again when the reply arrives.
                final int chain = queryChain;
                OkHttpUtils.post()
                        .url(url)
                        .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed request only shows a toast and schedules no retry,
                                // which ends this chain.
                                ToastUtils.show(mContext, e.getMessage());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                if (chain == queryChain) {
                                    commonQueryui(response);
                                }
                            }
                        });

            }
        }
    }

    private void commonQueryui(String response) {
        // A null response gets the same empty-data toast as a reply without data.
        if (response == null) {
            ToastUtils.show(mContext, "检索到的数据为空!");
        } else {
            LogUtils.i(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt and getString throw when code or msg is missing; the JSONException is
                // caught below, and the chain then ends with no retry.
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");

                if (code != 0) {//不成功
                    LogUtils.i("没有获取到订单... 3秒后再次查询");
                    //每隔2秒查询
                    final int chain = queryChain;
                    // A non-zero code means no order yet, so commonQuery runs again after 2000 ms,
                    // but only if no newer chain has started in the meantime; commonQuery itself
                    // also checks stopQuery before sending.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (chain == queryChain) {
                                commonQuery();
                            }
                        }
                    }, 2000);
                } else {//获取到订单
                    LogUtils.i("获取到了订单...");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {//没有数据
                        ToastUtils.show(mContext, "检索到的数据为空!");
                    } else {
                        List<OrderInfo> orderList = new ArrayList<OrderInfo>();
                        // Each element of data.list becomes one OrderInfo holding id, orderId,
                        // both amounts as strings, status, payMethod, ctime (read with optInt) and
                        // orderType; cashier and store fields are not read on this path.
                        JSONArray dataArr = data.optJSONArray("list");
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject dataObj = dataArr.optJSONObject(i);
                            int id = dataObj.optInt("id");
                            String orderId = dataObj.optString("orderId");
                            String planAmount = dataObj.optString("planAmount");
                            String actualAmount = dataObj.optString("actualAmount");
                            int status = dataObj.optInt("status");
                            int payMethod = dataObj.optInt("payMethod");
                            int ctime = dataObj.optInt("ctime");
                            int orderType = dataObj.optInt("orderType");

                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.setId(id);
                            orderInfo.setOrderId(orderId);
                            orderInfo.setPlanAmount(planAmount);
                            orderInfo.setActualAmount(actualAmount);
                            orderInfo.setStatus(status);
                            orderInfo.setPayMethod(payMethod);
                            orderInfo.setCtime(ctime);
                            orderInfo.setOrderType(orderType);

                            orderList.add(orderInfo);
                        }
                        LogUtils.i(orderList.toString());
                        // Stops further polling before leaving; when the user comes back, onResume
                        // clears it and fetches a new code.
                        stopQuery = true;
                        Intent intent = new Intent(mContext, SearchOrderActivity.class);
                        Bundle bundle = new Bundle();
                        // The list is an ArrayList, which is Serializable, so the cast lets the
                        // whole list travel in the bundle.
                        bundle.putSerializable("orderlist", (Serializable) orderList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检索
     */
    private void getSearchOrderByOrderId() {
        // One-off lookup of the typed order id, separate from the poll chain: there is no network
        // check and no queryChain guard on its reply.
        String url = "https://api.pos-service.example/api/cashierV3/getOrderDetail";
        LogUtils.i(url);

        Map<String, String> params = new HashMap<>();
        params.put("orderId", et_code.getText().toString());
        PubUtils.printParams(params);
        // The progress dialog shown here is dismissed in onAfter, which runs after either onError
        // or onResponse.
        DialogProgressBar.getInstance(mContext).show();
        OkHttpUtils.post()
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
                        searchOrderByOrderIdUI(response);
                    }

                    @Override
                    public void onAfter(int id) {//请求结束后关闭dialog
                        DialogProgressBar.getInstance(mContext).dismiss();
                    }
                });
    }

    private void searchOrderByOrderIdUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any non-zero code shows msg; a zero code with no data object shows a generic error
            // toast instead.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {//没有数据
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                } else {
                    // The single order is wrapped in a one-element list so SearchOrderActivity
                    // gets the same "orderlist" extra as the polling path. This path also copies
                    // cashier, storeNo and storeName, and reads ctime with optLong.
                    List<OrderInfo> orderList = new ArrayList<OrderInfo>();
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setId(dataObj.optInt("id"));
                    orderInfo.setOrderId(dataObj.optString("orderId"));
                    orderInfo.setPlanAmount(dataObj.optString("planAmount"));
                    orderInfo.setActualAmount(dataObj.optString("actualAmount"));
                    orderInfo.setStatus(dataObj.optInt("status"));
                    orderInfo.setPayMethod(dataObj.optInt("payMethod"));
                    orderInfo.setCtime(dataObj.optLong("ctime"));
                    orderInfo.setOrderType(dataObj.optInt("orderType"));
                    orderInfo.setCashier(dataObj.optString("cashier"));
                    orderInfo.setStoreNo(dataObj.optString("storeNo"));
                    orderInfo.setStoreName(dataObj.optString("storeName"));
                    orderList.add(orderInfo);

                    Intent intent = new Intent(mContext, SearchOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderlist", (Serializable) orderList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Unlike the polling path, this one also calls App.finishActivity after
                    // starting the next screen.
                    App.getInstance().finishActivity();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_sel://检索
                    getSearchOrderByOrderId();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Watches et_code and mirrors whether it is empty onto btn_sel; the TextView argument of the
     * constructor is not stored.
     */
    public class TradeTextWatcher implements TextWatcher {
        private EditText mEditText;

        public TradeTextWatcher(EditText edit, TextView text) {
            mEditText = edit;
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.i("afterTextChanged...arg0 = " + s);
            // Moves the cursor to the end of the text after every change.
            mEditText.setSelection(mEditText.getText().length());

            String value = mEditText.getText().toString();
            LogUtils.i("mEditText.getText().toString() = " + value);
            // An empty field disables the search button, and any text at all enables it.
            if (TextUtils.isEmpty(value)) {
                btn_sel.setEnabled(false);
            } else {
                btn_sel.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.i("beforeTextChanged...arg0 = " + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.i("onTextChanged...s = " + s);
        }
    }
}
