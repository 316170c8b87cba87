/*
 * Full-screen launch screen that shows the version name and a countdown, then goes to the login or
 * main screen. onCreate records the start time, starts a 1500 ms countdown and calls checklogin.
 * checklogin picks the destination from network availability and the stored token, account and
 * password. toActivity delays the switch so the splash lasts about alltime in total. updateui is
 * called by SplashLoginCallback with a login response: it stores the token, time and roles, saves
 * the user and store records, and then goes home.
 */
package com.teldetro.wwtpos.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.utils.AppUtils;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Destination codes understood by toActivity; SplashLoginCallback uses GOLOGIN on failure.
     */
    public static final int GOGUID = 0;
    public static final int GOLOGIN = 1;
    public static final int GOHOME = 2;
    private Context mContext;
    private String token;
    /**
     * Total time in ms the splash should stay visible, shared by the countdown and the navigation
     * delay.
     */
    private long alltime = 1500;
    /**
     * currtime is set in onCreate; nowtime and tmtime are set in toActivity to measure the time
     * already spent.
     */
    private long currtime = 0;
    private long nowtime = 0;
    private long tmtime = 0;
    private TextView tv_splash_comtip;
    private TextView tv_splash_time;
    private TextView tv_splash_tip;
    private MyCountDownTimer mCountDownTimer;
    private RelativeLayout rl_splash_root;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.activity_splash);
        mContext = this;

        tv_splash_comtip = findViewById(R.id.tv_splash_comtip);
        tv_splash_comtip.setText("v" + AppUtils.getVersionName(mContext));

        // Taken before the timer and checklogin run, so their setup time counts against alltime.
        currtime = System.currentTimeMillis();
        tv_splash_time = findViewById(R.id.tv_splash_time);
        // A 1000 ms interval makes onTick update the label once per second.
        mCountDownTimer = new MyCountDownTimer(alltime, 1000);//通过建立类，实现的传参的倒计时ui控制
        mCountDownTimer.start();//通过建立类，实现的传参的倒计时ui控制

        checklogin();

    }

    private void checklogin() {
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            toActivity(GOLOGIN);
        } else {
            token = PreferencesUtils.getString(mContext, "token");
            // A token that is null, empty or the literal text "null" all count as not logged in.
            if (token == null || token.equals("") || token.equals("null")) {//数据为空
                toActivity(GOLOGIN);
            } else {
                String acc = PreferencesUtils.getString(mContext, "account");
                String pwd = PreferencesUtils.getString(mContext, "password");

                // A stored token is not enough: both account and password must also be present to
                // go home.
                if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pwd)) {
                    toActivity(GOLOGIN);
                } else {
                    toActivity(GOHOME);
                }
            }
        }
    }

    /**
     * getInt and getString throw JSONException when "code" or "msg" is missing; the exception is
     * only printed and no navigation follows.
     */
    final void updateui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // The value is discarded; the call only requires that "msg" exists.
            jsonObject.getString("msg");
            if (code != 0) {
                toActivity(GOLOGIN);
            } else {
                JSONObject data = jsonObject.getJSONObject("data");
                String token = data.optString("token");
                long time = data.optLong("time");
                // The token is stored under the same "token" key that checklogin reads on the next
                // launch.
                PreferencesUtils.putString(mContext, "token", token);
                PreferencesUtils.putLong(mContext, "time", time);
                JSONObject userObj = data.optJSONObject("user");
                UserInfo userInfo = new UserInfo();
                userInfo.setId(userObj.optInt("id"));
                userInfo.setName(userObj.optString("name"));
                userInfo.setHeadimg(userObj.optString("headImg"));
                userInfo.setAccount(userObj.optString("account"));
                userInfo.setMobile(userObj.optString("mobile"));
                List<String> roles = new ArrayList<>();
                JSONArray roleArr = userObj.optJSONArray("roles");
                for (int i = 0; i < roleArr.length(); i++) {
                    roles.add(roleArr.optString(i));
                }
                LogUtils.i(roles.toString());
                // Roles are stored in List.toString form, for example ["a","b"] becomes "[a, b]".
                PreferencesUtils.putString(mContext, "roles", roles.toString());
                JSONObject storeObj = data.optJSONObject("store");
                StoreInfo storeInfo = new StoreInfo();
                storeInfo.setName(storeObj.optString("name"));
                storeInfo.setStoreNo(storeObj.optString("storeNo"));
                // User and store records go through Model's DB manager before the main screen is
                // opened.
                Model.getInstance().getDBManager().getUserInfoDao().saveUserInfo(userInfo);
                Model.getInstance().getDBManager().getStoreInfoDao().saveStoreInfo(storeInfo);
                toActivity(GOHOME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void toActivity(final int whichActivity) {
        nowtime = System.currentTimeMillis();
        // For example, a decision 200 ms after onCreate gives tmtime 200 and a delay of 1300 ms;
        // if more than 1500 ms has passed, the delay is negative and the Runnable runs as soon as
        // possible.
        tmtime = nowtime - currtime;
        LogUtils.i("tmtime = " + tmtime);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (whichActivity) {
                    case GOGUID:
                        goGuid();
                        break;
                    case GOHOME:
                        goHome();
                        break;
                    case GOLOGIN:
                        goLogin();
                        break;
                }
            }
        }, alltime - tmtime);//总时长减去已用时间，即剩余的等待时间
    }

    private void goGuid() {
    }

    /**
     * MainActivity starts first, and the splash finishes 500 ms later.
     */
    private void goHome() {
        startActivity(new Intent(this, MainActivity.class));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Unlike goHome, the splash finishes right after LoginActivity is started.
     */
    private void goLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Drives the countdown label only; navigation timing comes from toActivity, not from this
     * timer.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The text is set and then hidden at once, so the label disappears when the countdown
            // ends.
            tv_splash_time.setText("正在跳转...");
            tv_splash_time.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, for example 1499 ms shows "1s".
            tv_splash_time.setText("倒计时(" + millisUntilFinished / 1000 + "s)");
        }
    }

}
