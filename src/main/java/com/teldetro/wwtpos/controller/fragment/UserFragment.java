/*
 * Account page of the main screen. initView inflates the layout, injects the fields into that view
 * and attaches one click listener to both entries. initData, which BaseFragment calls once the
 * host activity is created, fills the three text views from the stored preferences. A click on an
 * entry opens the collection-code screen or the settings screen.
 */
package com.teldetro.wwtpos.controller.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.activity.SettingActivity;
import com.teldetro.wwtpos.controller.activity.StoreQrcodeActivity;
import com.teldetro.wwtpos.controller.fragment.base.BaseFragment;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的: the logged-in account, the cashier's name and the store, as the login stored them, with
 * the entries to the store's collection code and to the settings.
 */
public class UserFragment extends BaseFragment {
    /**
     * 登录账号
     */
    @ViewInject(R.id.tv_user_account)
    private TextView tv_user_account;
    /**
     * 收银员
     */
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    /**
     * 门店
     */
    @ViewInject(R.id.tv_user_store)
    private TextView tv_user_store;
    /**
     * 门店收款码
     */
    @ViewInject(R.id.rl_user_storeqrcode)
    private RelativeLayout rl_user_storeqrcode;
    /**
     * 设置
     */
    @ViewInject(R.id.rl_user_setting)
    private RelativeLayout rl_user_setting;

    @Override
    public View initView() {
        // No parent is passed, so the view is inflated without layout parameters from a container.
        View view = View.inflate(mContext, R.layout.fragment_user, null);
        // Injection targets the inflated view, not the activity; the fields stay null until this
        // line, so initListener must come after it.
        x.view().inject(this, view);
        initListener();
        return view;
    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        rl_user_storeqrcode.setOnClickListener(listener);
        rl_user_setting.setOnClickListener(listener);
    }

    @Override
    public void initData() {
        // The values are read from preferences each time this runs, so they show what was stored
        // when the view was created with its activity, not later changes.
        super.initData();
        LogUtils.i("initData...");
        tv_user_account.setText(PreferencesUtils.getString(mContext, "account"));
        tv_user_name.setText(PreferencesUtils.getString(mContext, "name"));
        tv_user_store.setText(PreferencesUtils.getString(mContext, "storeName"));
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //门店收款码
                case R.id.rl_user_storeqrcode:
                    // mContext is the host activity, set in BaseFragment.onCreate.
                    startActivity(new Intent(mContext, StoreQrcodeActivity.class));
                    break;
                //设置
                case R.id.rl_user_setting:
                    startActivity(new Intent(mContext, SettingActivity.class));
                    break;
            }
        }
    }
}
