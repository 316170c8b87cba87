// Stand-in for com.gongwen:marqueen's item click listener
// (com.gongwen.marqueen.util.OnItemClickListener): told which marquee item was clicked, with its
// view, its data and its position.
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V mView, E mData, int mPosition);
}
