/*
 * Settings screen for three stored preferences: keep the screen lit, automatic voice, and the
 * print count. onCreate injects the views, attaches the handlers in initListener, then initData
 * loads the stored values into both switches and the print-count label. Each switch callback
 * writes its new state to PreferencesUtils as soon as it is toggled. The light switch also applies
 * the state through KeepScreenLight. Tapping the scan row opens a bottom sheet whose two options
 * store printcount 1 or 2; any click inside the sheet closes it.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.alexswitch.ISwitch;
import com.tandong.bottomview.view.BottomView;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.utils.KeepScreenLight;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    private Context mContext;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.rl_setting_scan)
    private RelativeLayout rl_setting_scan;
    @ViewInject(R.id.rl_setting_voice)
    private RelativeLayout rl_setting_voice;
    @ViewInject(R.id.rl_setting_light)
    private RelativeLayout rl_setting_light;

    @ViewInject(R.id.switch_light)
    private ISwitch switch_light;
    @ViewInject(R.id.switch_voice)
    private ISwitch switch_voice;

    @ViewInject(R.id.tv_printcount)
    private TextView tv_printcount;

    /**
     * These fields change only in the switch callbacks; initData reads the stored values into
     * locals with the same names, so these stay false until a switch is toggled.
     */
    private boolean isScreenLight = false;
    private boolean isAutoVoice = false;

    private BottomView mBottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        App.getInstance().addActivity(this);
        // Listeners are attached before initData sets the switch states and label from storage.
        initListener();
        initData();
    }

    private void initData() {
        // This local shadows the field, so the field keeps its default false.
        boolean isAutoVoice = PreferencesUtils.getBoolean(mContext, "isAutoVoice");
        switch_voice.setIsOpen(isAutoVoice);

        boolean isScreenLight = PreferencesUtils.getBoolean(mContext, "isScreenLight");
        switch_light.setIsOpen(isScreenLight);

        String printcount;
        // Only a stored value of exactly 2 shows the two-copy label; every other value shows the
        // one-copy label.
        if (PreferencesUtils.getInt(mContext, "printcount") == 2) {
            printcount = "二联";
        } else {
            printcount = "一联";
        }
        tv_printcount.setText(printcount);

    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        rl_setting_scan.setOnClickListener(listener);

        // The light switch both stores its state and applies it at once through KeepScreenLight.
        switch_light.setOnISwitchOnClickListener(new ISwitch.ISwitchOnClickListeners() {
            @Override
            public void open() {
                isScreenLight = true;
                PreferencesUtils.putBoolean(mContext, "isScreenLight", isScreenLight);
                KeepScreenLight.getInstance().setScreenKeepLignt(true);
            }

            @Override
            public void close() {
                isScreenLight = false;
                PreferencesUtils.putBoolean(mContext, "isScreenLight", isScreenLight);
                KeepScreenLight.getInstance().setScreenKeepLignt(false);
            }
        });

        // The voice switch only stores its state; nothing on this screen acts on it.
        switch_voice.setOnISwitchOnClickListener(new ISwitch.ISwitchOnClickListeners() {
            @Override
            public void open() {
                isAutoVoice = true;
                PreferencesUtils.putBoolean(mContext, "isAutoVoice", isAutoVoice);
            }

            @Override
            public void close() {
                isAutoVoice = false;
                PreferencesUtils.putBoolean(mContext, "isAutoVoice", isAutoVoice);
            }
        });

    }

    /**
     * Each tap on the scan row builds a new sheet and keeps it in mBottomView, so the click
     * listener can dismiss it.
     */
    private void initBottom() {
        mBottomView = new BottomView(mContext, R.style.BottomViewTheme_Defalut, R.layout.bottom_view);
        mBottomView.setAnimation(R.style.BottomToTopAnim);
        mBottomView.showBottomView(true);
        TextView bottomview_menu1 = mBottomView.getView().findViewById(R.id.bottomview_menu1);
        TextView bottomview_menu2 = mBottomView.getView().findViewById(R.id.bottomview_menu2);
        TextView bottomview_cancel = mBottomView.getView().findViewById(R.id.bottomview_cancel);
        MyBottomViewClickListener listener = new MyBottomViewClickListener();
        bottomview_menu1.setOnClickListener(listener);
        bottomview_menu2.setOnClickListener(listener);
        bottomview_cancel.setOnClickListener(listener);
    }

    class MyBottomViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The cancel item matches no case, so it changes nothing and only falls through to the
            // dismissal below.
            switch (view.getId()) {
                case R.id.bottomview_menu1:
                    PreferencesUtils.putInt(mContext, "printcount", 1);
                    tv_printcount.setText("一联");
                    ToastUtils.show(mContext, "设置成功！");
                    break;
                case R.id.bottomview_menu2:
                    PreferencesUtils.putInt(mContext, "printcount", 2);
                    tv_printcount.setText("二联");
                    ToastUtils.show(mContext, "设置成功！");
                    break;
            }

            // The null check keeps a repeated click from dismissing a sheet that was already
            // closed; clearing the field makes the next tap build a fresh one.
            if (mBottomView != null) {
                mBottomView.dismissBottomView();
                mBottomView = null;
            }
        }
    }

    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Back asks App to finish the activity; the scan row opens the print-count sheet.
            switch (view.getId()) {
                case R.id.iv_back:
                    App.getInstance().finishActivity();
                    break;
                case R.id.rl_setting_scan:
                    initBottom();
                    break;

            }
        }

    }

}
