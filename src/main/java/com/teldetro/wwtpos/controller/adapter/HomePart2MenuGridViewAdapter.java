package com.teldetro.wwtpos.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.adapter.common.ViewHolder;
import com.teldetro.wwtpos.model.bean.HomePart2MenuInfo;

import java.util.List;

/**
 * Grid adapter for one page of the home menu. It shows the items of page index, pageSize per
 * page; positions are relative to the page, so item i of page p is lists.get(p * pageSize + i).
 */
public class HomePart2MenuGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomePart2MenuInfo> lists;
    private int mIndex;
    private int mPageSize;

    public HomePart2MenuGridViewAdapter(Context context, List<HomePart2MenuInfo> lists, int index, int pageSize) {
        this.mContext = context;
        this.lists = lists;
        this.mIndex = index;
        this.mPageSize = pageSize;
    }

    /**
     * A full page holds pageSize items; the last page holds what is left.
     */
    @Override
    public int getCount() {
        return lists.size() > (mIndex + 1) * mPageSize ? mPageSize : (lists.size() - mIndex * mPageSize);
    }

    @Override
    public HomePart2MenuInfo getItem(int position) {
        return lists.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.homepart2menu_grid_item, position);

        HomePart2MenuInfo info = getItem(position);
        holder.setText(R.id.tv_homepart2menu_name, info.getName());
        ImageView iv_icon = holder.getView(R.id.iv_homepart2menu_icon);
        iv_icon.setImageResource(info.getIcon());

        return holder.getConvertView();
    }
}
