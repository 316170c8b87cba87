/*
 * Searches invoices by code and number, filtered by invoice type, and shows the results in a paged
 * list with pull-to-refresh. Once the activity exists it loads the store's bill types into the
 * type spinner and selects the first one by default. The search icon sends a refresh request that
 * resets the paging cursor. Scrolling to the end sends a load-more request after a delay, using
 * the id of the last loaded row as the cursor. Each response is parsed into listData, which the
 * list adapter displays, and tapping a row opens the detail screen for that record.
 */
package com.teldetro.wwtpos.controller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.activity.InvoiceDetialActivity;
import com.teldetro.wwtpos.controller.activity.LoginActivity;
import com.teldetro.wwtpos.controller.adapter.InvoiceListAdapter;
import com.teldetro.wwtpos.model.bean.InvoiceInfo;
import com.teldetro.wwtpos.model.bean.InvoiceTypeInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogProgressBar;
import com.teldetro.wwtpos.widget.NiceSpinner;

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

@SuppressLint("ValidFragment")
public class InvoiceList_CodeFragment extends Fragment{
    //region 注解
    @ViewInject(R.id.et_invoicedm)
    private EditText et_invoicedm;
    @ViewInject(R.id.et_invoicehm)
    private EditText et_invoicehm;

    @ViewInject(R.id.iv_deldm)
    private ImageView iv_deldm;
    @ViewInject(R.id.iv_delhm)
    private ImageView iv_delhm;

    @ViewInject(R.id.iv_search)
    private ImageView iv_search;

    @ViewInject(R.id.sp_invoicetype)
    private NiceSpinner sp_invoicetype;
    //endregion

    //region 全局变量
    private String invoiceType = "";

    /**
     * Set from getActivity() in onCreateView, and every request, toast and intent below uses it,
     * so it is null until the view has been created.
     */
    private Context mContext;


    //endregion
    List<InvoiceTypeInfo> invoiceTypeList = new ArrayList<>();

    /**
     * The title argument is ignored, and each call returns a new fragment with no arguments
     * attached.
     */
    public static InvoiceList_CodeFragment getInstance(String title) {
        return new InvoiceList_CodeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.invoicelist_codefragment, null);
        // Injection must run before initView and initListener, because both use the @ViewInject
        // fields, which are null until this call fills them.
        x.view().inject(this, v);
        mContext = getActivity();
        initView(v);
        initListener();
        return v;
    }

    private XRecyclerView mRecyclerView;
    private InvoiceListAdapter mRecyclerViewAdapter;
    /**
     * Expected page length: a refresh that returns fewer rows, or a load-more that returns any
     * other count, marks the list as having no more data.
     */
    private int pageSize = 10;
    /**
     * Paging cursor sent as the id parameter: reset to 0 on every refresh and set to the id of the
     * last row in each successful response.
     */
    private int id = 0;

    private final int LISTVIEW_LOADMORE = 0;
    private final int LISTVIEW_REFRUSH = 1;
    /**
     * Passed to InvoiceListAdapter at construction; rows are cleared or appended here and the
     * adapter is then told through notifyDataSetChanged.
     */
    private List<InvoiceInfo> listData = new ArrayList<>();

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerview);

        // 设置 RecyclerView 的显示方向 数据展示以线性展示,相当于ListView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        //设置RecyclerView 布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // 设置下拉刷新和加载更多的样式
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.xlistview_arrow);

        //设置刷新时显示的文字
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.getDefaultFootView().setLoadingHint("正在加载中");
        mRecyclerView.getDefaultFootView().setNoMoreHint("所有数据已经加载完成");

        //添加监听
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getData(LISTVIEW_REFRUSH);
            }

            @Override
            public void onLoadMore() {
                // Load-more waits 2000 ms before requesting the next page; the Handler is bound to
                // the looper of the thread that calls onLoadMore.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getData(LISTVIEW_LOADMORE);
                    }
                }, 2000);

            }
        });

        mRecyclerViewAdapter = new InvoiceListAdapter(mContext, listData);
        mRecyclerViewAdapter.setClickCallBack(new InvoiceListAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                InvoiceInfo invoiceInfo = listData.get(pos);

                Intent intent = new Intent(mContext, InvoiceDetialActivity.class);
                Bundle bundle = new Bundle();
                // The whole record goes to the detail screen as a Serializable extra under the key
                // invoiceinfo.
                bundle.putSerializable("invoiceinfo", invoiceInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

    }

    private void initListener() {
        sp_invoicetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes invoiceTypeList, the same list handed to the spinner
                // through attachDataSource, so the two must keep the same order.
                invoiceType = invoiceTypeList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // TradeTextWatcher does not store its second argument, so passing null here has no effect.
        et_invoicedm.addTextChangedListener(new TradeTextWatcher(et_invoicedm, null));
        et_invoicehm.addTextChangedListener(new TradeTextWatcher(et_invoicehm, null));

        // One listener serves both clear icons and the search icon, choosing what to do by the id
        // of the clicked view.
        MyOnclickListener listener = new MyOnclickListener();
        iv_deldm.setOnClickListener(listener);
        iv_delhm.setOnClickListener(listener);

        iv_search.setOnClickListener(listener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bill types load only after the activity is created; until the response arrives,
        // invoiceType stays empty and is sent as an empty string.
        getBillType();
    }
    private void getBillType() {
        // With no network the user is sent to the login screen and all activities are finished,
        // instead of only showing the error.
        if(!NetworkUtils.isAvailable(mContext)){
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            startActivity(new Intent(mContext,LoginActivity.class));
            App.getInstance().finishAllActivity();
        }else{
            String url = "https://api.pos-service.example/api/cashierV3/getBillType";
            LogUtils.i(url);
            Map<String, String> params = new HashMap<>();
            params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));

            PubUtils.printParams(params);

            OkHttpUtils.post()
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

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        }
    }

    private void updateui(String response) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject  = new JSONObject(response);
            // optInt returns 0 when code is missing, so a response without a code field takes the
            // success branch.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            // This code ends the session: the message is shown, the login screen opens and the
            // current activity is finished.
            if(code == 99999){
                ToastUtils.show(mContext, msg);
                startActivity(new Intent(mContext,LoginActivity.class));
                App.getInstance().finishActivity();
            }
            else if (code != 0) {
                ToastUtils.show(mContext, msg);
            }else {
                JSONArray dataArr = jsonObject.optJSONArray("data");
                invoiceTypeList.clear();

                // Only types 01, 04 and 10 are kept, each with a fixed label, and other types are
                // dropped. For example, data [{type:04},{type:99},{type:10}] yields two entries,
                // 04 and then 10. A type that appears twice adds two entries.
                for(int i = 0;i<dataArr.length();i++){
                    JSONObject typeObj = dataArr.optJSONObject(i);
                    if(typeObj.optString("type").equals("01")){
                        invoiceTypeList.add(new InvoiceTypeInfo("01","专票"));
                    }
                    if(typeObj.optString("type").equals("04")){
                        invoiceTypeList.add(new InvoiceTypeInfo("04","普票"));
                    }
                    if(typeObj.optString("type").equals("10")){
                        invoiceTypeList.add(new InvoiceTypeInfo("10","电子票"));
                    }

                }

                sp_invoicetype.attachDataSource(invoiceTypeList);

                // The first kept type becomes the default filter; if none are kept, invoiceType
                // keeps whatever value it had before.
                if(invoiceTypeList.size()>0){
                    invoiceType = invoiceTypeList.get(0).getId();
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getData(final int type) {
        if(type == LISTVIEW_REFRUSH){
            // A refresh restarts from cursor 0, so the server returns the first page again.
            id = 0;
        }
        String url = "https://api.pos-service.example/api/cashierV3/getInvoiceList";
        LogUtils.i(url);
        Map<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("storeNo", PreferencesUtils.getString(mContext, "storeNo"));
        params.put("userId", PreferencesUtils.getInt(mContext, "uid") + "");
        params.put("invoiceType", invoiceType);
        // The field text is sent untrimmed, although the search check trims it before deciding
        // whether a field is filled.
        params.put("invoiceCode", et_invoicedm.getText().toString());
        params.put("invoiceNo", et_invoicehm.getText().toString());

        PubUtils.printParams(params);
        // The dialog is dismissed in onAfter, which OkHttpUtils calls after either onError or
        // onResponse, so every path closes it.
        DialogProgressBar.getInstance(mContext).show();
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(mContext, e.getMessage());
                        // Ends the refresh or load-more indicator so the list does not stay in its
                        // loading state after a failed request.
                        loadComplete(type);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        invoiceListUI(response, type);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogProgressBar.getInstance(mContext).dismiss();
                    }
                });
    }
    private void invoiceListUI(String response, final int type) {
        LogUtils.i(response);
        try {
            JSONObject jsonObject  = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            LogUtils.i("code = " + code);
            // Any non-zero code, 99999 included, only shows the message here; unlike updateui,
            // this path never redirects to login.
            if (code != 0) {
                ToastUtils.show(mContext, msg);
                loadComplete(type);
            }else{
                // A refresh replaces the list, while a load-more appends to the rows already
                // shown.
                if (type == LISTVIEW_REFRUSH) {
                    listData.clear();
                }
                JSONArray listObj = jsonObject.optJSONArray("data");
                for (int i=0; i<listObj.length();i++) {
                    JSONObject invoiceInfoObj = listObj.optJSONObject(i);
                    InvoiceInfo invoiceInfo = new InvoiceInfo();
                    invoiceInfo.setId(invoiceInfoObj.optInt("id"));
                    invoiceInfo.setBuyerName(invoiceInfoObj.optString("buyerName"));
                    invoiceInfo.setInvoiceCode(invoiceInfoObj.optString("invoiceCode"));
                    invoiceInfo.setInvoiceNo(invoiceInfoObj.optString("invoiceNo"));
                    invoiceInfo.setType(invoiceInfoObj.optString("type"));
                    invoiceInfo.setAmount(invoiceInfoObj.optString("amount"));
                    invoiceInfo.setCtime(invoiceInfoObj.optLong("ctime"));
                    invoiceInfo.setInvoiceType(invoiceInfoObj.optInt("invoiceType"));
                    invoiceInfo.setStatus(invoiceInfoObj.optInt("status"));

                    listData.add(invoiceInfo);

                    // The last row's id becomes the cursor. If a page ends with id 49, the next
                    // load-more sends id=49. An empty page leaves the cursor unchanged.
                    if(i == listObj.length()-1){
                        id = invoiceInfo.getId();
                    }
                }

                if (type == LISTVIEW_REFRUSH) {
                    if (mRecyclerView != null) {
                        mRecyclerView.refreshComplete();

                        //每次刷新成功之后 重置状态
                        if (listObj.length() < pageSize) {
                            mRecyclerView.setNoMore(true);
                        }else{
                            mRecyclerView.setNoMore(false);
                        }
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                } else if (type == LISTVIEW_LOADMORE) {
                    if (mRecyclerView != null) {
                        // Exactly 10 rows finishes the load normally; any other count, 0 included,
                        // sets no-more so loading stops.
                        if (listObj.length() == pageSize) {
                            //刷新数据成功
                            mRecyclerView.loadMoreComplete();
                        } else {
                            //通知没有更多数据
                            mRecyclerView.setNoMore(true);
                        }
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            // A response that is not valid JSON still ends the indicator, like a network error
            // does.
            loadComplete(type);
        }
    }

    /**
     * 请求失败时结束下拉刷新或加载更多
     */
    private void loadComplete(int type) {
        // Any type other than LISTVIEW_REFRUSH is treated as load-more.
        if (type == LISTVIEW_REFRUSH) {
            mRecyclerView.refreshComplete();
        } else {
            mRecyclerView.loadMoreComplete();
        }
    }
    /**
     * List adapter over invoice types that shows each type's name. getItemId returns the position
     * itself, and getView inflates a new row on every call without reusing convertView.
     */
    public class MyAdapter extends BaseAdapter{
        private Context mContext;
        private List<InvoiceTypeInfo> mList;

        public MyAdapter(Context pContext,List<InvoiceTypeInfo> pList) {
            mContext = pContext;
            mList = pList;
        }

        /*
         * 项目列表的数目
         */
        @Override
        public int getCount() {
            return mList.size();
        }

        /*
         * 获取项目
         */
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        /*
         * 获取项目ID
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * 实现getView方法，定义项目的View外观
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // 载入xml文件
            View view = LayoutInflater.from(mContext).inflate(R.layout.invoicelist_code_invoicetype_item, null);

            // 在取得的view中对各个元件进行初始化
            if (view != null)
            {
                TextView tv_text = view.findViewById(R.id.tv_text);
                tv_text.setText(mList.get(position).getName());
            }
            return view;
        }
    }
    class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_deldm:
                    // Clearing the text also fires the field's TradeTextWatcher, which hides this
                    // icon too; the explicit GONE gives the same result.
                    et_invoicedm.setText("");
                    iv_deldm.setVisibility(View.GONE);
                    break;
                case R.id.iv_delhm:
                    et_invoicehm.setText("");
                    iv_delhm.setVisibility(View.GONE);
                    break;

                case R.id.iv_search:
                    // The same no-network handling as getBillType: show the error, open login and
                    // finish all activities.
                    if(!NetworkUtils.isAvailable(mContext)){
                        ToastUtils.show(mContext, getResources().getString(R.string.neterr));
                        startActivity(new Intent(mContext,LoginActivity.class));
                        App.getInstance().finishAllActivity();
                    }else{
                        // Search needs at least one non-blank field, and a code or a number alone
                        // is enough; whitespace-only input counts as empty.
                        if ((et_invoicedm.getText().toString().trim().length() <= 0) &&  (et_invoicehm.getText().toString().trim().length() <= 0)) {
                            ToastUtils.show(mContext, "请输入代码或者号码查询！");
                            return;
                        }else{
                            // Every search is a refresh, so it resets the cursor and replaces the
                            // current results.
                            getData(LISTVIEW_REFRUSH);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
    public class TradeTextWatcher implements TextWatcher {
        /**
         * Only the watched field is kept; the TextView passed to the constructor is dropped.
         */
        private EditText mEditText;

        public TradeTextWatcher(EditText edit, TextView text) {
            mEditText = edit;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            LogUtils.i("afterTextChanged...arg0 = " + arg0);

            // Moves the cursor to the end after every change, so an edit made in the middle of the
            // text still leaves the cursor at the end. setSelection does not change the text, so
            // this does not re-trigger the watcher.
            mEditText.setSelection(mEditText.getText().length());

            String value = mEditText.getText().toString();
            LogUtils.i("mEditText.getText().toString() = " + value);

            // The watcher picks which clear icon to toggle from its own field's id, so one class
            // serves both inputs, and the icon shows only while the field has text.
            if (mEditText.getId() == R.id.et_invoicedm) {
                if (value.length() > 0) {
                    iv_deldm.setVisibility(View.VISIBLE);
                } else {
                    iv_deldm.setVisibility(View.GONE);
                }
            }

            if (mEditText.getId() == R.id.et_invoicehm) {
                if (value.length() > 0) {
                    iv_delhm.setVisibility(View.VISIBLE);
                } else {
                    iv_delhm.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            LogUtils.i("beforeTextChanged...arg0 = " + arg0);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            LogUtils.i("onTextChanged...s = " + s);
        }


    }
}
