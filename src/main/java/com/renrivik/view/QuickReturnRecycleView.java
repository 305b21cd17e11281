package com.renrivik.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.renrivik.hipstor.adapter.CursorRecyclerViewAdapter;

/**
 * RecyclerView that hides its returning view (the chat toolbars) while the user scrolls down the
 * list and brings it back as soon as they scroll up, shows an empty view while it has no items, and
 * stays at the bottom when new rows arrive while the user is reading the newest ones.
 */
public class QuickReturnRecycleView extends RecyclerView
        implements CursorRecyclerViewAdapter.CursorChangedListener<CursorRecyclerViewAdapter.RecyclerViewCursor> {

    /**
     * How many rows above the last one still count as "at the bottom".
     */
    private static final int NEAR_BOTTOM_THRESHOLD = 2;

    private QuickReturnToolbars returningView;
    private View emptyView;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public QuickReturnRecycleView(Context context) {
        super(context);
        init();
    }

    public QuickReturnRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickReturnRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (returningView == null) {
                    return;
                }
                if (dy > 0) {
                    returningView.animateHidden();
                } else if (dy < 0) {
                    returningView.animateVisible();
                }
            }
        });
    }

    public void setReturningView(QuickReturnToolbars returningView) {
        this.returningView = returningView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    /**
     * True when the last row, or one of the few above it, is on screen, or the list is empty.
     */
    public boolean isNearBottomOfList() {
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) {
            return true;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        return lastVisible == NO_POSITION || lastVisible >= adapter.getItemCount() - 1 - NEAR_BOTTOM_THRESHOLD;
    }

    /**
     * Keeps the newest row in view when rows arrive while the user is at the bottom.
     */
    @Override
    public void onCursorChanged(CursorRecyclerViewAdapter.RecyclerViewCursor newCursor,
                                CursorRecyclerViewAdapter.RecyclerViewCursor oldCursor) {
        if (isNearBottomOfList()) {
            post(new Runnable() {
                @Override
                public void run() {
                    Adapter adapter = getAdapter();
                    if (adapter != null && adapter.getItemCount() > 0) {
                        scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            });
        }
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
