/*
 * Runs three kinds of asynchronous work through RxJava: fetching the read state, comparing it with
 * the current user's auto-join list, and fetching the latest messages for chats that need
 * tracking. Each kind keeps its own Subscription, and starting a new request of a kind cancels the
 * one still running. Work is subscribed on ioScheduler and observed on mainThreadScheduler, and
 * every result or failure is reported through the single Listener. reset cancels all three kinds
 * of work.
 */
package com.renrivik.services.readstate;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.model.unreadtracking.MessageValue;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fetches the read state from the server, with or without the unread counts, and squares it with
 * the auto-join list: chats tracked but no longer joined are dropped, chats joined but not tracked
 * start being tracked from their latest message. Results reach the listener on the main thread.
 */
public class FetchManager {

    private static final String TAG = "FetchManager";

    private final HttpApi api;
    private final AutoJoinRepository autoJoinRepository;
    private final MessageHistoryUtility messageHistoryUtility;
    private final RenriVikApplication app;

    /**
     * Callbacks call the listener without a null check, so it must be set before any request can
     * deliver.
     */
    private Listener listener;

    /**
     * Package-visible, one per kind of work; the fetch and resolve subscriptions are non-null only
     * while their request is running.
     */
    Subscription fetchSubscription, resolveSubscription, trackSubscription;
    /**
     * Not final, so both schedulers can be replaced before any request starts, for example with
     * one that runs immediately.
     */
    Scheduler ioScheduler = Schedulers.io();
    Scheduler mainThreadScheduler = AndroidSchedulers.mainThread();

    public FetchManager(HttpApi api, AutoJoinRepository autoJoinRepository,
            MessageHistoryUtility messageHistoryUtility, RenriVikApplication app) {
        this.api = api;
        this.autoJoinRepository = autoJoinRepository;
        this.messageHistoryUtility = messageHistoryUtility;
        this.app = app;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void fetchReadState() {
        // Both public fetches share fetch(); the flag says whether the response carries expanded
        // counts and reaches the listener as countsSynchronized.
        fetch(api.readStateService().getReadState(), false);
    }

    public void fetchReadStateWithCounts() {
        fetch(api.readStateService().getReadStateWithExpandedCounts(), true);
    }

    private void fetch(Observable<ReadStateItems> request, final boolean withCounts) {
        // Cancelling the previous fetch means only the latest request's result or error reaches
        // the listener.
        unsubscribe(fetchSubscription);
        fetchSubscription = request
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<ReadStateItems>() {
                    @Override public void call(ReadStateItems items) {
                        // Cleared before the listener runs, so a fetch the listener starts from
                        // inside this callback keeps its new subscription and is not wiped out
                        // afterwards.
                        fetchSubscription = null;
                        listener.onUpdatedReadState(items, withCounts);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Sawyer.e(TAG, throwable, "Read state fetch failed");
                        // A failure is logged and reported, and the subscription is cleared just
                        // as on success.
                        fetchSubscription = null;
                        listener.onFailedFetch();
                    }
                });
    }

    public void resolveAutoJoinInconsistencies(final Map<String, MessageValue> readState) {
        unsubscribe(resolveSubscription);
        // The keys are copied into a new set now, so later changes to the caller's map do not
        // affect the comparison made when the list arrives.
        final Set<String> trackedJids = new HashSet<>(readState.keySet());
        resolveSubscription = autoJoinRepository
                .getAll(JIDUtils.getJidUserId(app.getCurrentUserBareJid()))
                .first()
                .map(new Func1<List<AutoJoinData>, Set<String>>() {
                    @Override public Set<String> call(List<AutoJoinData> autoJoinDatas) {
                        Set<String> jids = new HashSet<>();
                        for (AutoJoinData data : autoJoinDatas) {
                            // Every auto-join jid is passed through JIDUtils.bare before it is
                            // compared with the tracked keys.
                            jids.add(JIDUtils.bare(data.getJid()));
                        }
                        return jids;
                    }
                })
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<Set<String>>() {
                    @Override public void call(Set<String> autoJoinJids) {
                        resolveSubscription = null;
                        // Example: tracked {a, b} and auto-join {b, c} give notJoined [a], sent to
                        // addRemoveOperations, and notTracked [c], passed to startTracking.
                        List<String> notJoined = new ArrayList<>(trackedJids);
                        notJoined.removeAll(autoJoinJids);
                        // Each listener call is skipped when its list is empty, so a consistent
                        // state triggers no callbacks.
                        if (!notJoined.isEmpty()) {
                            listener.addRemoveOperations(notJoined);
                        }
                        List<String> notTracked = new ArrayList<>(autoJoinJids);
                        notTracked.removeAll(trackedJids);
                        if (!notTracked.isEmpty()) {
                            startTracking(notTracked);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        resolveSubscription = null;
                        // A failure is only logged; the listener hears nothing, and the read state
                        // stays as it was.
                        Sawyer.e(TAG, throwable, "Could not read the auto-join list");
                    }
                });
    }

    private void startTracking(Collection<String> jids) {
        // A new tracking request cancels one still running, so only the latest set of jids reaches
        // the listener.
        unsubscribe(trackSubscription);
        trackSubscription = messageHistoryUtility.getLatestMessageValues(jids)
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<Map<String, MessageValue>>() {
                    @Override public void call(Map<String, MessageValue> latestMessages) {
                        // The map comes from messageHistoryUtility and holds the latest message
                        // values for the jids that are not yet tracked.
                        listener.startTracking(latestMessages);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Sawyer.e(TAG, throwable, "Could not fetch the latest messages to track");
                    }
                });
    }

    /**
     * Cancels and forgets all three kinds of work; the listener and schedulers stay as they are
     * for later calls.
     */
    public void reset() {
        unsubscribe(fetchSubscription);
        unsubscribe(resolveSubscription);
        unsubscribe(trackSubscription);
        fetchSubscription = null;
        resolveSubscription = null;
        trackSubscription = null;
    }

    /**
     * Null-safe, so callers can pass a subscription field whether or not a request is running.
     */
    private static void unsubscribe(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Every callback arrives on mainThreadScheduler, because each chain observes on it before
     * subscribing.
     */
    public interface Listener {
        /**
         * countsSynchronized is true only for results of fetchReadStateWithCounts.
         */
        void onUpdatedReadState(ReadStateItems items, boolean countsSynchronized);

        void onFailedFetch();

        /**
         * Receives the jids that are tracked in the read state but missing from the auto-join
         * list.
         */
        void addRemoveOperations(Collection<String> jids);

        void startTracking(Map<String, MessageValue> trackedJids);
    }
}
