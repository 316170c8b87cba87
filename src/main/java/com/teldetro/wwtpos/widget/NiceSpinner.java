/*
 * A TextView that works as a drop-down. attachDataSource stores the list and shows the first
 * item's name. A tap opens a new modal ListPopupWindow anchored to the view, filled by the inner
 * adapter from the same mItems. Choosing a row updates mSelectedIndex and the text, closes the
 * popup and passes the row on to the listener. The spinner and its adapter share mItems, so
 * whatever list was attached last is what the next popup lists.
 */
package com.teldetro.wwtpos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.bean.InvoiceTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down chooser: shows the name of the chosen item and, when tapped, a popup list of all the
 * items attached by attachDataSource. Choosing a row shows its name and calls the
 * OnItemSelectedListener with that row's position.
 */
public class NiceSpinner extends TextView {

    /**
     * Starts empty, so a tap before attachDataSource opens nothing.
     */
    private List<InvoiceTypeInfo> mItems = new ArrayList<>();
    /**
     * Index of the row now shown, used to preselect it when the popup opens again.
     */
    private int mSelectedIndex = 0;
    /**
     * Kept in a field so the row click handler can dismiss it; each tap replaces it with a new
     * popup.
     */
    private ListPopupWindow mPopup;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the view is always clickable, vertically centred and shows
     * the system down arrow at its right end.
     */
    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items a tap does nothing, so an empty popup never appears.
                if (mItems.size() > 0) {
                    showPopup();
                }
            }
        });
    }

    /**
     * Replaces the items. The first one is shown as chosen; the listener is not called for it.
     */
    public void attachDataSource(List<InvoiceTypeInfo> list) {
        // The caller's list is kept by reference, so later changes to it show in the next popup; a
        // null list throws at the size check below.
        mItems = list;
        // Reset so a reopened popup never preselects an index left over from a longer old list.
        mSelectedIndex = 0;
        if (mItems.size() > 0) {
            setText(mItems.get(0).getName());
        } else {
            setText("");
        }
    }

    /**
     * Called only from the popup's row click, never from attachDataSource.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    private void showPopup() {
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        // Modal, so a tap outside closes the popup instead of reaching the views beneath it.
        mPopup.setModal(true);
        mPopup.setAdapter(new ItemAdapter());
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index and text are set before the listener runs, so the listener already sees
                // the new choice; picking row 2 also makes the next popup open on row 2.
                mSelectedIndex = position;
                setText(mItems.get(position).getName());
                mPopup.dismiss();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        mPopup.show();
        // Called after show because ListPopupWindow applies a selection only while it is showing.
        mPopup.setSelection(mSelectedIndex);
    }

    /**
     * Reads mItems live, so its rows always match the spinner's current list.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public InvoiceTypeInfo getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id the listener receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new one gets 12dp padding in pixels (density 2.0
            // gives 24px) and fixed text and background colours.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                tv.setPadding(padding, padding, padding, padding);
                tv.setTextColor(getResources().getColor(R.color.common_black_80));
                tv.setBackgroundColor(getResources().getColor(R.color.white));
            }
            tv.setText(mItems.get(position).getName());
            return tv;
        }
    }
}
