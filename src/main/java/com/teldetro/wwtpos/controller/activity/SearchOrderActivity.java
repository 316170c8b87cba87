/*
 * Shows a list of orders that arrives in the launching Intent, inside a pull-to-refresh, load-more
 * list. onCreate reads the list under "orderlist". initView then builds the XRecyclerView and an
 * adapter over listData, initListener wires the back button, and initData runs a first refresh
 * once the network check passes. getData rebuilds listData from orderList. It compares the list's
 * size with pageSize to decide whether the footer reports no more data. Tapping a row opens the
 * order detail screen with that order's id. updateui parses a JSON order response into OrderInfo
 * rows and advances page.
 */
package com.teldetro.wwtpos.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.adapter.SearchOrderListAdapter;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_searchorder)
public class SearchOrderActivity extends BaseActivity {
    private Context mContext;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    /**
     * Built in initView over listData, so getData and updateui change listData in place and then
     * call notifyDataSetChanged on this adapter.
     */
    private SearchOrderListAdapter mRecyclerViewAdapter;
    private XRecyclerView mRecyclerView;

    /**
     * Starts at 0 and is incremented only by updateui after a response with a "data" object has
     * been parsed.
     */
    private int page = 0;
    /**
     * Threshold for a full page, for example 30 orders (< 50) marks the list as having no more
     * data.
     */
    private int pageSize = 50;

    /**
     * Type codes passed to getData and updateui: LISTVIEW_REFRUSH replaces the contents,
     * LISTVIEW_LOADMORE follows a scroll to the end.
     */
    private final int LISTVIEW_LOADMORE = 0;
    private final int LISTVIEW_REFRUSH = 1;

    /**
     * Rows shown by the adapter, and the list that onItemClick indexes by position.
     */
    private List<OrderInfo> listData = new ArrayList<>();
    /**
     * Source list for getData, filled once from the Intent extra in onCreate.
     */
    private List<OrderInfo> orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        App.getInstance().addActivity(this);
        // The cast is unchecked, so the "orderlist" extra must be a Serializable List of
        // OrderInfo.
        orderList = (List<OrderInfo>) getIntent().getExtras().getSerializable("orderlist");
        LogUtils.i(orderList.toString());
        // initView must run before initData, because getData calls notifyDataSetChanged on the
        // adapter that initView creates.
        initView();
        initListener();
        initData();
    }

    private void initView() {

        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //为listview设置布局
        mRecyclerView.setLayoutManager(layoutManager);
        //设置下拉刷新样式
        mRecyclerView.setRefreshProgressStyle(22);
        //设置加载更多样式
        mRecyclerView.setLoadingMoreProgressStyle(7);
        //更改下拉刷新时的箭头
        mRecyclerView.setArrowImageView(R.drawable.xlistview_arrow);
        //设置是否显示加载完毕时间
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        //设置正在加载更多的提示文本
        mRecyclerView.getDefaultFootView().setLoadingHint("正在加载中");
        //设置加载完毕的显示文本
        mRecyclerView.getDefaultFootView().setNoMoreHint("所有数据已经加载完成");
        //设置下拉刷新和上拉加载更多的监听
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the same orderList; no request is made here.
                getData(LISTVIEW_REFRUSH);
            }

            @Override
            public void onLoadMore() {
                //设置两秒钟的延时
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(LISTVIEW_LOADMORE);
                    }
                }, 2000);
            }
        });
        //创建适配器
        mRecyclerViewAdapter = new SearchOrderListAdapter(mContext, listData);
        //设置listview的Item点击监听
        mRecyclerViewAdapter.setClickCallBack(new SearchOrderListAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes listData, the same list the adapter draws, so the row and the opened
                // order match.
                OrderInfo orderInfo = listData.get(pos);
                Intent intent = new Intent(mContext, OrderDetialActivity.class);
                intent.putExtra("orderId", orderInfo.getOrderId());
                startActivity(intent);
                App.getInstance().finishActivity();
            }
        });
        //为listview添加适配器
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

    }

    private void initListener() {
        MyClickListener listener = new MyClickListener();
        iv_back.setOnClickListener(listener);
    }

    private void initData() {
        // With no network, the user gets a toast, LoginActivity is started and
        // App.finishAllActivity is called instead of loading the list.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            getData(LISTVIEW_REFRUSH);
        }
    }

    /**
     * 获取要显示的数据
     */
    private void getData(final int type) {
        // Clearing first and re-adding all of orderList means refresh and load-more both show
        // exactly the passed orders, never duplicates.
        listData.clear();
        listData.addAll(orderList);
        if (type == LISTVIEW_REFRUSH) {
            if (mRecyclerView != null) {
                mRecyclerView.refreshComplete();
                //数据不足一页时表示没有更多数据可加载
                if (orderList.size() < pageSize) {
                    mRecyclerView.setNoMore(true);
                } else
                    mRecyclerView.setNoMore(false);
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        } else if (type == LISTVIEW_LOADMORE) {
            if (mRecyclerView != null) {
                // Only a list of exactly 50 ends load-more normally; any other size, for example
                // 49 or 60, marks no more data.
                if (orderList.size() == pageSize) {
                    mRecyclerView.loadMoreComplete();
                } else
                    mRecyclerView.setNoMore(true);
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Expects a body like {code, msg, data:{list:[...]}}; a nonzero code only shows msg as a
     * toast.
     */
    private void updateui(String response, int type) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when "code" is absent, so such a response is treated as success.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            if (code != 0) {
                ToastUtils.show(mContext, msg);
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    ToastUtils.show(mContext, "查询异常,请稍后再试!");
                } else {
                    //当type == 1是下拉刷新，要清除集合中的所有数据重新加载
                    if (type == LISTVIEW_REFRUSH)
                        listData.clear();
                    // Each element becomes an OrderInfo; on load-more the rows are appended after
                    // the existing ones, and on refresh the list was cleared just above.
                    JSONArray listObj = dataObj.optJSONArray("list");
                    for (int i = 0; i < listObj.length(); i++) {
                        JSONObject orderInfoObj = listObj.optJSONObject(i);
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setOrderId(orderInfoObj.optString("orderId"));
                        orderInfo.setPlanAmount(orderInfoObj.optString("planAmount"));
                        orderInfo.setActualAmount(orderInfoObj.optString("actualAmount"));
                        orderInfo.setStatus(orderInfoObj.optInt("status"));
                        orderInfo.setPayMethod(orderInfoObj.optInt("payMethod"));
                        orderInfo.setCtime(orderInfoObj.optInt("ctime"));
                        orderInfo.setOrderType(orderInfoObj.optInt("orderType"));
                        listData.add(orderInfo);
                    }
                    if (type == LISTVIEW_REFRUSH) {
                        if (mRecyclerView != null) {
                            mRecyclerView.refreshComplete();
                            //如果数据还没加载完，就表明还可以加载更多（即下拉时listview最底下一行显示“正在加载...”）
                            if (listObj.length() < pageSize) {
                                mRecyclerView.setNoMore(true);
                            } else
                                mRecyclerView.setNoMore(false);
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else if (type == LISTVIEW_LOADMORE) {
                        if (mRecyclerView != null) {
                            // A load-more page of exactly 50 rows keeps loading enabled; a shorter
                            // page ends it.
                            if (listObj.length() == pageSize) {
                                mRecyclerView.loadMoreComplete();
                            } else
                                mRecyclerView.setNoMore(true);
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                    // Reached only after a "data" object was parsed, so an error code or missing
                    // data leaves page unchanged.
                    page++;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; listData and the list state are left as they were.
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks by view id; only the back button is handled, and it asks App to finish the
     * activity.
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
