/*
 * Shows a paged list of orders under a four-tab drop-down filter (time, type, pay method, status)
 * and loads the list from a POST endpoint. Each filter choice stores its item text in a sel field
 * and calls getData for a refresh. getData turns those texts into request codes through the
 * getParam helpers, adds the user and store from preferences, and posts the field id as a paging
 * cursor. updateui parses the reply into listData, which the list adapter shares, and stores the
 * last order's id so the next load-more continues after it. initView must run before initData,
 * because initData starts the first refresh on the list that initView builds.
 */
package com.teldetro.wwtpos.controller.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yyydjk.library.DropDownMenu;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.activity.LoginActivity;
import com.teldetro.wwtpos.controller.activity.OrderDetialActivity;
import com.teldetro.wwtpos.controller.activity.OrderDetialActivity2;
import com.teldetro.wwtpos.controller.adapter.OrderListAdapter;
import com.teldetro.wwtpos.controller.adapter.OrderListDropDownAdapter;
import com.teldetro.wwtpos.controller.fragment.base.BaseFragment;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.TimeFrameUtil;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogTimesAlert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * fragment-订单
 */
public class OrderFragment extends BaseFragment {

    /**
     * Filled by x.view().inject in initView(), so it is null until that call has run.
     */
    @ViewInject(R.id.dropDownMenu)
    private DropDownMenu mDropDownMenu;

    private OrderListDropDownAdapter timeAdapter; //下拉菜单适配器
    private OrderListDropDownAdapter typeAdapter; //下拉菜单适配器
    private OrderListDropDownAdapter payAdapter;  //下拉菜单适配器
    private OrderListDropDownAdapter stateAdapter;//下拉菜单适配器
    private XRecyclerView mRecyclerView;//交易的列表
    private OrderListAdapter mRecyclerViewAdapter;//交易适配器

    /**
     * Not sent to the server. It is only compared with the size of each returned page to decide
     * whether more pages may exist.
     */
    private int pageSize = 10;
    /**
     * Paging cursor sent as the "id" parameter. It is reset to 0 on refresh and set to the id of
     * the last order in each non-empty reply.
     */
    private int id = 0;
    /**
     * Passed to getData and updateui as the request mode. Refresh replaces listData and load-more
     * appends to it.
     */
    private final int LISTVIEW_LOADMORE = 0;
    private final int LISTVIEW_REFRUSH = 1;

    /**
     * Custom range start and end in "yyyy-MM-dd HH:mm" form. They are set only by the custom-time
     * dialog's confirm button and read by getParamTime.
     */
    private String time1;
    private String time2;

    /**
     * The same list object is handed to OrderListAdapter, so it must be mutated in place and
     * followed by notifyDataSetChanged, never reassigned.
     */
    private List<OrderInfo> listData = new ArrayList<>();
    /**
     * Totals taken from the reply's "total" object, and only when the cursor is 0.
     */
    private int count = 0;
    private double sum = 0;

    /**
     * Tab titles in menu order. A tab shows its title again when item 0 of its list is picked.
     */
    private String headers[] = {"交易时间", "交易类型", "收款方式", "订单状态"};
    private List<View> popupViews = new ArrayList<>();

    /**
     * The item texts are also the values stored in the sel fields and matched by the getParam
     * helpers. Renaming an item means updating the matching string there too.
     */
    private String times[] = {"今天", "昨天", "本月", "自定义时间"};
    private String types[] = {"不限", "消费", "退款"};
    private String pays[] = {"不限", "微信", "支付宝", "银联"};
    private String states[] = {"不限", "成功", "未确认", "失败"};

    /**
     * Current selections kept as display text. initView overwrites seltime with the first time
     * item before any request is sent.
     */
    private String seltime = "昨天";
    private String seltype = "不限";
    private String selpay = "不限";
    private String selstate = "不限";

    @Override
    public View initView() {
        // Injection has to happen before initView(view), which uses mDropDownMenu.
        View view = View.inflate(mContext, R.layout.fragment_order, null);
        x.view().inject(OrderFragment.this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {

        final ListView timeView = new ListView(mContext);
        timeView.setDividerHeight(0);
        timeAdapter = new OrderListDropDownAdapter(mContext, Arrays.asList(times));
        timeView.setAdapter(timeAdapter);

        // Marks the first time item as checked and selects it, so the first request uses today's
        // range and matches the tab text set at the end of initView.
        timeAdapter.setCheckItem(0);
        seltime = "今天";

        final ListView typeView = new ListView(mContext);
        typeView.setDividerHeight(0);
        typeAdapter = new OrderListDropDownAdapter(mContext, Arrays.asList(types));
        typeView.setAdapter(typeAdapter);

        final ListView payView = new ListView(mContext);
        payView.setDividerHeight(0);
        payAdapter = new OrderListDropDownAdapter(mContext, Arrays.asList(pays));
        payView.setAdapter(payAdapter);

        final ListView stateView = new ListView(mContext);
        stateView.setDividerHeight(0);
        stateAdapter = new OrderListDropDownAdapter(mContext, Arrays.asList(states));
        stateView.setAdapter(stateAdapter);

        mRecyclerView = new XRecyclerView(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置刷新样式
        mRecyclerView.setRefreshProgressStyle(22);
        // Load-more shows its own footer texts below. Both texts are set on the library's default
        // footer view.
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.xlistview_arrow);
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.getDefaultFootView().setLoadingHint("正在加载中");
        mRecyclerView.getDefaultFootView().setNoMoreHint("所有数据已经加载完成");
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh, and the refresh() call in initData, reset the cursor and reload
                // the first page with the current filters.
                getData(LISTVIEW_REFRUSH);
            }

            @Override
            public void onLoadMore() {
                // Load-more waits 2000 ms on a Handler bound to the current thread's looper before
                // requesting the next page from the stored cursor.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        getData(LISTVIEW_LOADMORE);
                    }
                };
                handler.postDelayed(runnable, 2000);
            }
        });
        mRecyclerViewAdapter = new OrderListAdapter(mContext, listData);
        mRecyclerViewAdapter.setClickCallBack(new OrderListAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes listData directly, so the adapter must show listData in the same
                // order. An orderType of 1 opens OrderDetialActivity and any other value opens
                // OrderDetialActivity2, each given the orderId extra.
                OrderInfo orderInfo = listData.get(pos);
                Intent intent = new Intent();
                if (orderInfo.getOrderType() == 1) {
                    intent.setClass(mContext, OrderDetialActivity.class);
                    intent.putExtra("orderId", orderInfo.getOrderId());
                    startActivity(intent);
                } else {
                    intent.setClass(mContext, OrderDetialActivity2.class);
                    intent.putExtra("orderId", orderInfo.getOrderId());
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        //init popupViews
        timeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.i("position = " + position);
                timeAdapter.setCheckItem(position);
                // Item 0 puts the tab title back (for time, item 0 "今天" shows "交易时间"). Any other
                // item shows its own text.
                mDropDownMenu.setTabText(position == 0 ? headers[0] : times[position]);
                mDropDownMenu.closeMenu();
                // Position 3 is "自定义时间". seltime and the request wait for the dialog's confirm
                // button, which stores both times first; cancel keeps the earlier choice.
                if (position == 3) {
                    final DialogTimesAlert dialog = new DialogTimesAlert(mContext);
                    dialog.setTitle("自定义时间");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both values come from the dialog in "yyyy-MM-dd HH:mm" form.
                            // getParamTime later appends ":01" to parse them.
                            time1 = dialog.gettext1();
                            time2 = dialog.gettext2();
                            seltime = times[3];
                            getData(LISTVIEW_REFRUSH);
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    // Both fields start at the current minute, so confirming without edits gives a
                    // range that starts and ends at the same time.
                    dialog.setText1(TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm"));
                    dialog.setText2(TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm"));
                    dialog.show();
                } else {
                    // Stores the item text itself, which getParamTime matches to choose the range.
                    seltime = times[position];
                    getData(LISTVIEW_REFRUSH);
                }
            }
        });

        typeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type, pay and status menus all follow the same steps: check the item, update
                // the tab text, close the menu, store the text and refresh from the first page.
                typeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[1] : types[position]);
                mDropDownMenu.closeMenu();
                seltype = types[position];
                getData(LISTVIEW_REFRUSH);
            }
        });

        payView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[2] : pays[position]);
                mDropDownMenu.closeMenu();
                selpay = pays[position];
                getData(LISTVIEW_REFRUSH);
            }
        });

        stateView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stateAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[3] : states[position]);
                mDropDownMenu.closeMenu();
                selstate = states[position];
                getData(LISTVIEW_REFRUSH);
            }
        });

        TextView contentView = new TextView(mContext);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setText("内容显示区域");
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // Added in the same order as headers, so each tab is paired with its list by index.
        popupViews.add(timeView);
        popupViews.add(typeView);
        popupViews.add(payView);
        popupViews.add(stateView);

        //init dropdownview
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, mRecyclerView);
        // Selects the first tab and shows the initial time choice instead of the header title.
        mDropDownMenu.setCurrent_tab_position(0);
        mDropDownMenu.setTabText("今天");
    }

    @Override
    public void onDestroy() {
        // Closes an open drop-down before the fragment is destroyed.
        if (mDropDownMenu.isShowing()) {
            mDropDownMenu.closeMenu();
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        LogUtils.i("initData...");
        if (!NetworkUtils.isAvailable(mContext)) {//没网
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            mRecyclerView.refresh();
        }
    }

    /**
     * Sends one page request built from the current selections and the cursor. The result goes to
     * updateui, and failures go to loadFailed plus a retry overlay.
     */
    private void getData(final int type) {
        // Only refresh clears the cursor. Load-more keeps the id left by the previous reply, so
        // the server returns orders after that one.
        if (type == LISTVIEW_REFRUSH) {
            id = 0;
        }
        final String url = "https://api.shop-cashier.example/api/cashierV3/orderList";
        LogUtils.i(url);
        List<StoreInfo> storeInfos = Model.getInstance().getDBManager().getStoreInfoDao().getStoreInfos();
        List<UserInfo> userInfos = Model.getInstance().getDBManager().getUserInfoDao().getUserInfos();
        // A stored store row and a stored user row are both required. Otherwise a toast is shown
        // and no request is sent.
        if (null == storeInfos || storeInfos.size() <= 0) {
            ToastUtils.show(mContext, "门店信息不存在!");
        } else if (null == userInfos || userInfos.size() <= 0) {
            ToastUtils.show(mContext, "用户信息不存在!");
        } else {
            // The range arrives as Unix seconds and is multiplied by 1000 only for logging.
            List<Long> paramTime = getParamTime(seltime);
            long stime = paramTime.get(0);
            long etime = paramTime.get(1);
            LogUtils.i(TimeUtils.getTime(stime * 1000));//秒--》毫秒
            LogUtils.i(TimeUtils.getTime(etime * 1000));//秒--》毫秒
            String orderType = getParamOrderType(seltype);
            String payMethod = getParamPayMethod(selpay);
            String status = getParamStatus(selstate);
            Map<String, String> params = new HashMap<>();
            // The user and store values come from preferences, not from the database rows checked
            // above.
            params.put("userId", PreferencesUtils.getInt(mContext, "uid") + "");
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
            params.put("stime", stime + "");
            params.put("etime", etime + "");
            params.put("orderType", orderType);
            params.put("payMethod", payMethod);
            params.put("status", status);
            params.put("id", id + "");
            PubUtils.printParams(params);
            // The Authorization header comes from PubUtils. The callbacks below work with views
            // and resources directly.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(mContext, e.getMessage());
                            loadFailed(type);
                            // Lays a full-size dark message view over the activity's root view.
                            // Tapping it removes the view and calls initData, which checks the
                            // network again and restarts the refresh.
                            final ViewGroup view = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
                            final TextView textView = new TextView(mContext);
                            textView.setText(getResources().getString(R.string.post_err));
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            textView.setGravity(Gravity.CENTER);
                            textView.setBackgroundColor(getResources().getColor(R.color.common_black_80));
                            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            view.addView(textView);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.removeView(textView);
                                    initData();
                                }
                            });
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            updateui(response, type);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        }
    }

    /**
     * 根据当前下拉菜单的选择的状态项获取对应请求参数
     */
    private String getParamStatus(String statestr) {
        // Maps the status text to a code. The codes do not follow the menu order: 成功 is 1, 未确认 is
        // 0 and 失败 is 2. Any other text gives -1, the same as 不限.
        String rstr = "-1";
        if (statestr.equals("不限")) {
            rstr = "-1";
        } else if (statestr.equals("未确认")) {
            rstr = "0";
        } else if (statestr.equals("成功")) {
            rstr = "1";
        } else if (statestr.equals("失败")) {
            rstr = "2";
        }
        return rstr;
    }

    /**
     * 根据当前下拉菜单的选择的支付类型项获取对应请求参数
     */
    private String getParamPayMethod(String paystr) {
        // Maps the pay text to 0 to 3. Any unmatched text gives 0, the same as 不限.
        String rstr = "0";
        if (paystr.equals("不限")) {
            rstr = "0";
        } else if (paystr.equals("微信")) {
            rstr = "1";
        } else if (paystr.equals("支付宝")) {
            rstr = "2";
        } else if (paystr.equals("银联")) {
            rstr = "3";
        }
        return rstr;
    }

    /**
     * 根据当前下拉菜单的选择的订单类型获取对应请求参数
     */
    private String getParamOrderType(String typestr) {
        // Maps the type text to 0 to 2. Any unmatched text gives 0, the same as 不限.
        String rstr = "0";
        if (typestr.equals("不限")) {
            rstr = "0";
        } else if (typestr.equals("消费")) {
            rstr = "1";
        } else if (typestr.equals("退款")) {
            rstr = "2";
        }
        return rstr;
    }

    /**
     * 根据当前下拉菜单的选择的时间项获取对应请求参数
     */
    private List<Long> getParamTime(String timestr) {
        // Each branch parses a start and end string in "yyyy-MM-dd HH:mm:ss" form and turns the
        // milliseconds into seconds. Integer division drops the remainder: 1,700,000,000,999 ms
        // gives 1,700,000,000 s. The list holds start at index 0 and end at index 1.
        long stime, etime;
        if (timestr.equals("昨天")) {
            List<String> range = TimeFrameUtil.getYesterdayRange();
            String t1 = range.get(0);
            String t2 = range.get(1);
            Date d1 = TimeUtils.getDateFromStr(t1, "yyyy-MM-dd HH:mm:ss");
            Date d2 = TimeUtils.getDateFromStr(t2, "yyyy-MM-dd HH:mm:ss");
            stime = d1.getTime() / 1000;//毫秒--》秒
            etime = d2.getTime() / 1000;//毫秒--》秒
        } else if (timestr.equals("今天")) {
            List<String> range = TimeFrameUtil.getTodayRange();
            String t1 = range.get(0);
            String t2 = range.get(1);
            Date d1 = TimeUtils.getDateFromStr(t1, "yyyy-MM-dd HH:mm:ss");
            Date d2 = TimeUtils.getDateFromStr(t2, "yyyy-MM-dd HH:mm:ss");
            stime = d1.getTime() / 1000;//毫秒--》秒
            etime = d2.getTime() / 1000;//毫秒--》秒
        } else if (timestr.equals("本月")) {
            List<String> range = TimeFrameUtil.getCurrentMonthRange();
            String t1 = range.get(0);
            String t2 = range.get(1);
            Date d1 = TimeUtils.getDateFromStr(t1, "yyyy-MM-dd HH:mm:ss");
            Date d2 = TimeUtils.getDateFromStr(t2, "yyyy-MM-dd HH:mm:ss");
            stime = d1.getTime() / 1000;//毫秒--》秒
            etime = d2.getTime() / 1000;//毫秒--》秒
        } else if (timestr.equals("自定义时间")) {
            // The dialog values have minutes only. Appending ":01" lets them parse with the
            // seconds pattern, so a value ending "10:30" becomes "10:30:01".
            String t1 = time1 + ":01";
            String t2 = time2 + ":01";
            Date d1 = TimeUtils.getDateFromStr(t1, "yyyy-MM-dd HH:mm:ss");
            Date d2 = TimeUtils.getDateFromStr(t2, "yyyy-MM-dd HH:mm:ss");
            stime = d1.getTime() / 1000;//毫秒--》秒
            etime = d2.getTime() / 1000;//毫秒--》秒
        } else {
            // Any unmatched text falls back to the current month's range.
            List<String> range = TimeFrameUtil.getCurrentMonthRange();
            String t1 = range.get(0);
            String t2 = range.get(1);
            Date d1 = TimeUtils.getDateFromStr(t1, "yyyy-MM-dd HH:mm:ss");
            Date d2 = TimeUtils.getDateFromStr(t2, "yyyy-MM-dd HH:mm:ss");
            stime = d1.getTime() / 1000;//毫秒--》秒
            etime = d2.getTime() / 1000;//毫秒--》秒
        }
        List<Long> times = new ArrayList<>();
        times.add(stime);
        times.add(etime);
        return times;
    }

    /**
     * 服务器数据更新UI
     */
    private void updateui(String response, int type) {
        // Handles one reply for the given mode. It changes listData and the cursor only when the
        // code is 0 and "data" is present.
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when "code" is missing, so such a reply takes the success path.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            // 99999 sends the user back to login. Any other non-zero code shows the server's
            // message, ends the refresh or load-more and leaves the list as it was.
            if (code == 99999) {
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext, LoginActivity.class));
                App.getInstance().finishActivity();
            } else if (code != 0) {
                ToastUtils.show(mContext, msg);
                loadFailed(type);
            } else {
                // Without a "data" object the reply is treated as a failure, and the list and
                // cursor stay unchanged.
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (null == dataObj) {
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                    loadFailed(type);
                } else {
                    JSONObject totalObj = dataObj.optJSONObject("total");
                    //首次进入时更新头部数据
                    if (id == 0) {
                        count = totalObj.optInt("count");
                        sum = totalObj.optDouble("sum");
                    }
                    //获取全部交易
                    if (type == LISTVIEW_REFRUSH) {
                        // A refresh replaces the list. A load-more appends to it.
                        listData.clear();
                    }
                    JSONArray listObj = dataObj.optJSONArray("list");
                    for (int i = 0; i < listObj.length(); i++) {
                        JSONObject orderInfoObj = listObj.optJSONObject(i);
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setId(orderInfoObj.optInt("id"));
                        orderInfo.setOrderId(orderInfoObj.optString("orderId"));//订单号
                        orderInfo.setPlanAmount(orderInfoObj.optString("planAmount"));
                        orderInfo.setActualAmount(orderInfoObj.optString("actualAmount"));
                        orderInfo.setStatus(orderInfoObj.optInt("status"));
                        orderInfo.setPayMethod(orderInfoObj.optInt("payMethod"));
                        orderInfo.setCtime(orderInfoObj.optInt("ctime"));
                        orderInfo.setOrderType(orderInfoObj.optInt("orderType"));
                        listData.add(orderInfo);
                        // The last parsed order's id becomes the cursor. An empty page leaves the
                        // cursor unchanged.
                        if (i == listObj.length() - 1) {
                            //最后一个item
                            id = orderInfo.getId();
                        }
                    }
                    if (type == LISTVIEW_REFRUSH) {
                        if (null != mRecyclerView) {
                            mRecyclerView.refreshComplete();
                            // A refresh page with fewer than pageSize items is the last one. For
                            // example, 7 items turn on no-more, while exactly 10 leave load-more
                            // enabled.
                            if (listObj.length() < pageSize) {
                                mRecyclerView.setNoMore(true);
                            } else {
                                mRecyclerView.setNoMore(false);
                            }
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else if (type == LISTVIEW_LOADMORE) {
                        if (null != mRecyclerView) {
                            // On load-more, only a full page of 10 ends the spinner normally. Any
                            // shorter page, including an empty one, turns on no-more.
                            if (listObj.length() == pageSize) {
                                mRecyclerView.loadMoreComplete();
                            } else {
                                mRecyclerView.setNoMore(true);
                            }
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        } catch (JSONException e) {
            // A parse error shows a toast and ends the running indicator. Orders already added
            // from the page stay in listData.
            e.printStackTrace();
            ToastUtils.show(mContext, "查询异常,请稍后再试!");
            loadFailed(type);
        }
    }

    /**
     * Ends the pull-to-refresh or load-more that a failed request leaves running.
     */
    private void loadFailed(int type) {
        // Any mode other than refresh is treated as load-more.
        if (type == LISTVIEW_REFRUSH) {
            mRecyclerView.refreshComplete();
        } else {
            mRecyclerView.loadMoreComplete();
        }
    }

}
