/*
 * Shows the shared items of one chat host as a scrolling list with newest rows first. The items
 * are fetched page by page from the XMPP server, using an IQ request that the subclass builds in
 * createIq. A fetch can start from setChatHost, a connection event, the list becoming visible,
 * scrolling to the loading row, or a signal that new items are pending. Every path goes through
 * doFetchItems, which lets one fetch run at a time. getItems sends the request on an IO thread,
 * adds each item's user from the local user repository, and hands the list back on the main thread
 * to updateFromIq, which adds the rows and widens the oldest and newest dates that bound later
 * requests.
 */
package com.renrivik.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.extensions.SharedItemsIQ;
import com.renrivik.model.ChatHost;
import com.renrivik.model.SharedChatItem;
import com.renrivik.model.User;
import com.renrivik.util.IntentUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.time.DateUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class SharedChatItemList extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SharedChatItemList";

    private static final int FETCH_LIMIT = 50;
    /**
     * Negates SharedChatItem's own compareTo, so a sort with it puts items in the reverse of their
     * natural order; it is used only after a fetch of newer items.
     */
    private static final Comparator<SharedChatItem> REVERSE_DATE_ORDER = new Comparator<SharedChatItem>() {
        @Override public int compare(SharedChatItem lhs, SharedChatItem rhs) {
            return -lhs.compareTo(rhs);
        }
    };

    private final RenriVikApplication app;
    private final RenriVikXmppService api;
    private final ChatItemsAdapter itemsAdapter;

    private ChatHost chatHost;
    /**
     * Date of the oldest loaded item, or 0 when none is loaded; it is the before bound when
     * scrolling loads older history.
     */
    private long oldestEntryDate;
    /**
     * Date of the newest loaded item; 0 means nothing is loaded yet, which fetchInitialItems and
     * onVisibilityChanged use to pick an initial fetch, and otherwise it is the after bound for
     * fetchNewItems.
     */
    private long newestEntryDate;
    /**
     * Cleared by setNewestEntryDate whenever a fetch brings an item newer than newestEntryDate.
     */
    protected boolean newItemsPending;
    private boolean fetchInProgress;
    private ProgressBar listViewProgressBar;

    /**
     * Holds the running fetch subscriptions so onDetachedFromWindow can cancel them.
     */
    private CompositeSubscription subscriptions;


    public SharedChatItemList(Context context, AttributeSet attrs) {
        super(context, attrs);

        app = (RenriVikApplication) context.getApplicationContext();
        api = app.api;
        itemsAdapter = new ChatItemsAdapter(context, R.layout.shared_chat_item_row);
        setAdapter(itemsAdapter);
        setOnScrollListener(this);
        setOnItemClickListener(this);
        setDividerHeight(0);
        subscriptions = new CompositeSubscription();
    }

    public ChatHost getChatHost() { return this.chatHost; }
    /**
     * The fetch below runs only while newestEntryDate is still 0, so setting a host does not
     * reload a list that already has items.
     */
    public void setChatHost(final ChatHost chatHost) {
        this.chatHost = chatHost;
        fetchInitialItems();
    }

    /**
     * Arrives through the event bus after registration in onAttachedToWindow; the initial fetch it
     * retries does nothing once items are loaded.
     */
    public void onEvent(XMPPConnectionEstablishedEvent evt) {
        fetchInitialItems();
    }

    public void onEvent(DisconnectedEvent e) {
        // this disconnect won't be followed by a reconnect, so stop listening for events.
        if (!e.getType().usesReconnect()) {
            Event.eventBus.unregister(this);
        }
    }

    /**
     * Only a change from false to true, while the list or its empty view is visible, schedules a
     * fetch of newer items 3000 ms later; repeated true calls schedule nothing more. When the list
     * is hidden, the flag is only stored, and onVisibilityChanged fetches later.
     */
    protected void setNewItemsPending(boolean newItemsPending) {
        if (!this.newItemsPending && newItemsPending && (getVisibility() == VISIBLE || getEmptyView()
                .getVisibility() == VISIBLE)) {
            // new items are left in this view. delay a few seconds then auto-fetch them
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchNewItems();
                }
            }, 3000);
        }
        
        // Stored after the check above, because that check needs the old value.
        this.newItemsPending = newItemsPending;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Reacts only to becoming visible: a list that has items fetches newer ones if some were
        // signalled, and a list with no items gets its first page.
        if (visibility == VISIBLE) {
            if (newItemsPending && newestEntryDate != 0) {
                // new items are pending. fetch them.
                fetchNewItems();
            } else if (newestEntryDate == 0) {
                // no items fetched. do that now.
                fetchInitialItems();
            }
        }
    }

    protected void fetchNewItems() {
        fetchItemsAfter(newestEntryDate);
    }

    private void fetchInitialItems() {
        // A newestEntryDate of 0 means no items are loaded yet, also after a fetch that failed.
        // This stops a repeat initial fetch after reconnects once items are in.
        if (chatHost != null && newestEntryDate == 0 && api.isConnected()) {
            // one day ahead of now
            fetchItemsBefore(System.currentTimeMillis() + 86400000L);
        }
    }

    /**
     * Passes 0 for before; getItemsFromServer leaves out any bound equal to 0, so the request
     * carries only the after date.
     */
    private void fetchItemsAfter(long date) {
        doFetchItems(0L, date);
    }

    /**
     * Passes 0 for after, so the request carries only the before date.
     */
    private void fetchItemsBefore(long date) {
        doFetchItems(date, 0L);
    }

    private void doFetchItems(final long before, final long after) {
        // Only one fetch runs at a time. Calls made while one is running are dropped, not queued,
        // and the flag is cleared in loadingFinished or when the view is detached.
        if (fetchInProgress || !api.isConnected()) {
            return;
        }

        fetchInProgress = true;

        showProgressBar(true);
        getItems(before, after);
    }

    private void getItems(final long before, final long after) {
        // getItemsFromServer blocks while waiting for the reply, so subscribeOn moves it and the
        // user lookup onto an IO thread; observeOn brings the result back to the main thread,
        // where the adapter is changed.
        Subscription subscription = getItemsFromServer(before, after)
                .flatMap(new Func1<SharedItemsIQ<? extends SharedChatItem>, Observable<List<? extends SharedChatItem>>>() {
                    @Override
                    public Observable<List<? extends SharedChatItem>> call(SharedItemsIQ<? extends SharedChatItem> sharedItemsIQ) {
                        return populateUsersFromDb(sharedItemsIQ);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<? extends SharedChatItem>>() {
                    @Override
                    public void call(List<? extends SharedChatItem> items) {
                        onResultsObtained(items);
                        // before is nonzero for initial and older-history fetches, so those count
                        // as adding history; a fetch of newer items passes before as 0 and is
                        // re-sorted instead.
                        updateFromIq(items, before != 0);
                    }
                }, new LogErrorAction("SharedChatItemList", "Failed to load list!") {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        loadingFinished();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Runs after onNext on success, and alone when the server result was null
                        // and no list was emitted.
                        loadingFinished();
                    }
                });

        subscriptions.add(subscription);
    }

    private void loadingFinished() {
        showProgressBar(false);
        fetchInProgress = false;
        // While mayHaveMoreEntries is true, a count of 1 is only the loading row, so the list
        // holds no items after the fetch and the loading row is dropped.
        if (itemsAdapter.mayHaveMoreEntries && itemsAdapter.getCount() == 1) {
            // none fetched
            itemsAdapter.setNoMoreHistory();
        }
    }

    private Observable<List<? extends SharedChatItem>> populateUsersFromDb(final SharedItemsIQ<? extends SharedChatItem> sharedItemsIQ) {
        // A null IQ, which nextResult gives when no reply comes in time, becomes an Observable
        // that emits nothing, so the subscriber sees only completion.
        if (sharedItemsIQ == null) {
            return Observable.from(new ArrayList());
        }

        return Observable.from(sharedItemsIQ.getItems())
                .map(new Func1<SharedChatItem, Integer>() {
                    @Override
                    public Integer call(SharedChatItem sharedChatItem) {
                        return sharedChatItem.getUserId();
                    }
                }).toList()
                .flatMap(new Func1<List<Integer>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(List<Integer> ids) {
                        // The HashSet collapses duplicate user ids so each user is requested once;
                        // for example, ids 7, 7, 9 ask for users 7 and 9.
                        return app.userRepository.getUsers(Observable.from(new HashSet<Integer>(ids)));
                    }
                })
                .flatMap(new Func1<List<User>, Observable<Map<Integer, User>>>() {
                    @Override
                    public Observable<Map<Integer, User>> call(List<User> users) {
                        // Users are keyed by id so each item finds its author in one map lookup.
                        final Map<Integer, User> usersById = new HashMap<>();
                        for (User user : users) {
                            usersById.put(user.id, user);
                        }
                        return Observable.just(usersById);
                    }
                })
                .map(new Func1<Map<Integer, User>, List<? extends SharedChatItem>>() {
                    @Override
                    public List<? extends SharedChatItem> call(Map<Integer, User> usersById) {
                        for (SharedChatItem item : sharedItemsIQ.getItems()) {
                            // An id with no user in the repository gets null, and the adapter
                            // shows the unknown string for it.
                            item.setUser(usersById.get(item.getUserId()));
                        }
                        // Returns the same item list held by the IQ, now with users attached.
                        return sharedItemsIQ.getItems();
                    }
                });
    }

    private Observable<SharedItemsIQ<? extends SharedChatItem>> getItemsFromServer(final long before, final long after) {
        // defer builds and sends a fresh IQ on each subscription, on the subscribing IO thread,
        // instead of when getItems is called.
        return Observable.defer(new Func0<Observable<SharedItemsIQ<? extends SharedChatItem>>>() {
            @Override
            public Observable<SharedItemsIQ<? extends SharedChatItem>> call() {
                final SharedItemsIQ<? extends SharedChatItem> sharedItemsIQ = createIq();
                // Addressed to the current chat host's jid, so chatHost must be set before any
                // fetch; fetchInitialItems checks this and later fetches only follow it.
                sharedItemsIQ.setTo(chatHost.jid);
                sharedItemsIQ.setLimit(FETCH_LIMIT);
                if (before != 0L) {
                    sharedItemsIQ.setBefore(before);
                }
                if (after != 0L) {
                    sharedItemsIQ.setAfter(after);
                }

                // The collector is created before sending so that a quick reply is not missed; it
                // matches the reply by packet ID.
                final PacketCollector collector = api.createPacketCollector(new PacketIDFilter(sharedItemsIQ.getPacketID
                        ()));
                SharedItemsIQ<? extends SharedChatItem> result;
                try {
                    api.sendPacket(sharedItemsIQ);
                    // Waits up to 60000 ms, one minute, for the reply and casts it to
                    // SharedItemsIQ.
                    result = (SharedItemsIQ<? extends SharedChatItem>) collector.nextResult(60000);
                } finally {
                    // Cancelled in finally so the collector is removed from the connection even
                    // when sending throws.
                    collector.cancel();
                }

                return Observable.just(result);
            }
        });
    }

    private void updateFromIq(List<? extends SharedChatItem> items, boolean adding) {
        final int count = items.size();
        // Items are added from the last to the first; the code treats items.get(0) as the oldest,
        // so the adapter fills newest first and each older page lands below.
        for (int i = count - 1; i >= 0; i--) {
            itemsAdapter.add(items.get(i));
        }

        if (!adding) {
            // Items fetched after newestEntryDate are appended at the end, so this sort is needed
            // to bring them ahead of older rows; the loading row is not in the adapter's list and
            // stays last.
            itemsAdapter.sort(REVERSE_DATE_ORDER);
        }

        if (count > 0) {
            SharedChatItem oldestItem = items.get(0);
            // The bounds only widen: oldestEntryDate only moves back and newestEntryDate only
            // moves forward, whichever fetch produced the items.
            if (oldestEntryDate == 0L || oldestEntryDate > oldestItem.getDate()) {
                oldestEntryDate = oldestItem.getDate();
            }
            SharedChatItem newestItem = items.get(items.size()-1);
            if (newestEntryDate == 0L || newestEntryDate < newestItem.getDate()) {
                // Goes through setNewestEntryDate so that newItemsPending is cleared at the same
                // time.
                setNewestEntryDate(newestItem.getDate());
            }
        }

        // A short history page means the server ran out of items; for example, 30 items for a
        // limit of 50 removes the loading row and stops scroll fetches. A short page of newer
        // items says nothing about history, so it is not checked.
        if (count < FETCH_LIMIT && adding) {
            itemsAdapter.setNoMoreHistory();
        }
    }

    private void setNewestEntryDate(long newestEntryDate) {
        this.newestEntryDate = newestEntryDate;
        newItemsPending = false;
    }

    @Override
    protected void onAttachedToWindow() {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        super.onAttachedToWindow();
        // registerSticky also delivers earlier sticky events, so a connection that is already
        // established can trigger the initial fetch here.
        Event.eventBus.registerSticky(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any fetch in flight. A new composite is needed because an unsubscribed
        // CompositeSubscription also unsubscribes anything added to it later, and fetchInProgress
        // is reset here because loadingFinished does not run for a cancelled fetch.
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
        fetchInProgress = false;
        super.onDetachedFromWindow();
        Event.eventBus.unregister(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing to do here
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Older items load only while the loading row is shown. For example, with 50 items plus
        // the loading row, firstVisibleItem 40 and visibleItemCount 11 reach totalItemCount 51 and
        // fetch items before oldestEntryDate; repeated callbacks are dropped while that fetch
        // runs.
        if (itemsAdapter.mayHaveMoreHistory()) {
            // check for last item in list
            if (firstVisibleItem + visibleItemCount == totalItemCount && oldestEntryDate != 0L) {
                fetchItemsBefore(oldestEntryDate);
            }
        }
    }

    protected SharedChatItem getItemAtIndex(int index) {
        // While more history may exist, the last position is the loading row, for example index 50
        // of 51, and no item stands behind it.
        if (itemsAdapter.mayHaveMoreHistory() && index == itemsAdapter.getCount()-1) {
            // loading indicator list item
            return null;
        }

        return itemsAdapter.getItem(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedChatItem item = getItemAtIndex(position);
        // Only items with a URL open; a click on the loading row gets null and is ignored.
        if (item != null && item.getUrl() != null) {
            IntentUtils.viewUri(getContext(), item);
        }
    }

    private void showProgressBar(final boolean show) {
        // The list must sit in a ViewGroup parent; the bar is looked up by id among the parent's
        // views on each call.
        ViewGroup parent = (ViewGroup) getParent();
        listViewProgressBar = (ProgressBar) parent.findViewById(R.id.listViewProgressBar);

        // The visibility change is posted to the view's message queue and applied on the UI
        // thread; the runnable reads the field only when it runs.
        post(new Runnable() {
                @Override
                public void run() {
                    if (listViewProgressBar != null) {
                        if (show) listViewProgressBar.setVisibility(VISIBLE);
                        else listViewProgressBar.setVisibility(GONE);
                    }
                }
            });
    }

    /**
     * Hook for subclasses, called on the main thread with each fetched list before its rows are
     * added; it does nothing by default.
     */
    public void onResultsObtained(List<? extends SharedChatItem> items) { }

    /**
     * Called once per fetch; getItemsFromServer sets the recipient and limit on the returned IQ,
     * and only the nonzero date bounds.
     */
    public abstract SharedItemsIQ<? extends SharedChatItem> createIq();

    /**
     * Array adapter over the loaded items with one extra virtual row at the end, a loading
     * indicator, shown while mayHaveMoreEntries is true; that row is never in the underlying list,
     * so add and sort keep it last.
     */
    private class ChatItemsAdapter extends ArrayAdapter<SharedChatItem> {
        private boolean mayHaveMoreEntries;
        private FrameLayout loadingView;

        public ChatItemsAdapter(Context context, int resource) {
            super(context, resource);
            mayHaveMoreEntries = true;
            // Inflated once and returned for every request for the loading row.
            loadingView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.loading_row, null);
        }

        @Override
        public int getCount() {
            // For example, 20 items report 21 rows until setNoMoreHistory is called.
            return super.getCount() + (mayHaveMoreEntries ? 1 : 0);
        }

        public void setNoMoreHistory() {
            mayHaveMoreEntries = false;
            // Refreshes the list so the loading row disappears; nothing sets the flag back to
            // true.
            notifyDataSetChanged();
        }

        public boolean mayHaveMoreHistory() {
            return mayHaveMoreEntries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getCount() is the real item count, so this position is the one just past the
            // last item.
            if (mayHaveMoreEntries && position == super.getCount()) {
                // return our loading row
                return loadingView;
            }

            View view = convertView;
            // A recycled FrameLayout is treated as the loading row and is not reused for an item,
            // so the item row layout's root must not be a FrameLayout.
            if (view == null || view instanceof FrameLayout) {
                // no reusable item row available
                view = LayoutInflater.from(getContext()).inflate(R.layout.shared_chat_item_row, null);
            }

            TextView linkTextView = (TextView) view.findViewById(R.id.linkTextView);
            TextView userTextView = (TextView) view.findViewById(R.id.userTextView);
            TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);

            SharedChatItem item = getItem(position);
            linkTextView.setText(item.getLabel());
            linkTextView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(getContext()), null, null, null);
            
            // A null user, for example an id missing from the user repository, shows the unknown
            // string.
            if (item.getUser() == null) {
                userTextView.setText(R.string.unknown);
            } else {
                userTextView.setText(item.getUser().name);
            }
            
            dateTextView.setText(DateUtils.formatTime(getContext(), item.getDate()));

            return view;
        }
    }
}
