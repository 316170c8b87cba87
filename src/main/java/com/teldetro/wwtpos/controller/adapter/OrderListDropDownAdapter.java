/*
 * Backs the order filter drop-down. The host gives it the list of choice strings and calls
 * setCheckItem when one is picked; getView then styles each row by comparing its position with the
 * stored one.
 */
package com.teldetro.wwtpos.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.adapter.common.ViewHolder;

import java.util.List;

/**
 * 订单筛选下拉菜单适配器. Each row shows one choice; the row set by setCheckItem is drawn in the
 * title colour with a check mark, the others plainly. No row is checked until setCheckItem is
 * called.
 */
public class OrderListDropDownAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * -1 matches no row position, so every row is drawn plainly at first.
     */
    private int checkItemPosition = -1;

    public OrderListDropDownAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        // Redrawing all rows clears the mark from the previously checked row as well as setting it
        // on the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.orderlist_dropdown_item, position);
        TextView tv_text = holder.getView(R.id.tv_dropdown_text);
        ImageView iv_check = holder.getView(R.id.iv_dropdown_check);
        tv_text.setText(list.get(position));
        // Both branches set colour and visibility because ViewHolder reuses rows; a reused row
        // that was checked would otherwise keep its mark.
        if (position == checkItemPosition) {
            tv_text.setTextColor(context.getResources().getColor(R.color.title_bg));
            iv_check.setVisibility(View.VISIBLE);
        } else {
            tv_text.setTextColor(context.getResources().getColor(R.color.common_black_80));
            iv_check.setVisibility(View.GONE);
        }
        return holder.getConvertView();
    }
}
