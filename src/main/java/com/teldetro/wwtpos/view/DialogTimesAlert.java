/*
 * Shows a modal dialog with two tappable text fields that hold a start time and an end time as
 * "yyyy-MM-dd HH:mm". Tapping either field opens a date-time picker. Both the picker callback and
 * the positive button measure the gap between the two times with TimeUtils.countDays and refuse a
 * count above 31 with a toast. Title, message and buttons follow a flag-then-layout pattern: the
 * setters record what was requested, and show decides what is visible. Callers can preload the
 * fields with setText1 and setText2 and read them back with gettext1 and gettext2.
 */
package com.teldetro.wwtpos.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.picker.DateTimePicker;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class DialogTimesAlert {

    public Dialog dialog;
    public TextView title, message, cancle, ok;
    private View hline;
    /**
     * Both fields are read and written only as text in the "yyyy-MM-dd HH:mm" pattern, and both
     * are parsed on every range check.
     */
    private TextView et_text1, et_text2;
    private Context context;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * The context is kept because the picker and the toasts need it later.
     */
    public DialogTimesAlert(Context mContext) {
        context = mContext;
        dialog = new Dialog(mContext, R.style.dialogiosalert);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_times_alert);
        title = window.findViewById(R.id.tv_title);
        message = window.findViewById(R.id.tv_message);
        et_text1 = window.findViewById(R.id.et_text1);
        et_text2 = window.findViewById(R.id.et_text2);
        cancle = window.findViewById(R.id.btn_cancel);
        ok = window.findViewById(R.id.btn_ok);
        hline = window.findViewById(R.id.hline);
        dialog.setCancelable(false);

        // Field click handlers are attached only after both fields have been looked up.
        initListener();
    }

    private void initListener() {
        et_text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthDayTimePicker(et_text1);
            }
        });
        et_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthDayTimePicker(et_text2);
            }
        });
    }

    /**
     * 日期选择框
     *
     * @param view 效果文本显示View
     */
    public void onYearMonthDayTimePicker(final TextView view) {
        // The context is cast to MainActivity, so this dialog must be built with that activity or
        // the cast throws ClassCastException.
        DateTimePicker picker = new DateTimePicker((MainActivity) context, 3);
        picker.setDateRangeStart(2018, 1, 1);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 to match the picker's 1-based months; the
        // range ends at today.
        picker.setDateRangeEnd(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // Hours run from 0 to 23 and minutes from 0 to 59, covering a whole day.
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setWeightEnable(true);
        picker.setWheelModeEnable(false);

        // An empty field starts the picker at the current time; otherwise the field's own text is
        // parsed.
        String time = view.getText().toString();
        if (time.equals("")) {
            time = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm");
        }

        // Parsing expects exactly "date time": split on the space, then the date on "-" and the
        // time on ":". For example, a time part of "08:05" gives hour 8 and minute 5. Text in any
        // other shape throws ArrayIndexOutOfBoundsException or NumberFormatException.
        String[] nyrsfm = time.split(" ");
        String[] nyr = nyrsfm[0].split("-");
        String[] sfm = nyrsfm[1].split(":");
        Integer n = Integer.valueOf(nyr[0]);
        Integer y = Integer.valueOf(nyr[1]);
        Integer r = Integer.valueOf(nyr[2]);
        Integer s = Integer.valueOf(sfm[0]);
        Integer f = Integer.valueOf(sfm[1]);
        picker.setSelectedItem(n, y, r, s, f);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // The text is rebuilt in the same pattern so that the range checks and later
                // picker openings can parse it again.
                String newtime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                view.setText(newtime);
                /** 二选一逻辑处理*/
                if (view.getId() == R.id.et_text1) {
                    String s2 = et_text2.getText().toString();
                    Date d1 = TimeUtils.getDateFromStr(newtime, "yyyy-MM-dd HH:mm");
                    Date d2 = TimeUtils.getDateFromStr(s2, "yyyy-MM-dd HH:mm");
                    LogUtils.i("s1 = " + newtime + ", s2 = " + s2);
                    long daycount = TimeUtils.countDays(d1, d2);
                    LogUtils.i("d1和d2相差" + daycount + "天。");
                    // Only a count strictly above 31 shows the toast, so a count of exactly 31
                    // passes.
                    if (daycount > 31) {
                        ToastUtils.show(context, "日期间隔不能超过31天!");
                        return;
                    } else {
                        view.setText(newtime);
                        return;
                    }
                }
                // This mirrors the first-field branch with the two dates in the opposite roles.
                if (view.getId() == R.id.et_text2) {
                    String s1 = et_text1.getText().toString();
                    Date d1 = TimeUtils.getDateFromStr(s1, "yyyy-MM-dd HH:mm");
                    Date d2 = TimeUtils.getDateFromStr(newtime, "yyyy-MM-dd HH:mm");
                    LogUtils.i("s1 = " + s1 + ", s2 = " + newtime);
                    long daycount = TimeUtils.countDays(d1, d2);
                    LogUtils.i("d1和d2相差" + daycount + "天。");
                    if (daycount > 31) {
                        ToastUtils.show(context, "日期间隔不能超过31天!");
                        return;
                    } else {
                        view.setText(newtime);
                        return;
                    }
                }
            }
        });
        picker.show();
    }

    public DialogTimesAlert setCancelable(boolean b) {
        dialog.setCancelable(b);
        return this;
    }

    public DialogTimesAlert setTitle(String str) {
        showTitle = true;
        if ("".equals(str)) {
            title.setText("标题");
        } else {
            title.setText(str);
        }
        return this;
    }

    public DialogTimesAlert setMessage(String str) {
        showMsg = true;
        if ("".equals(str)) {
            message.setText("内容");
        } else {
            message.setText(str);
        }
        return this;
    }

    public DialogTimesAlert setPositiveButton(String str, final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(str)) {
            ok.setText("确定");
        } else {
            ok.setText(str);
        }
        // The range check runs before the caller's listener. If the count is above 31, a long
        // toast is shown and the method returns without calling the listener or dismissing, so the
        // dialog stays open for correction.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s1 = et_text1.getText().toString();
                String s2 = et_text2.getText().toString();
                Date d1 = TimeUtils.getDateFromStr(s1, "yyyy-MM-dd HH:mm");
                Date d2 = TimeUtils.getDateFromStr(s2, "yyyy-MM-dd HH:mm");
                LogUtils.i("s1 = " + s1 + ", s2 = " + s2);
                long daycount = TimeUtils.countDays(d1, d2);
                LogUtils.i("d1和d2相差" + daycount + "天。");
                if (daycount > 31) {
                    ToastUtils.show(context, "日期间隔不能超过31天!", Toast.LENGTH_LONG);
                    return;
                }
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public DialogTimesAlert setNegativeButton(String str, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(str)) {
            cancle.setText("取消");
        } else {
            cancle.setText(str);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Text set here is not validated, but it must follow the "yyyy-MM-dd HH:mm" pattern or the
     * picker's parsing fails when the field is tapped.
     */
    public void setText1(String s) {
        et_text1.setText(s);
    }

    public void setText2(String s) {
        et_text2.setText(s);
    }

    public String gettext1() {
        return et_text1.getText().toString();
    }

    public String gettext2() {
        return et_text2.getText().toString();
    }

    /**
     * Same visibility rules as in the alert without date fields: the flags decide which of the
     * title, message, buttons and divider are shown.
     */
    private void setLayout() {
        if (!showTitle && !showMsg) {
            title.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
        }

        if (showTitle) {
            title.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            message.setVisibility(View.VISIBLE);
        }

        ok.setVisibility(View.GONE);
        cancle.setVisibility(View.GONE);
        hline.setVisibility(View.GONE);

        // With no button configured, ok is replaced by a dismiss-only handler, so no range check
        // runs on that path.
        if (!showPosBtn && !showNegBtn) {
            ok.setText("确定");
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (showPosBtn && showNegBtn) {
            ok.setVisibility(View.VISIBLE);
            cancle.setVisibility(View.VISIBLE);
            hline.setVisibility(View.VISIBLE);
        }

        if (showPosBtn && !showNegBtn) {
            ok.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn && showNegBtn) {
            cancle.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // setLayout must run before the dialog shows so that visibility matches the recorded
        // flags.
        setLayout();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
