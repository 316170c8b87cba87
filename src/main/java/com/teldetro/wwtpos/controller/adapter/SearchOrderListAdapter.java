/*
 * RecyclerView adapter for search results that binds OrderInfo entries into
 * activity_searchorder_listview_item rows. It uses the same mappings as the order list adapter:
 * pay method to label and icon, status to label, and order type to badge and amount prefix, plus
 * the formatted time and planned amount. Taps report the bound position to an ItemClickCallBack.
 * The caller keeps ownership of the datas list, changes it in place and notifies the adapter.
 */
package com.teldetro.wwtpos.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.utils.TimeUtils;

import java.util.List;

public class SearchOrderListAdapter extends RecyclerView.Adapter<SearchOrderListAdapter.ViewHolder> {
    public List<OrderInfo> datas = null;
    private Context context;
    private ItemClickCallBack clickCallBack;

    /**
     * Must be called before any row is tapped, because the click handler calls the callback
     * without checking it.
     */
    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public SearchOrderListAdapter(Context context, List<OrderInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated against the parent for layout params but not attached; RecyclerView
        // does that itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_searchorder_listview_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        OrderInfo data = datas.get(position);

        int payMethod = data.getPayMethod();
        String payMethodStr = "";
        // Pay methods 1, 2 and 3 set both a label and an icon. Any other value gives an empty
        // label and leaves the icon untouched.
        if (payMethod == 1) {
            payMethodStr = "微信";
            viewHolder.iv_paytype.setImageResource(R.drawable.pay_weixin);
        } else if (payMethod == 2) {
            payMethodStr = "支付宝";
            viewHolder.iv_paytype.setImageResource(R.drawable.pay_zfb);
        } else if (payMethod == 3) {
            payMethodStr = "银联";
            viewHolder.iv_paytype.setImageResource(R.drawable.pay_card);
        }
        viewHolder.tv_payMethod.setText(payMethodStr);

        int state = data.getStatus();
        String stateStr = "";
        // Status 0, 1 and 2 select a label; any other value shows empty text.
        if (state == 0) {
            stateStr = "未确认";
        } else if (state == 1) {
            stateStr = "成功";
        } else if (state == 2) {
            stateStr = "失败";
        }
        viewHolder.tv_state.setText(stateStr);

        String orderTypeStr;
        // Type 1 uses the first badge and prefix. Any other type, whatever its value, falls into
        // the second style.
        if (data.getOrderType() == 1) {
            orderTypeStr = "消费";
            viewHolder.tv_orderType.setBackground(context.getResources().getDrawable(R.drawable.rectangle_ordertype_1));
            // The amount is appended straight after the fixed prefix with no separator.
            viewHolder.tv_actualAmount.setText("实收金额" + data.getActualAmount());
        } else {
            orderTypeStr = "退款";
            viewHolder.tv_orderType.setBackground(context.getResources().getDrawable(R.drawable.rectangle_ordertype_2));
            viewHolder.tv_actualAmount.setText("实退金额" + data.getActualAmount());
        }
        viewHolder.tv_orderType.setText(orderTypeStr);

        // Multiplying by 1000L makes the product a long, so 1600000000 becomes 1600000000000
        // before TimeUtils formats it.
        viewHolder.tv_time.setText( TimeUtils.getTime(data.getCtime()*1000L));
        viewHolder.tv_planAmount.setText("订单金额" + data.getPlanAmount());

        viewHolder.rl_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured when the row was bound.
                clickCallBack.onItemClick(position);
            }
        });
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {

        // 父类中的设置部分刷新方法
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list on each call, so the list must not be null.
        return datas.size();
    }

    /**
     * Holds the views found once per inflated row, so that binding only assigns values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_payMethod, tv_time, tv_orderType, tv_state, tv_planAmount, tv_actualAmount;
        private ImageView iv_paytype;
        public RelativeLayout rl_item_root;

        public ViewHolder(View view) {
            super(view);
            rl_item_root = view.findViewById(R.id.rl_item_root);
            iv_paytype = view.findViewById(R.id.iv_paytype);
            tv_payMethod = view.findViewById(R.id.tv_payMethod);
            tv_time = view.findViewById(R.id.tv_time);
            tv_orderType = view.findViewById(R.id.tv_orderType);
            tv_state = view.findViewById(R.id.tv_state);
            tv_planAmount = view.findViewById(R.id.tv_planAmount);
            tv_actualAmount = view.findViewById(R.id.tv_actualAmount);
        }
    }

    /**
     * Receives the bound position of a tapped search-result row.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position);
    }

}
