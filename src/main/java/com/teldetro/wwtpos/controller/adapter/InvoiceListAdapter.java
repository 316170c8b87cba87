/*
 * RecyclerView adapter that turns a list of InvoiceInfo into invoice_listview_item rows. Each row
 * shows the buyer, invoice code and number, a type label, the amount, the creation time and a
 * colored status label. Row taps are reported by position to an ItemClickCallBack. The list is
 * held by reference in the public datas field, so callers change it in place and must notify the
 * adapter themselves.
 */
package com.teldetro.wwtpos.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.bean.InvoiceInfo;
import com.teldetro.wwtpos.utils.TimeUtils;

import java.util.List;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.ViewHolder> {
    public List<InvoiceInfo> datas = null;
    private Context context;
    private ItemClickCallBack clickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * The click callback is not a constructor argument; setClickCallBack has to be called before
     * rows can be tapped.
     */
    public InvoiceListAdapter(Context context, List<InvoiceInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invoice_listview_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        InvoiceInfo data = datas.get(position);
        viewHolder.tv_buyerName.setText(data.getBuyerName());
        viewHolder.tv_invoiceCode.setText(data.getInvoiceCode());
        viewHolder.tv_invoiceNo.setText(data.getInvoiceNo());

        String typeStr = "";
        // Type codes are compared as strings. Any code other than the three listed leaves the type
        // text empty.
        if (data.getType().equals("01")) {
            typeStr = "专票";
        } else if (data.getType().equals("10")) {
            typeStr = "电子票";
        } else if (data.getType().equals("04")) {
            typeStr = "普票";
        }
        viewHolder.tv_type.setText(typeStr);
        viewHolder.tv_amount.setText(data.getAmount());
        // ctime is multiplied by 1000 before formatting. The long literal keeps the product a
        // long, so 1500000000 becomes 1500000000000 instead of overflowing int.
        viewHolder.tv_ctime.setText(TimeUtils.getTime(data.getCtime() * 1000L));

        String statusStr = "";
        // Status 1, 2 and 3 each set a label and a text color. Any other value shows empty text.
        if (data.getStatus() == 1) {
            statusStr = "未开票";
            viewHolder.tv_status.setTextColor(Color.parseColor("#F48120"));
        } else if (data.getStatus() == 2) {
            statusStr = "已开票";
            viewHolder.tv_status.setTextColor(Color.parseColor("#26D1CB"));
        } else if (data.getStatus() == 3) {
            statusStr = "已冲红";
            viewHolder.tv_status.setTextColor(Color.parseColor("#F04430"));
        }
        viewHolder.tv_status.setText(statusStr);

        viewHolder.ll_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound, and it is passed
                // unchanged to the callback.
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
        // datas must not be null; the row count always follows the list's current size.
        return datas.size();
    }

    /**
     * Finds each row's views once, when the row is inflated, so binding only has to set values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_buyerName, tv_invoiceCode, tv_invoiceNo, tv_type, tv_amount, tv_ctime, tv_status;
        public LinearLayout ll_item_root;

        public ViewHolder(View view) {
            super(view);
            ll_item_root = view.findViewById(R.id.ll_item_root);
            tv_buyerName = view.findViewById(R.id.tv_buyerName);
            tv_invoiceCode = view.findViewById(R.id.tv_invoiceCode);
            tv_invoiceNo = view.findViewById(R.id.tv_invoiceNo);
            tv_type = view.findViewById(R.id.tv_type);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_ctime = view.findViewById(R.id.tv_ctime);
            tv_status = view.findViewById(R.id.tv_status);
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }

}
