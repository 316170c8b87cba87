/*
 * Builds the home screen: three payment buttons, a paged grid of four permission-gated menu
 * entries, a notice marquee, a list of server-supplied menu items and today's sales figures.
 * initView inflates and injects the views, then wires the pager, the dots and the list adapter.
 * initData checks the network and calls getData, which posts userId and storeNo to the home
 * endpoint and passes the reply to updateui. updateui refills the shared state that the click
 * handlers read at click time: the permission map menus, part4List, datas and noticeInfos. Because
 * menus starts empty and only updateui adds to it, every grid entry is refused until a successful
 * response grants its id.
 */
package com.teldetro.wwtpos.controller.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.activity.CollectionCardActivity;
import com.teldetro.wwtpos.controller.activity.CollectionCashActivity;
import com.teldetro.wwtpos.controller.activity.CollectionScanfActivity;
import com.teldetro.wwtpos.controller.activity.GoWorkTimeActivity;
import com.teldetro.wwtpos.controller.activity.InvoiceListActivity;
import com.teldetro.wwtpos.controller.activity.LoginActivity;
import com.teldetro.wwtpos.controller.activity.MainActivity;
import com.teldetro.wwtpos.controller.activity.QrcodeBackMoneyActivity;
import com.teldetro.wwtpos.controller.activity.WebViewActivity;
import com.teldetro.wwtpos.controller.adapter.HomePart2MenuGridViewAdapter;
import com.teldetro.wwtpos.controller.adapter.HomePart2MenuViewPagerAdapter;
import com.teldetro.wwtpos.controller.adapter.HomePart4ListViewAdapter;
import com.teldetro.wwtpos.controller.fragment.base.BaseFragment;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.bean.HomePart2MenuInfo;
import com.teldetro.wwtpos.model.bean.HomePart4DataInfo;
import com.teldetro.wwtpos.model.bean.NoticeInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.NoScrollListView;
import com.teldetro.wwtpos.view.WeakHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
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
 * 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * 扫码收款
     */
    @ViewInject(R.id.ll_home_scanf)
    private LinearLayout ll_home_scanf;
    @ViewInject(R.id.ib_home_scanf)
    private ImageButton ib_home_scanf;
    /**
     * 刷卡收款
     */
    @ViewInject(R.id.ll_home_card)
    private LinearLayout ll_home_card;
    @ViewInject(R.id.ib_home_card)
    private ImageButton ib_home_card;
    /**
     * 现金收款
     */
    @ViewInject(R.id.ll_home_cash)
    private LinearLayout ll_home_cash;
    @ViewInject(R.id.ib_home_cash)
    private ImageButton ib_home_cash;
    /**
     * 营业额度
     */
    @ViewInject(R.id.tv_totalAmount)
    private TextView tv_totalAmount;
    /**
     * 收银笔数
     */
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    /**
     * 客单价
     */
    @ViewInject(R.id.tv_orderPrice)
    private TextView tv_orderPrice;


    /**
     * Marquee titles, kept index-aligned with noticeInfos.
     */
    private List<String> datas = new ArrayList<>();
    private List<NoticeInfo> noticeInfos = new ArrayList<>();
    private WeakHandler mHandler = new WeakHandler();
    private SimpleMF<String> marqueeFactory;
    private LinearLayout ll_marqueeView;
    private SimpleMarqueeView<String> marqueeView;

    /**
     * Grid entries built in titles order; the grid click handler indexes this list with the
     * computed position.
     */
    private List<HomePart2MenuInfo> subjectList;
    private LinearLayout ll_dot;
    /**
     * Index of the selected pager page, starting at 0; used both to move the dot highlight and to
     * offset grid click positions.
     */
    private int currentIndex;
    /**
     * 权限信息 100001 交接班 100002 订单 100003 扫码 100004 发票
     */
    private Map<Integer, Boolean> menus = new HashMap<Integer, Boolean>();
    /**
     * Parallel to icons by index, so icons must have at least as many entries or the loop in
     * initView throws; the click handler matches these exact strings, so renaming a title breaks
     * its action.
     */
    private String[] titles = {"交接班", "订单", "发票", "扫码查单"};
    private int[] icons = {R.drawable.home_menu1_selector, R.drawable.home_menu2_selector, R.drawable.home_menu3_selector, R.drawable.home_menu4_selector};
    private NoScrollListView noscrolllistview;
    /**
     * Grid items per page; with the four titles this gives one page and hides the dots.
     */
    private final int pageSize = 4;

    private List<HomePart4DataInfo> part4List = new ArrayList<>();

    private HomePart4ListViewAdapter part4Adapter;

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.fragment_home, null);
        x.view().inject(this, view);
        initView(view);
        initListener();
        return view;
    }

    /**
     * Builds the grid pages and their dots and attaches the server-menu list adapter; it does not
     * load data.
     */
    private void initView(View view) {
        ll_marqueeView = view.findViewById(R.id.ll_marqueeView);
        marqueeView = view.findViewById(R.id.marqueeView);

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        ll_dot = view.findViewById(R.id.ll_dot);

        subjectList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            subjectList.add(new HomePart2MenuInfo(titles[i], icons[i]));
        }
        // Exactly four entries still count as a single page, so the dots are hidden.
        if (subjectList.size() <= pageSize) {
            ll_dot.setVisibility(View.GONE);
        }
//        等分  数据个数  可以是小数  要向上取整
        int pageCount = (int) Math.ceil(subjectList.size() * 1.0 / pageSize);

        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            // Each page gets the full subjectList together with its page index i and pageSize.
            GridView gridView = (GridView) View.inflate(mContext, R.layout.homepart2menu_grid_view, null);
            gridView.setAdapter(new HomePart2MenuGridViewAdapter(mContext, subjectList, i, pageSize));
            viewList.add(gridView);

            // The listener is created per page but computes its position from currentIndex rather
            // than i, which relies on the clicked page being the selected one.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: pageSize 4, currentIndex 1 and position 2 give pos 6; with the
                    // current four titles, currentIndex stays 0 and pos equals position.
                    int pos = position + currentIndex * pageSize;
                    String text = subjectList.get(pos).getName();
                    LogUtils.i("pos = " + pos + ", text = " + text);
                    // Dispatch is by title text; each branch shows a toast and stops if its
                    // permission id is missing from menus.
                    if (text.equals("交接班")) {
                        if (!menus.containsKey(100001)) {
                            ToastUtils.show(mContext,"sorry，当前账号没有权限！");
                            return;
                        }
                        startActivity(new Intent(mContext, GoWorkTimeActivity.class));
                    }
                    if (text.equals("订单")) {
                        if (!menus.containsKey(100002)) {
                            ToastUtils.show(mContext,"sorry，当前账号没有权限！");
                            return;
                        }
                        ((MainActivity) mContext).setTabSelection(0);
                    }

                    if (text.equals("发票")) {
                        if (!menus.containsKey(100004)) {
                            ToastUtils.show(mContext,"sorry，当前账号没有权限！");
                            return;
                        }
                        startActivity(new Intent(mContext, InvoiceListActivity.class));
                    }

                    // Uses else instead of return, with the same effect as the other branches.
                    if (text.equals("扫码查单")) {
                        if (!menus.containsKey(100003)) {
                            ToastUtils.show(mContext,"sorry，当前账号没有权限！");
                        } else {
                            startActivity(new Intent(mContext,QrcodeBackMoneyActivity.class));
                        }
                    }
                }
            });
        }
//        附加到viewPager上
        viewPager.setAdapter(new HomePart2MenuViewPagerAdapter(viewList));
//      根据gridView的页数添加几个小圆点
        for (int i = 0; i < pageCount; i++) {
            // One dot per page is added even when the dot row is hidden, so getChildAt(0) below
            // always exists while there is at least one page.
            ll_dot.addView(View.inflate(mContext, R.layout.homepart2menu_view_dot, null));
        }
//        默认小圆点高亮
        ll_dot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.homepart2menu_dot_selected);
        // onPageSelected dims the dot at the old currentIndex, highlights the new one and only
        // then stores the new index.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
//                改变小圆点
//               让前一个暗掉
                ll_dot.getChildAt(currentIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.homepart2menu_dot_normal);
//                让当前一个高亮
                ll_dot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.homepart2menu_dot_selected);
                // This must come after both background changes, or the first call would dim the
                // new dot instead of the old one.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        noscrolllistview = view.findViewById(R.id.noscrolllistview);

        // part4List is handed to the adapter and refilled in place by updateui, which then calls
        // notifyDataSetChanged; the click reads the entry at click time.
        part4Adapter = new HomePart4ListViewAdapter(mContext, part4List, new HomePart4ListViewAdapter.ListItemClickHelp() {
            @Override
            public void onClick(View item, View widget, int position, int which) {
                String vurl = part4List.get(position).getVurl();
                // optString in updateui yields "" for a missing vurl, so such items do nothing
                // when tapped.
                if (vurl == null || vurl.equals("")) {
                    return;
                }
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("vurl", vurl);
                startActivity(intent);
            }
        });
        noscrolllistview.setAdapter(part4Adapter);
    }

    /**
     * Only the three LinearLayouts get this listener.
     */
    private void initListener() {
        MyClickListener listener = new MyClickListener();
        ll_home_scanf.setOnClickListener(listener);
        ll_home_card.setOnClickListener(listener);
        ll_home_cash.setOnClickListener(listener);
    }


    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Picks the screen to open from the clicked layout's id.
            switch (v.getId()) {
                //扫码收款
                case R.id.ll_home_scanf:
                    startActivity(new Intent(mContext,CollectionScanfActivity.class));
                    break;
                //刷卡收款
                case R.id.ll_home_card:
                    // A device type of -1 blocks card payment; the method returns before any
                    // activity starts.
                    if (PrintManage.getInstance().getCurrPostype() == -1) {
                        ToastUtils.show(mContext, "当前设备不支持刷卡功能！");
                        return;
                    }
                    startActivity(new Intent(mContext, CollectionCardActivity.class));
                    break;
                //现金收款
                case R.id.ll_home_cash:
                    startActivity(new Intent(mContext,CollectionCashActivity.class));
                    break;

            }
        }
    }



    /**
     * With no network, shows a toast, opens login and finishes all activities; otherwise it loads
     * the home data.
     */
    @Override
    public void initData() {
        super.initData();
        LogUtils.i("initData...");
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext, LoginActivity.class));
            App.getInstance().finishAllActivity();
        } else {
            getData();
        }
    }

    /**
     * Called on each response that has notices, so a new factory is built each time over the same
     * datas list.
     */
    private void initMarqueeView() {
        marqueeFactory = new SimpleMF(mContext);
        marqueeFactory.setData(datas);
        marqueeView.setOnItemClickListener(onSimpleItemClickListener);
        marqueeView.setMarqueeFactory(marqueeFactory);
        marqueeView.startFlipping();
    }

    private OnItemClickListener<TextView, String> onSimpleItemClickListener = new OnItemClickListener<TextView, String>() {
        @Override
        public void onItemClickListener(final TextView mView, final String mData, final int mPosition) {
            LogUtils.i(String.format("mPosition:%s,mData:%s,mView:%s,.", mPosition, mData, mView));
            // The marquee position indexes noticeInfos. This works because updateui fills datas and
            // noticeInfos together, in the same order.
            String vurl = noticeInfos.get(mPosition).getVurl();
            // An empty or null vurl ignores the tap.
            if (vurl == null || vurl.equals("")) {
                return;
            }
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("vurl",vurl);
            startActivity(intent);
        }
    };

    //请求出来的数据：营业额、收银笔数、客单价、公告列表
    private void getData() {
        // Checks the network again, because this method is reached only through initData and
        // returns quietly with a toast when offline.
        LogUtils.i("commonQuery...");
        //网络判断
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            return;
        }
        String url = "https://api.shop-platform.example/api/cashierV3/home";

        LogUtils.i(url);
        Map<String, String> params = new HashMap<String, String>();
        // The int stored under "uid" is sent as its decimal string.
        params.put("userId", "" + PreferencesUtils.getInt(mContext, "uid"));
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
        PubUtils.printParams(params);
        // Asynchronous request; onError shows the exception message, and onResponse sends the body
        // to updateui.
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
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        updateui(response);
                    }
                });
    }

    //刷新UI
    private void updateui(String response) {
        LogUtils.i(response);
        try {
            // A body that is not JSON throws here and ends in the catch toast.
            JSONObject jsonObject = new JSONObject(response);
            // A missing code reads as 0 and is treated as success.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (code != 0) {
                // Code 99999 forces a fresh login: toast, open login, finish all activities.
                if (code == 99999) {//重新登录
                    ToastUtils.show(mContext,msg);
                    startActivity(new Intent(mContext, LoginActivity.class));
                    App.getInstance().finishAllActivity();
                } else {
                    ToastUtils.show(mContext,msg);
                }
                return;
            }
            JSONObject dataObj = jsonObject.optJSONObject("data");
            // A missing data object stops the update before any state is cleared, so the previous
            // menus and lists stay in place.
            if (dataObj == null) {
                ToastUtils.show(mContext, "交易异常,请稍后再试!");
                return;
            }
            // Permissions are wiped in memory and in preferences before being reapplied, so an id
            // the server drops is revoked in both places.
            menus.clear();
            PreferencesUtils.putBoolean(mContext, 100001 +"", false);
            PreferencesUtils.putBoolean(mContext, 100002 + "", false);
            PreferencesUtils.putBoolean(mContext, 100003 + "", false);
            PreferencesUtils.putBoolean(mContext, 100004 + "", false);

            part4List.clear();
            // A missing menu array leaves both the permissions and the list empty.
            JSONArray menuArr = dataObj.optJSONArray("menu");
            if (menuArr != null) {
                for (int i = 0; i < menuArr.length(); i++) {
                    JSONObject menuObj = menuArr.optJSONObject(i);
                    //权限1  菜单2
                    int type = menuObj.optInt("type");
                    // Type 2 becomes a list item and type 1 grants a permission id; any other type
                    // is ignored.
                    if (type == 2) {
                        HomePart4DataInfo homePart4DataInfo = new HomePart4DataInfo();
                        homePart4DataInfo.setTitle(menuObj.optString("title"));
                        homePart4DataInfo.setDesc(menuObj.optString("description"));
                        homePart4DataInfo.setIcon(menuObj.optString("iconUrl"));
                        homePart4DataInfo.setVurl(menuObj.optString("vurl"));
                        part4List.add(homePart4DataInfo);
                    } else if (type == 1) {
                        // Any id is stored, not only the four reset above; it is kept in menus and
                        // also as a preference keyed by its decimal string.
                        int id = menuObj.optInt("id");
                        menus.put(id, true);
                        PreferencesUtils.putBoolean(mContext, id + "", true);
                    }
                }
            }
            // Refreshes the list even when menu was absent, so it shows as empty.
            part4Adapter.notifyDataSetChanged();

            // datas and noticeInfos are cleared and filled together, keeping them index-aligned
            // for the marquee click.
            JSONArray noticeArr = dataObj.optJSONArray("notice");
            datas.clear();
            noticeInfos.clear();
            if (noticeArr != null) {
                for (int i = 0; i < noticeArr.length(); i++) {
                    // getJSONObject throws on a non-object entry. The catch below then ends the
                    // update after the menus and list have already been refreshed, with a toast.
                    JSONObject noticeObj = noticeArr.getJSONObject(i);
                    NoticeInfo noticeInfo = new NoticeInfo();
                    noticeInfo.setTitle(noticeObj.optString("title"));
                    noticeInfo.setVurl(noticeObj.optString("vurl"));
                    datas.add(noticeObj.optString("title"));
                    noticeInfos.add(noticeInfo);
                }
            }
            // With no notices the marquee row is hidden and the marquee is not restarted.
            if (datas.size() <= 0) {
                ll_marqueeView.setVisibility(View.GONE);
            } else {
                ll_marqueeView.setVisibility(View.VISIBLE);
                initMarqueeView();
            }
            JSONObject todayCountObj = dataObj.optJSONObject("todayCount");
            // The count is shown as the raw string, or "" if it is missing.
            String num = todayCountObj.optString("num");
            double totalAmount = todayCountObj.optDouble("totalAmount", 0);
            double orderPrice = todayCountObj.optDouble("orderPrice", 0);
            // Shows two decimals. For example, "12.5" becomes 12.50 and "3" becomes 3.00; an
            // empty, null or missing figure shows 0.00.
            DecimalFormat df = new DecimalFormat("0.00");
            tv_totalAmount.setText(df.format(totalAmount));
            tv_num.setText(num);
            tv_orderPrice.setText(df.format(orderPrice));
        } catch (JSONException e) {
            // The JSON error is printed and the user sees a generic retry toast.
            e.printStackTrace();
            ToastUtils.show(mContext, "交易异常,请稍后再试!");
        }
    }

}
