/*
 * Triggers an eager load when a RecyclerView is scrolled near its top. Each scroll event refreshes
 * the first visible position from the interactor. It then fires onPerformEagerAction if that
 * position is below the threshold, the interactor allows it and the end of the list hasn't been
 * reached.
 */
package com.renrivik.util;

import android.support.v7.widget.RecyclerView;

public class TopEagerLoadingListener extends RecyclerView.OnScrollListener {
    private Interactor interactor;

    private int firstVisibleItemPosition;
    private final int loadingThreshold;

    public TopEagerLoadingListener(Interactor interactor, int loadingThreshold) {
        this.interactor = interactor;
        this.loadingThreshold = loadingThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        firstVisibleItemPosition = interactor.getFirstVisibleItemPosition();

        if (shouldKickoffEagerAction(dx, dy)) {
            interactor.onPerformEagerAction();
        }
    }

    /**
     * Zero deltas are excluded because RecyclerView also reports onScrolled(0, 0) after layout
     * changes. With a threshold of 5, position 3 on a real scroll fires, while position 5 doesn't.
     */
    private boolean shouldKickoffEagerAction(int dx, int dy) {
        return topHasBeenReached()
                && interactor.shouldPerformEagerAction()
                && !interactor.isEndOfList()
                && (dx != 0 || dy != 0);
    }

    private boolean topHasBeenReached() {
        return firstVisibleItemPosition < loadingThreshold;
    }


    public interface Interactor {
        int getFirstVisibleItemPosition();

        boolean shouldPerformEagerAction();

        boolean isEndOfList();

        void onPerformEagerAction();
    }
}
