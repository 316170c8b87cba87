/*
 * Shows a store's payment QR code. On creation it checks connectivity, reads the first stored
 * store and the first stored user from the local database, POSTs their store number and user id
 * with an Authorization header, and draws the URL from the JSON "data" field as a QR bitmap.
 * Failures go three ways: no network or code 99999 sends the user to LoginActivity and asks App to
 * finish its screens; a request error covers the window with a tap-to-retry panel that reruns the
 * whole check-and-fetch path; any other non-zero code only shows the server message. View fields
 * come from xUtils injection, which must run before any listener or request code.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.encoding.EncodingHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qiu.niorgai.StatusBarCompat;

@ContentView(R.layout.activity_storeqrcode)
public class StoreQrcodeActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.tv_storeName)
    private TextView tv_storeName;

    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;

    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection sets the content view from @ContentView and fills the @ViewInject fields.
        // initListener and getData use iv_back and tv_storeName, so this call has to come before
        // them.
        x.view().inject(this);
        mContext = this;
        // Registers this screen with the App singleton. The back button and both login redirects
        // close screens through that same singleton rather than calling finish() directly.
        App.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3096E7"));

        initListener();

        initData();
    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
    }

    private void initData() {
        // When offline, no request is made and the user is sent straight to the login screen.
        // updateui uses the same redirect for code 99999.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            getData();
        }

    }

    private void getData() {
        // Only element 0 of each list is used. A null or empty list stops here with a toast and no
        // request, so the QR area stays empty.
        List<StoreInfo> storeInfos = Model.getInstance().getDBManager().getStoreInfoDao().getStoreInfos();
        List<UserInfo> userInfos = Model.getInstance().getDBManager().getUserInfoDao().getUserInfos();

        if (storeInfos != null && storeInfos.size() > 0) {
            if (userInfos != null && userInfos.size() > 0) {
                String storeNo = storeInfos.get(0).getStoreNo();
                int uid = userInfos.get(0).getId();

                // The store name is set before the request, so it stays visible even when the QR
                // fetch fails.
                tv_storeName.setText(storeInfos.get(0).getName());


                String url = "https://api.merchant-service.example/api/cashierV3/getMoneyCode";
                LogUtils.i(url);

                Map<String, String> params = new HashMap<>();
                params.put("storeNo", storeNo);
                // userId is sent as decimal text, so uid 42 becomes "42".
                params.put("userId", uid + "");

                PubUtils.printParams(params);

                OkHttpUtils.post()
                        .url(url)
                        .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.show(mContext, e.getMessage());
                                // The panel is added to the window's root view with MATCH_PARENT
                                // size, so it covers the whole screen and takes every tap until it
                                // is dismissed.
                                final ViewGroup view = (ViewGroup) StoreQrcodeActivity.this.getWindow().getDecorView().getRootView();
                                final TextView textView = new TextView(mContext);
                                textView.setText(getResources().getString(R.string.post_err));
                                textView.setTextColor(getResources().getColor(R.color.white));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                textView.setGravity(Gravity.CENTER);
                                textView.setBackgroundColor(getResources().getColor(R.color.common_black_80));
                                ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                textView.setLayoutParams(pm);
                                view.addView(textView);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The panel is removed before retrying because initData
                                        // can fail again and add a fresh panel; otherwise panels
                                        // would pile up.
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
                            }
                        });
            } else {
                ToastUtils.show(mContext, "用户信息不存在!");
            }
        } else {
            ToastUtils.show(mContext, "门店信息不存在!");
        }
    }

    private void updateui(String response) {
        LogUtils.i(response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt gives 0 when "code" is missing or not numeric, so such a response takes the
            // success branch.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);

            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishAllActivity();
            } else if (code == 0) {
                String url = jsonObject.optString("data");
                LogUtils.i(url);
                if (url != null) {
                    createQrCode(url);
                }
            } else {
                ToastUtils.show(mContext, msg);
            }



        } catch (JSONException e) {
            // Only a body that is not a JSON object ends up here. It is logged and the screen is
            // left as it was.
            e.printStackTrace();
        }
    }


    private void createQrCode(String url) {
        Bitmap mBitmap = null;
        try {
            // Asks for a QR bitmap of size 500. On WriterException the bitmap stays null and the
            // image view keeps whatever it showed before.
            mBitmap = EncodingHandler.createQRCode(url, 500);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (mBitmap != null) {
            iv_qrcode.setImageBitmap(mBitmap);
        }
    }



    /**
     * One listener instance handles clicks by switching on the view id. Only iv_back is registered
     * with it, and that case calls App.finishActivity().
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
            }
        }
    }
}
