// Stand-in for cn.addapp:pickers (cn.addapp.pickers.picker.DateTimePicker): a dialog with
// columns for year, month, day, hour and minute inside the set date and time ranges. Confirming
// hands the chosen values to the listener as text (month, day, hour and minute two digits).
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker {

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
    private int selYear, selMonth, selDay, selHour, selMinute;
    private boolean weightEnable;
    private boolean wheelModeEnable = true;
    private OnYearMonthDayTimePickListener listener;

    private NumberPicker yearView, monthView, dayView, hourView, minuteView;

    /** mode: which columns to show; this stand-in always shows the date and the 24-hour time. */
    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    /** Whether the columns share the dialog's width equally. */
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /** Whether a column wraps around from its last value to its first. */
    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selYear = year;
        selMonth = month;
        selDay = day;
        selHour = hour;
        selMinute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    /**
     * The columns are the platform NumberPicker shown in an AlertDialog, unlike the library, which
     * draws its own wheel views in its own popup. So settings that only the library's wheels
     * honour have no effect here, apart from the weight and wrap-around flags this class applies
     * itself.
     */
    public void show() {
        LinearLayout columns = new LinearLayout(activity);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        yearView = addColumn(columns);
        monthView = addColumn(columns);
        dayView = addColumn(columns);
        hourView = addColumn(columns);
        minuteView = addColumn(columns);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        yearView.setOnValueChangedListener(onChange);
        monthView.setOnValueChangedListener(onChange);
        hourView.setOnValueChangedListener(onChange);

        yearView.setMinValue(startYear);
        yearView.setMaxValue(endYear);
        yearView.setValue(selYear);
        monthView.setMinValue(1);
        monthView.setMaxValue(12);
        monthView.setValue(selMonth);
        dayView.setMinValue(1);
        dayView.setMaxValue(31);
        dayView.setValue(selDay);
        hourView.setMinValue(0);
        hourView.setMaxValue(23);
        hourView.setValue(selHour);
        minuteView.setMinValue(0);
        minuteView.setMaxValue(59);
        minuteView.setValue(selMinute);
        updateRanges();

        new AlertDialog.Builder(activity)
                .setView(columns)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateTimePicked(String.valueOf(yearView.getValue()),
                                    twoDigits(monthView.getValue()), twoDigits(dayView.getValue()),
                                    twoDigits(hourView.getValue()), twoDigits(minuteView.getValue()));
                        }
                    }
                })
                .show();
    }

    private NumberPicker addColumn(LinearLayout columns) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams lp = weightEnable
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        columns.addView(picker, lp);
        return picker;
    }

    /** Narrows month, day and minute to what the ranges allow for the chosen year, month, hour. */
    private void updateRanges() {
        int year = yearView.getValue();
        setRange(monthView, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12);
        int month = monthView.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayView, year == startYear && month == startMonth ? startDay : 1,
                year == endYear && month == endMonth ? Math.min(endDay, daysInMonth) : daysInMonth);
        setRange(hourView, startHour, endHour);
        int hour = hourView.getValue();
        setRange(minuteView, hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59);
    }

    private void setRange(NumberPicker picker, int min, int max) {
        int value = Math.max(min, Math.min(max, picker.getValue()));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(wheelModeEnable);
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
