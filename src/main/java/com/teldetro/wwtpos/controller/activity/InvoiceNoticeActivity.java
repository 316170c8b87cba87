/*
 * Shows the buyer name and amount of an InvoiceInfo passed in the launching intent's extras under
 * "invoiceinfo", and hands that same object on to InvoiceDetialActivity when the detail button is
 * tapped. onCreate inlines the layout, injects the views, registers the activity with App, reads
 * the extra, then wires the listeners and fills the text. If the network check fails, the screen
 * shows a toast, opens LoginActivity and finishes every registered activity instead of filling the
 * views. onDestroy recycles the shared progress dialog before the superclass teardown.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.bean.InvoiceInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogProgressBar;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InvoiceNoticeActivity extends BaseActivity{

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_buyerName)
    private TextView tv_buyerName;
    @ViewInject(R.id.tv_amount)
    private TextView tv_amount;
    @ViewInject(R.id.btn_goinvoicedetial)
    private Button btn_goinvoicedetial;

    private InvoiceInfo mInvoiceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoicenotice);
        //注入框架
        x.view().inject(this);
        //加入 管理Activity
        App.getInstance().addActivity(this);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a serialized InvoiceInfo under this key, because the
        // next line dereferences the result without a check.
        mInvoiceInfo = (InvoiceInfo) bundle.getSerializable("invoiceinfo");
        LogUtils.i(mInvoiceInfo.toString());

        // The listeners need the views injected above, and initData reads mInvoiceInfo, so these
        // calls must stay below them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
    }

    @Override
    protected void onDestroy() {
        //释放资源
        DialogProgressBar.getInstance(mContext).recycle();

        super.onDestroy();
    }

    private void initListener(){
        // One listener instance serves both clickable views and picks the action from the clicked
        // view's id.
        MyClickListener onClickListener = new MyClickListener();
        iv_back.setOnClickListener(onClickListener);
        btn_goinvoicedetial.setOnClickListener(onClickListener);
    }


    private void initData(){
        //判断网络是否连接
        boolean networkOK = NetworkUtils.isAvailable(mContext);
        // On the failure path the two TextViews are never set, so they keep whatever the layout
        // defines.
        if(!networkOK){//网络错误
            ToastUtils.show(mContext,getResources().getString(R.string.neterr));
            //跳转到LoginActivity
            startActivity(new Intent(mContext, LoginActivity.class));
            //退出所有的Activity
            App.getInstance().finishAllActivity();
        }else{

            // The amount is shown exactly as getAmount returns it, with only a yuan sign in front
            // and no decimal formatting.
            tv_amount.setText("￥" + mInvoiceInfo.getAmount());
            tv_buyerName.setText(mInvoiceInfo.getBuyerName());
        }


    }

    class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
           int viewId = v.getId();
            switch(viewId){
                case R.id.iv_back:
                    // Back closes the screen through App's activity list rather than calling
                    // finish() here.
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_goinvoicedetial:
                    Intent intent = new Intent(mContext,InvoiceDetialActivity.class);
                    Bundle bundle = new Bundle();
                    // The same "invoiceinfo" key this screen read from is reused, so the object
                    // moves on unchanged under one name.
                    bundle.putSerializable("invoiceinfo",mInvoiceInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    }
}
