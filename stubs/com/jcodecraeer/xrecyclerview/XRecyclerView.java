// Stand-in for com.jcodecraeer:xrecyclerview (com.jcodecraeer.xrecyclerview.XRecyclerView): a
// RecyclerView with a pull-to-refresh header row and a load-more footer row around the adapter's
// rows (it wraps the adapter to add them). refresh() or pulling the top down past the header's
// height runs onRefresh; coming to rest with the last row shown runs onLoadMore, unless a
// refresh or load is running or setNoMore(true) was called.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final RefreshHeaderView header;
    private final LoadMoreFooterView footer;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private boolean loadingMore;
    private boolean noMore;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new RefreshHeaderView(context);
        footer = new LoadMoreFooterView(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** The style of the refresh spinner; this stand-in always shows the platform's spinner. */
    public void setRefreshProgressStyle(int style) {
    }

    /** The style of the load-more spinner; this stand-in always shows the platform's spinner. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        header.setArrowImageResource(resId);
    }

    public RefreshHeaderView getDefaultRefreshHeaderView() {
        return header;
    }

    public LoadMoreFooterView getDefaultFootView() {
        return footer;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.release();
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** Shows the header as refreshing and runs the listener's onRefresh. */
    public void refresh() {
        if (loadingListener == null) {
            return;
        }
        header.setState(RefreshHeaderView.STATE_REFRESHING);
        scrollToPosition(0);
        loadingListener.onRefresh();
    }

    public void refreshComplete() {
        // Unlike the library, whose refreshComplete also calls setNoMore(false), this stub leaves
        // noMore as it was, so after a refresh paging stays ended until setNoMore(false) is
        // called.
        header.refreshComplete();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.setState(LoadMoreFooterView.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        footer.setState(noMore ? LoadMoreFooterView.STATE_NO_MORE : LoadMoreFooterView.STATE_COMPLETE);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null
                || loadingMore || noMore
                || header.getState() == RefreshHeaderView.STATE_REFRESHING) {
            return;
        }
        int rows = wrapAdapter.inner.getItemCount();
        LayoutManager layoutManager = getLayoutManager();
        // Unlike the library, which also finds the last shown row under a
        // StaggeredGridLayoutManager, this stub never runs onLoadMore under a layout manager that
        // is not a LinearLayoutManager.
        if (rows == 0 || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // Adapter positions: 0 the header, 1..rows the rows, rows + 1 the footer.
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible >= rows) {
            loadingMore = true;
            footer.setState(LoadMoreFooterView.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (loadingListener != null && isAtTop()
                        && header.getState() != RefreshHeaderView.STATE_REFRESHING
                        && (deltaY > 0 || header.getVisibleHeight() > 0)) {
                    header.setVisibleHeight(header.getVisibleHeight() + (int) (deltaY / 2));
                    header.setState(header.getVisibleHeight() >= header.getRefreshHeight()
                            ? RefreshHeaderView.STATE_RELEASE_TO_REFRESH : RefreshHeaderView.STATE_NORMAL);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (header.getState() == RefreshHeaderView.STATE_RELEASE_TO_REFRESH) {
                    refresh();
                } else if (header.getState() != RefreshHeaderView.STATE_REFRESHING) {
                    header.setVisibleHeight(0);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean isAtTop() {
        return header.getParent() != null && header.getTop() >= getPaddingTop();
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The caller's adapter with the header before and the footer after its rows. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? header : footer;
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedViewHolder(view);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onBindViewHolder(holder, position - 1, payloads);
            }
        }
    }
}
