/*
 * Shows the result of one stored order after payment and lets the cashier print a receipt, open
 * the invoice screen or leave. onCreate reads the "orderId" intent extra and loads the matching
 * OrderInfo from the local database into mOrderInfo. It then wires the click listener and fills
 * the views in initData, and every later action reads that same mOrderInfo. When the extra is
 * absent or no row matches, mOrderInfo stays null and initData only shows a toast, leaving the
 * views unfilled. Enter key events are swallowed for the whole screen.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.encoding.EncodingHandler;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *支付成功界面
 */
@ContentView(R.layout.activity_paysuccess)
public class PaySuccessActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_paymethod)
    private ImageView iv_paymethod;
    @ViewInject(R.id.tv_paymethod)
    private TextView tv_paymethod;
    @ViewInject(R.id.tv_pay_status)
    private TextView tv_pay_status;

    @ViewInject(R.id.tv_planAmount)
    private TextView tv_planAmount;
    @ViewInject(R.id.tv_actualAmount)
    private TextView tv_actualAmount;
    @ViewInject(R.id.tv_remark)
    private TextView tv_remark;
    @ViewInject(R.id.btn_print)
    private Button btn_print;
    @ViewInject(R.id.btn_invoice)
    private Button btn_invoice;
    @ViewInject(R.id.btn_backhome)
    private Button btn_backhome;
    @ViewInject(R.id.tv_monney)
    private TextView tv_monney;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;

    @ViewInject(R.id.ll_qrcode)
    private LinearLayout ll_qrcode;
    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;

    private Context mContext;      //上下文
    /**
     * Order key taken from the intent; null when the caller sent no "orderId" extra, in which case
     * no database lookup happens.
     */
    private String orderId;
    private OrderInfo mOrderInfo;   //订单对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initListener and initData run, since both dereference the
        // annotated fields.
        x.view().inject(this);
        this.mContext = this;
        App.getInstance().addActivity(this);

        orderId = getIntent().getStringExtra("orderId");
        LogUtils.i("orderId = " +orderId);
        if (orderId!=null){
            // A null result here, meaning no row with this key, is handled later by the toast in
            // initData.
            mOrderInfo = Model.getInstance().getDBManager().getOrderInfoDao().getOrderInfoByOrderId(orderId);
            LogUtils.i(String.valueOf(mOrderInfo));
        }
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        DialogProgressBar.getInstance(mContext).recycle();
        super.onDestroy();
    }

    private void initData() {
        if (mOrderInfo == null) {
            ToastUtils.show(mContext, "数据不完整！");
        } else {
            // Maps the stored payment code to an icon and label: 1, 2, 3 and 99 each have their
            // own, and any other value, such as 0, falls to the unknown branch.
            if (mOrderInfo.getPayMethod() == 1) {//微信支付
                iv_paymethod.setImageResource(R.drawable.pay_weixin);
                tv_paymethod.setText("微信支付");

            } else if (mOrderInfo.getPayMethod() == 2) {//支付宝支付
                iv_paymethod.setImageResource(R.drawable.pay_zfb);
                tv_paymethod.setText("支付宝支付");

            } else if (mOrderInfo.getPayMethod() == 3) {//银行卡支付
                iv_paymethod.setImageResource(R.drawable.pay_card);
                tv_paymethod.setText("银行卡支付");

            } else if (mOrderInfo.getPayMethod() == 99) {//现金支付
                iv_paymethod.setImageResource(R.drawable.home_topmenu_money_normal);
                tv_paymethod.setText("现金支付");

            } else {//不详
                iv_paymethod.setImageResource(R.drawable.icon_error);
                tv_paymethod.setText("不详");

            }
            // Both status views get the same text; 0, 1 and 2 are the known codes, and anything
            // else shows the unknown label.
            int status = mOrderInfo.getStatus();
            if (status == 0) {
                tv_status.setText("未支付");
                tv_pay_status.setText("未支付");
            } else if (status == 1) {
                tv_status.setText("支付成功");
                tv_pay_status.setText("支付成功");
            } else if (status == 2) {
                tv_status.setText("失败");
                tv_pay_status.setText("失败");
            } else {
                tv_status.setText("不详");
                tv_pay_status.setText("不详");
            }
            // Amounts are stored as strings and shown as they are, without formatting; tv_monney
            // repeats the actual amount.
            tv_planAmount.setText(mOrderInfo.getPlanAmount());
            tv_actualAmount.setText(mOrderInfo.getActualAmount());
            tv_monney.setText(mOrderInfo.getActualAmount());
            tv_remark.setText(mOrderInfo.getRemark());

            // The QR block is hidden whenever an order was found.
            ll_qrcode.setVisibility(View.GONE);
        }
    }

    /**
     * 生成二维码
     * @param text
     */
    private void createQrCode(String text) {
        Bitmap mBitmap = null;
        try {
            mBitmap = EncodingHandler.createQRCode(text, 500);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (mBitmap != null) {
            iv_qrcode.setImageBitmap(mBitmap);
        }
    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_print.setOnClickListener(listener);
        btn_invoice.setOnClickListener(listener);
        btn_backhome.setOnClickListener(listener);
    }

    /**
     * 打印
     */
    private void print() {
        // A POS type of -1 from PrintManage is the case where printing is not supported, so only a
        // toast is shown.
        if (PrintManage.getInstance().getCurrPostype() == -1) {
            ToastUtils.show(mContext, "不支持打印！");
        }else{
            LogUtils.i("调用打印 print..");
            String title = "消费成功凭证\n";
            // Builds the receipt lines from the title and the whole order, then hands them to
            // printdata with this activity as context.
            List<PrintDataInfo> printDataInfoList = PrintManage.getInstance().getPrintContent11(title,  mOrderInfo);
            PrintManage.getInstance().printdata(mContext, printDataInfoList);
        }
    }

    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back://返回
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_print:
                    print();
                    break;
                case R.id.btn_invoice:
                    // The invoice screen needs the order, so a missing one stops here with the
                    // same toast initData shows.
                    if (mOrderInfo == null) {
                        ToastUtils.show(mContext, "数据不完整！");
                        break;
                    }
                    Intent intent = new Intent(mContext,InvoiceActivity.class);
                    // InvoiceActivity receives type 1, the actual amount under "money", and the
                    // full order serialized under "orderinfo".
                    intent.putExtra("type",1);
                    intent.putExtra("money",mOrderInfo.getActualAmount());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderinfo",mOrderInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btn_backhome:
                    App.getInstance().finishActivity();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Enter key event, key down and key up alike, so Enter never reaches the
        // focused view; all other keys, and a null event, go to the default dispatch.
        if (event != null&&KeyEvent.KEYCODE_ENTER==event.getKeyCode()) {//回车
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
