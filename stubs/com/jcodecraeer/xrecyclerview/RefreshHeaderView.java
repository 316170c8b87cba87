// Stand-in for the pull-to-refresh header of com.jcodecraeer:xrecyclerview, the first row that
// XRecyclerView puts before the adapter's rows: an arrow while pulling, a spinner while
// refreshing, a hint and the time of the last refresh. Hidden (height 0) when idle.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshHeaderView extends LinearLayout {

    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;

    private final LinearLayout content;
    private final ImageView arrowView;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final TextView timeView;
    private final int refreshHeight;
    private int state = STATE_NORMAL;
    private boolean refreshTimeVisible;

    public RefreshHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        arrowView = new ImageView(context);
        content.addView(arrowView);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        content.addView(progressBar, new LayoutParams(refreshHeight / 2, refreshHeight / 2));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(refreshHeight / 4, 0, 0, 0);
        hintView = new TextView(context);
        texts.addView(hintView);
        timeView = new TextView(context);
        timeView.setVisibility(GONE);
        texts.addView(timeView);
        content.addView(texts);
        setState(STATE_NORMAL);
    }

    public void setRefreshTimeVisible(boolean show) {
        refreshTimeVisible = show;
        timeView.setVisibility(show && timeView.length() > 0 ? VISIBLE : GONE);
    }

    void setArrowImageResource(int resId) {
        arrowView.setImageResource(resId);
    }

    int getState() {
        return state;
    }

    int getRefreshHeight() {
        return refreshHeight;
    }

    int getVisibleHeight() {
        return content.getLayoutParams().height;
    }

    void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = Math.max(0, height);
        content.setLayoutParams(lp);
    }

    void setState(int newState) {
        state = newState;
        arrowView.setVisibility(newState == STATE_REFRESHING ? GONE : VISIBLE);
        progressBar.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
        if (newState == STATE_REFRESHING) {
            hintView.setText("正在刷新...");
            setVisibleHeight(refreshHeight);
        } else if (newState == STATE_RELEASE_TO_REFRESH) {
            hintView.setText("释放立即刷新");
        } else {
            hintView.setText("下拉刷新");
        }
    }

    /** Ends a refresh: notes its time and hides the header. */
    void refreshComplete() {
        timeView.setText("上次更新时间：" + new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
        setRefreshTimeVisible(refreshTimeVisible);
        setState(STATE_NORMAL);
        setVisibleHeight(0);
    }
}
