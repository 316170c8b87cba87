/*
 * Lets a cashier get an invoice QR code for either an order or an entered amount. On start it
 * checks the network, then posts the store number to getBillType and enables each invoice-type
 * button according to the returned flags. Tapping an enabled button records an invoice type code
 * and posts to getInvoiceQrCode. The url, amt and time in the response then go to print(), which
 * either opens InvoiceQrcodeActivity or builds a receipt for PrintManage. Both requests share one
 * progress dialog: it is shown before each post, dismissed in onAfter and recycled in onDestroy.
 */
package com.teldetro.wwtpos.controller.activity;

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
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogProgressBar;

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
 * The layout is bound only when onCreate calls x.view().inject; the ViewInject fields below stay
 * null until then.
 */
@ContentView(R.layout.activity_invoice)
public class InvoiceActivity extends BaseActivity {


    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.iv_test)
    private ImageView iv_test;

    /**
     * The button-to-code mapping is btn_invoice1 "01", btn_invoice2 "10" and btn_invoice3 "04". It
     * appears in both updateui and MyClickListener, so a change must be made in both places.
     */
    @ViewInject(R.id.btn_invoice1)
    private Button btn_invoice1;
    @ViewInject(R.id.btn_invoice2)
    private Button btn_invoice2;
    @ViewInject(R.id.btn_invoice3)
    private Button btn_invoice3;

    @ViewInject(R.id.btn_backhome)
    private Button btn_backhome;

    /**
     * Holds the activity itself and is used for toasts, intents, preferences and looking up the
     * shared progress dialog.
     */
    private Context mContext;

    /**
     * 发票类型：01、04、10
     */
    private String invoiceType = "";
    /**
     * Read from the "type" intent extra. When the extra is absent it stays -1, and
     * getInvoiceQrData then sends neither orderId nor amount.
     */
    private int type = -1;// 开票订单号1.订单号2.输出金额
    public static final int TYPE_ORDERID = 1;
    public static final int TYPE_MONEY = 2;

    /**
     * Amount in yuan from the "money" extra. It is sent (converted) in TYPE_MONEY mode and is
     * always the value forwarded to InvoiceQrcodeActivity.
     */
    private String money;
    /**
     * From the "orderinfo" extra; it is read only when type equals TYPE_ORDERID.
     */
    private OrderInfo mOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initListener, because listeners are attached to the
        // injected views.
        x.view().inject(this);
        mContext = this;
        // Registering with App lets finishAllActivity close this screen when the session is sent
        // back to login.
        App.getInstance().addActivity(this);
        type = getIntent().getIntExtra("type", -1);
        money = getIntent().getStringExtra("money");
        LogUtils.i("type = " + type);
        LogUtils.i("money = " + money);
        mOrderInfo = (OrderInfo) getIntent().getExtras().getSerializable("orderinfo");
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is a per-context singleton, so it is released here rather than in each
        // request callback.
        DialogProgressBar.getInstance(mContext).recycle();
        super.onDestroy();
    }


    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_invoice1.setOnClickListener(listener);
        btn_invoice2.setOnClickListener(listener);
        btn_invoice3.setOnClickListener(listener);
        btn_backhome.setOnClickListener(listener);
    }

    /**
     * Runs at start and again from the error overlay's retry. Without a network it shows a toast,
     * opens LoginActivity and closes every registered activity; otherwise it loads the invoice
     * types.
     */
    private void initData() {
        // 判断是否连接网络
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            getData();
        }
    }

    /**
     * Sends only storeNo, with the Authorization header. The dialog is dismissed in onAfter, so it
     * closes after both success and error.
     */
    private void getData() {
        final String url = "https://api.posvendor.example/api/cashierV3/getBillType";
        LogUtils.i(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
        PubUtils.printParams(params);

        DialogProgressBar.getInstance(mContext).show();
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(mContext, e.getMessage());
                // 弹出错误提示页
                final ViewGroup view = (ViewGroup) getWindow().getDecorView().getRootView();
                final TextView textView = new TextView(mContext);
                textView.setText(getResources().getString(R.string.post_err));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(getResources().getColor(R.color.common_black_80));
                ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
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
                // The response is handled here directly; updateui touches the buttons.
                updateui(response);
            }


            @Override
            public void onAfter(int id) {
                // 关闭动画条
                DialogProgressBar.getInstance(mContext).dismiss();
            }
        });
    }

    /**
     * Code 99999 means the session is invalid and leads to login. Any other non-zero code only
     * shows msg. Because optInt returns 0 for a missing "code", a reply without one is handled as
     * success.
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
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishAllActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                // All three buttons are disabled first, so a type missing from data stays
                // disabled. For example, data [{"type":"01","flag":1},{"type":"04","flag":0}]
                // enables only btn_invoice1: btn_invoice3 gets flag 0 and btn_invoice2 has no "10"
                // entry. If data is absent, all three remain disabled.
                btn_invoice1.setEnabled(false);
                btn_invoice2.setEnabled(false);
                btn_invoice3.setEnabled(false);
                JSONArray dataArr = jsonObject.optJSONArray("data");
                if (dataArr != null) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject typeObj = dataArr.optJSONObject(i);
                        if (typeObj.optString("type").equals("01")) {
                            btn_invoice1.setEnabled(typeObj.optInt("flag")==1);
                        }
                        if (typeObj.optString("type").equals("04")) {
                            btn_invoice3.setEnabled(typeObj.optInt("flag")==1);
                        }
                        if (typeObj.optString("type").equals("10")) {
                            btn_invoice2.setEnabled(typeObj.optInt("flag")==1);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The "type" value is the int 1 or 2 sent as a string. The order-id mode uses the order's
     * actual amount, while the money mode uses the passed yuan string; both go through
     * PubUtils.yuan2fen.
     */
    private void getInvoiceQrData() {
        final String url = "https://api.posvendor.example/api/cashierV3/getInvoiceQrCode";
        LogUtils.i(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "" + type);// 1.订单id。2.输出金额
        if(type == TYPE_ORDERID){
            params.put("orderId", mOrderInfo.getOrderId());
            params.put("amount", PubUtils.yuan2fen(mOrderInfo.getActualAmount()));
        }else if(type == TYPE_MONEY){
            params.put("amount", PubUtils.yuan2fen(money));
        }
        // The field set by the click listener right before this call.
        params.put("invoiceType", invoiceType);
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
        // The stored int uid is sent as a string.
        params.put("userId", "" +PreferencesUtils.getInt(mContext, "uid"));
        PubUtils.printParams(params);

        DialogProgressBar.getInstance(mContext).show();
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                .params(params)
                .build().execute(new StringCallback() {
            // Unlike getData, a failure here shows only a toast with no overlay; the user can tap
            // the button again to retry.
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(mContext, e.getMessage());

            }

            @Override
            public void onResponse(String response, int id) {
                invoiceQrDataUI(response);
            }

            @Override
            public void onAfter(int id) {
                // 关闭动画条
                DialogProgressBar.getInstance(mContext).dismiss();
            }
        });
    }

    /**
     * Code 99999 gets no special handling here and is shown as an ordinary error message. On code
     * 0, data's amt, url and time are passed unchanged to print().
     */
    private void invoiceQrDataUI(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                // 获取成功。
                JSONObject dataObj = jsonObject.optJSONObject("data");
                String amt = dataObj.optString("amt");
                String url = dataObj.optString("url");
                String time = dataObj.optString("time");
                // 根据机型决定打印或者跳转
                print(url, amt, time);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A postype of -1 opens the QR screen, passing the money extra rather than amt, so in order-id
     * mode it forwards whatever the caller put in "money". Any other postype builds a list of
     * print blocks.
     */
    private void print(String url, String amt, String time) {

        // -1：不打印，跳转二维码页面
        int postype = PrintManage.getInstance().getCurrPostype();
        LogUtils.i("postype = " + postype);
        if (postype == -1) {
            Intent intent = new Intent(mContext, InvoiceQrcodeActivity.class);
            intent.putExtra("money", money);
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            // 发送打印
            LogUtils.i("调用打印 print..");
            // Thirty-two dashes. The single lineData block is added once in either branch, between
            // the QR code and the tips.
            String LINE = "--------------------------------" + "\n";// 分割线
            //商户名
            String title = PreferencesUtils.getString(mContext, "storeName") + "\n";
            PrintDataInfo lineData = new PrintDataInfo();
            lineData.setPosition("center");
            lineData.setType("txt");
            lineData.setContent(LINE);
            lineData.setSize("2");

            List<PrintDataInfo> printDataInfoList = new ArrayList<PrintDataInfo>();

            // Type "10", or any code other than "01"/"04", prints the electronic layout with a
            // scan deadline. "01" and "04" print the paper layout, which has no deadline and tells
            // the customer to collect the invoice at the counter.
            if (!invoiceType.equals("01") && !invoiceType.equals("04")) {
                // 电子打印---------------
                String amountLine = "开票金额：" + amt + "\n";
                // time is taken as seconds and multiplied by 1000 for TimeUtils.getTime; for
                // example "60" becomes 60000 ms.
                String deadlineLine = "请于" + TimeUtils
                        .getTime(Long.valueOf(time) * 1000)
                        + "前微信扫码开票，否则开票二维码将失效。" + "\n\n";

                String qrcode = url + "\n";
                StringBuilder tips = new StringBuilder();
                tips.append("使用微信扫码开具电子发票" + "\n");
                tips.append("输入开票信息后提交申请" + "\n");
                tips.append("微信扫码开票领取到微信卡包" + "\n");
                tips.append("如需纸质发票，请自行打印" + "\n");

                // Blocks are added in this order: title, amount and date text, centered QR of the
                // url, separator, then tips. The paper branch uses the same order.
                PrintDataInfo titleData = new PrintDataInfo();
                titleData.setPosition("center");
                titleData.setType("txt");
                titleData.setContent(title);
                titleData.setSize("3");
                printDataInfoList.add(titleData);

                PrintDataInfo printDataInfo1 = new PrintDataInfo();
                printDataInfo1.setPosition("left");
                printDataInfo1.setType("txt");
                // The text is separator, amount line, separator, the invoice-date note and the
                // deadline line, all in one left-aligned block.
                printDataInfo1.setContent(LINE + amountLine + LINE + "发票日期为实际开票当日\n" + deadlineLine);
                printDataInfo1.setSize("2");
                printDataInfoList.add(printDataInfo1);

                PrintDataInfo qrData = new PrintDataInfo();
                qrData.setPosition("center");
                qrData.setType("qrcode");
                qrData.setContent(qrcode);
                qrData.setSize("2");
                printDataInfoList.add(qrData);


                printDataInfoList.add(lineData);
                PrintDataInfo printDataInfo2 = new PrintDataInfo();
                printDataInfo2.setPosition("left");
                printDataInfo2.setType("txt");
                printDataInfo2.setContent(tips.toString());
                printDataInfo2.setSize("2");
                printDataInfoList.add(printDataInfo2);

            } else {
                // 纸质打印----------------------
                String amountLine = "开票金额：" + amt + "\n";

                String qrcode = url + "\n";
                StringBuilder tips = new StringBuilder();
                tips.append("请使用微信扫码开具纸质发票" + "\n");
                tips.append("输入开票信息后提交申请" + "\n");
                tips.append("请到收银台向工作人员领取发票" + "\n");
                PrintDataInfo titleData = new PrintDataInfo();
                titleData.setPosition("center");
                titleData.setType("txt");
                titleData.setContent(title);
                titleData.setSize("3");
                printDataInfoList.add(titleData);


                PrintDataInfo printDataInfo1 = new PrintDataInfo();
                printDataInfo1.setPosition("left");
                printDataInfo1.setType("txt");
                // Same text as the electronic layout but without the deadline, with an extra blank
                // line before the QR.
                printDataInfo1.setContent(LINE + amountLine + LINE + "发票日期为实际开票当日\n\n" );
                printDataInfo1.setSize("2");
                printDataInfoList.add(printDataInfo1);

                PrintDataInfo qrData = new PrintDataInfo();
                qrData.setPosition("center");
                qrData.setType("qrcode");
                qrData.setContent(qrcode);
                qrData.setSize("2");
                printDataInfoList.add(qrData);

                printDataInfoList.add(lineData);
                PrintDataInfo printDataInfo2 = new PrintDataInfo();
                printDataInfo2.setPosition("left");
                printDataInfo2.setType("txt");
                printDataInfo2.setContent(tips.toString());
                printDataInfo2.setSize("2");
                printDataInfoList.add(printDataInfo2);

            }
            // The whole list goes to PrintManage in one call, after exactly one branch has filled
            // it.
            PrintManage.getInstance().printdata(mContext, printDataInfoList);
        }

    }





    /**
     * The invoice buttons set invoiceType before requesting, since getInvoiceQrData reads the
     * field. Back finishes through App. Home starts MainActivity without finishing this screen.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_invoice1:
                    invoiceType = "01";
                    getInvoiceQrData();
                    break;
                case R.id.btn_invoice2:
                    invoiceType = "10";
                    getInvoiceQrData();
                    break;
                case R.id.btn_invoice3:
                    invoiceType = "04";
                    getInvoiceQrData();
                    break;
                case R.id.btn_backhome:
                    startActivity(new Intent(mContext, MainActivity.class));
                    break;

            }
        }
    }


}
