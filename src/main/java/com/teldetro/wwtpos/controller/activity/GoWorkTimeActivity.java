/*
 * Lets the cashier set the shift's time range and opens the handover summary with it. onCreate
 * injects the views, registers the screen in the App stack, wires the back and confirm buttons,
 * then fills both fields with today's whole-day defaults. goWork checks both fields with isTime
 * before anything is passed on.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qiu.niorgai.StatusBarCompat;

/**
 * 交接班时间: the start and end of the shift, both "yyyy-MM-dd HH:mm". They start as today 00:00
 * and 23:59 (the summary counts whole minutes), can be edited, and go to GoWorkActivity as the
 * extras "btime" and "etime".
 */
@ContentView(R.layout.activity_goworktime)
public class GoWorkTimeActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.et_btime)
    private EditText et_btime;
    @ViewInject(R.id.et_etime)
    private EditText et_etime;
    @ViewInject(R.id.btn_gowork)
    private Button btn_gowork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewInject fields, so it must run before initListener and initData
        // touch them.
        x.view().inject(this);
        // Registering here lets the back button's finishActivity find this screen.
        App.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.title_bg));

        initListener();
        initData();
    }

    private void initData() {
        // The date comes from the current clock, so the defaults are built when the screen opens,
        // not when the button is pressed.
        et_btime.setText(TimeUtils.getCurrentTime("yyyy-MM-dd") + " 00:00");
        et_etime.setText(TimeUtils.getCurrentTime("yyyy-MM-dd") + " 23:59");
    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
        btn_gowork.setOnClickListener(listener);
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Closes the newest tracked activity that is still open, which is this screen
                    // when it was the last one added.
                    App.getInstance().finishActivity();
                    break;
                case R.id.btn_gowork:
                    goWork();
                    break;
            }
        }
    }

    /**
     * GoWorkActivity parses both times with "yyyy-MM-dd HH:mm", so a time that does not match is
     * refused here with a toast.
     */
    private void goWork() {
        String btime = et_btime.getText().toString().trim();
        String etime = et_etime.getText().toString().trim();
        LogUtils.i(btime + " - " + etime);
        // Either bad field stops the flow before GoWorkActivity is started, and the toast shows
        // the expected form.
        if (!isTime(btime) || !isTime(etime)) {
            ToastUtils.show(mContext, "时间格式应为 年-月-日 时:分，如 2020-01-01 08:00");
            return;
        }
        Intent intent = new Intent(mContext, GoWorkActivity.class);
        intent.putExtra("btime", btime);
        intent.putExtra("etime", etime);
        startActivity(intent);
    }

    private boolean isTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Strict parsing refuses out-of-range fields such as "2020-02-30 08:00" or "2020-13-01
        // 08:00" instead of rolling them into the next month or year.
        format.setLenient(false);
        try {
            // A new formatter is made on each call, so no parser state is shared between the two
            // checks.
            format.parse(time);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
