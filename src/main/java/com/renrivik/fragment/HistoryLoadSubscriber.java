/*
 * Tracks one history catch-up started by MessageListFragment.requestHistory and writes its outcome
 * back into that fragment's fields. onNext posts a performance event, and onCompleted or onError
 * then runs commonComplete. commonComplete clears loadingHistory, sets historyLoadedOnce, hides
 * the progress bar and refreshes the empty-room view.
 */
package com.renrivik.fragment;

import android.view.View;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.model.RenriVikMessage;

import java.util.List;

import rx.Subscriber;

class HistoryLoadSubscriber extends Subscriber<List<RenriVikMessage>> {
    final MessageListFragment fragment;
    HistoryLoadSubscriber(MessageListFragment caller_) {
        fragment = caller_;
    }

    @Override
    public void onCompleted() {
        fragment.progressBar.setVisibility(View.INVISIBLE);
        // The list jumps to the newest item only on the first load or when the user is already
        // near the bottom, so a later reload does not pull away someone reading older messages.
        if (fragment.listView.isNearBottomOfList() || !fragment.historyLoadedOnce) {
            fragment.listView.scrollToPosition(fragment.adapter.getItemCount() - 1);
        }
        commonComplete();
    }

    @Override
    public void onError(Throwable e) {
        // A failure that logged the user out due to an invalid token gets no snackbar; any other
        // failure offers a retry that calls requestHistory again.
        if (!fragment.httpApi.logoutIfTokenInvalid(e, false)) {
            Sawyer.wtf(MessageListFragment.TAG, e, "Failed to load history");
            fragment.showError(fragment.getString(R.string.history_failed_to_load), v -> fragment.requestHistory());
        }
        commonComplete();
    }

    @Override
    public void onNext(List<RenriVikMessage> loadedMessages) {
        // Elapsed time is nanoseconds since requestHistory stamped historyLoadStartTime, sent with
        // the number of messages received.
        new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_HISTORY_LOAD, System.nanoTime() - fragment.historyLoadStartTime, loadedMessages.size()).post();
    }

    private void commonComplete() {
        fragment.loadingHistory = false;
        // Set on the error path too, so every later completion scrolls only when the list is near
        // the bottom.
        fragment.historyLoadedOnce = true;
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.INVISIBLE);
        }
        fragment.hideEmptyMessageViewIfMessagesPresent();
    }
}
