/*
 * Shows a payment amount and a QR code that encodes a URL, both taken from the launching intent as
 * the string extras "url" and "money". The @ContentView annotation and x.view().inject supply the
 * layout and the views, and mContext is set to this activity before any helper needs it. After a
 * network check, getData formats the amount to two decimals and createQrCode renders the URL as a
 * 500-pixel QR bitmap. Without network the user is sent to LoginActivity and all registered
 * activities are finished. The back icon is the only click target.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.encoding.EncodingHandler;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invoiceqrcode)
public class InvoiceQrcodeActivity extends BaseActivity{

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    /**
     * This field holds the activity itself and is assigned in onCreate before initData passes it
     * to the network check and toasts.
     */
    private Context mContext;
    private String url;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注入view和事件
        x.view().inject(this);
        // This assignment must come before initData, because NetworkUtils and ToastUtils both
        // receive mContext.
        mContext = this;
        App.getInstance().addActivity(this);

        url = getIntent().getStringExtra("url");
        money = getIntent().getStringExtra("money");

        LogUtils.i("url = " + url);
        LogUtils.i("money = " + money);


        initListener();
        initData();
    }

    private void initListener(){
        MyClickListener myClickListener = new MyClickListener();
        iv_back.setOnClickListener(myClickListener);
    }

    private void initData(){
        //判断网络是否连接
        boolean networkOK = NetworkUtils.isAvailable(mContext);
        if(!networkOK){//网络错误
            ToastUtils.show(mContext,getResources().getString(R.string.neterr));
            //跳转到LoginActivity
            startActivity(new Intent(mContext, LoginActivity.class));
            //退出所有的Activity
            App.getInstance().finishAllActivity();
        }else{
            getData();
        }
    }

    private void getData(){

        DecimalFormat df   = new DecimalFormat("0.00");
        // The money extra must parse as a double, for example "12.5" shows ￥12.50 and "3" shows
        // ￥3.00; Double.valueOf throws on null or non-numeric text.
        tv_money.setText("￥" + df.format(Double.valueOf(money)));

        createQrCode(url);
    }

    /**
     * 生成二维码
     */
    private void createQrCode(String url){
        Bitmap bitmap = null;
        try {
            //根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（500*500）
            bitmap = EncodingHandler.createQRCode(url, 500);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // If encoding throws WriterException, bitmap stays null and the image view keeps its
        // previous content.
        if(bitmap!=null) {
            iv_qrcode.setImageBitmap(bitmap);
        }
    }


    class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch(viewId){
                case R.id.iv_back:
                    // Back closes the screen through App's activity list rather than finish().
                    App.getInstance().finishActivity();
                    break;
            }
        }
    }
}
