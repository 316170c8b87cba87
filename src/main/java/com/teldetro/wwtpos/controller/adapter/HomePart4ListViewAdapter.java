/*
 * List adapter that fills a homepart4listview_item row for each HomePart4DataInfo with its title,
 * description and a Glide-loaded icon. Taps on the row root are passed to the ListItemClickHelp
 * given to the constructor, together with the parent list and the row position.
 */
package com.teldetro.wwtpos.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.adapter.common.CommonAdapter;
import com.teldetro.wwtpos.controller.adapter.common.ViewHolder;
import com.teldetro.wwtpos.model.bean.HomePart4DataInfo;

import java.util.List;

public class HomePart4ListViewAdapter extends CommonAdapter<HomePart4DataInfo> {
    private ListItemClickHelp callback;
    public HomePart4ListViewAdapter(Context context, List<HomePart4DataInfo> datas, ListItemClickHelp callback) {
        super(context, datas);
        this.callback=callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int  itemPosition = position;
        ViewHolder holder = ViewHolder.get(mContext, convertView,
                parent, R.layout.homepart4listview_item, itemPosition);

        HomePart4DataInfo data = mDatas.get(position);
        holder.setText(R.id.tv_home_part4_name, data.getTitle());
        holder.setText(R.id.tv_home_part4_desc,data.getDesc());
        String imgurl = data.getIcon();
        // Glide shows icon_stub while the image loads and icon_error if the load fails.
        Glide.with(mContext).load(imgurl).placeholder(R.drawable.icon_stub).error(R.drawable.icon_error).into((ImageView) holder.getView(R.id.iv_home_part4_img));

        //添加点击事件
        final int which = holder.getView(R.id.rl_home_part4_item_root).getId();
        holder.getView(R.id.rl_home_part4_item_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(v, parent, itemPosition, which);
            }
        });

        return holder.getConvertView();
    }

    public interface  ListItemClickHelp {
        void onClick(View view, View parent, int position, int viewId);
    }

}
