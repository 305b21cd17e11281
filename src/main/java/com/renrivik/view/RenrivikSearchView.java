/*
 * Shows a searchable list of chats built from three live data streams. Rooms, contacts and
 * auto-join data are combined into SearchResultListItems, shown in a RecyclerView and narrowed by
 * the text in the search field. setData starts the stream. Its first result runs setupChildren,
 * which finds the child views, attaches the listeners and builds the adapter; later results only
 * rebuild the adapter and re-apply the query. Choosing a result opens that chat, hands it any
 * pending share and finishes the hosting Activity. The adapter reads appStateManager and
 * avatarProvider when it is built, so both must be set before results arrive.
 */
package com.renrivik.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.adapters.ChatSearchAdapter;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.model.PendingShare;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.SearchUtils;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.view.message.MessageTextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class RenrivikSearchView extends RelativeLayout {
    private static final String TAG = "RenrivikSearchView";
    private EditText etSearch;
    private ImageView btnCancel;
    private QuickReturnRecycleView rvSearchSource;
    /**
     * False while the list is being scrolled; text typed during that time does not re-filter the
     * adapter.
     */
    private boolean notMoving = true;
    private ChatSearchAdapter adapter;
    private Context context;
    private ProgressBar spinner;
    /**
     * True until the first data result has run setupChildren, so the views are looked up and the
     * listeners attached only once.
     */
    private boolean setupViews = true;
    private MessageTextView emptyStateSearchView;
    private PendingShare pendingShare;
    private AppStateManager appStateManager;
    private AvatarProvider avatarProvider;
    private PresenceTracker presenceTracker;

    private Subscription latestDataSub;

    /**
     * Latest mapped result list. It is null until the first result arrives, which is also how
     * setData decides whether to show the spinner.
     */
    private List<SearchResultListItem> fullData;

    public RenrivikSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(context);
    }

    /**
     * combineLatest emits only after all three streams have produced a value, then again on any
     * later change. debounce holds each result until one second passes without a newer one, so a
     * burst of updates causes a single rebuild. Results are observed on the main thread because
     * the subscriber changes views.
     */
    public void setData(Observable<List<Room>> rooms,
                        Observable<List<User>> contacts,
                        Observable<List<AutoJoinData>> joins, PresenceTracker presenceTracker) {
        // The spinner is looked up here because setupChildren has not yet run when the first call
        // is made.
        spinner = (ProgressBar) findViewById(R.id.spinner);
        if (fullData == null) {
            spinner.setVisibility(View.VISIBLE);
        }
        this.presenceTracker = presenceTracker;
        latestDataSub = Observable.combineLatest(contacts, joins, rooms, new Func3<List<User>, List<AutoJoinData>, List<Room>, List<SearchResultListItem>>() {
            @Override
            public List<SearchResultListItem> call(List<User> users, List<AutoJoinData> autoJoinData, List<Room> rooms) {
                return SearchUtils.mapSearchResultListItems(rooms, users, presenceTracker, autoJoinData);
            }
        })
            .debounce(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<SearchResultListItem>>() {
                @Override
                public void call(List<SearchResultListItem> searchResultListItems) {
                    fullData = searchResultListItems;
                    // The first result builds the adapter around that list. Later results rebuild
                    // the adapter around the new list and re-apply the current query.
                    if (setupViews) {
                        setupChildren();
                        setupViews = false;
                    } else {
                        setRecyclerView();
                        spinner.setVisibility(View.GONE);
                    }
                    // filterResults ignores a null or empty query, so with no text typed the whole
                    // new list stays shown.
                    filterResults(getEditTextInput());
                }
            }, new LogErrorAction(TAG, "Error in SearchView hot OBS"), new Action0() {
                @Override
                public void call() {
                    Sawyer.v(TAG, "OnComplete executed for SearchView hotOBS");
                }
            });
    }

    public void setAppStateManager(AppStateManager appStateManager) {
        this.appStateManager = appStateManager;
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.renrivik_search_view, this, true);
    }

    /**
     * Returns null until setupChildren has found the EditText, that is, before the first data
     * result.
     */
    public String getEditTextInput(){
        return etSearch != null ? etSearch.getText().toString() : null;
    }

    /**
     * Needs the adapter, so it works only after the first result. A null or empty query leaves the
     * current filter and the cancel button unchanged.
     */
    public void filterResults(String text) {
        if (StringUtils.isNotEmpty(text)) {
            adapter.getFilter().filter(text);
            btnCancel.setVisibility(VISIBLE);
        }
    }

    public void setupChildren(){

        etSearch = (EditText)findViewById(R.id.etSearch);
        btnCancel = (ImageView)findViewById(R.id.btnCancel);
        rvSearchSource = (QuickReturnRecycleView)findViewById(R.id.rvSearchSource);
        emptyStateSearchView = (MessageTextView) findViewById(R.id.emptyStateSearchView);

        setRecyclerView();

        // The cancel button follows whether there is any text, and filtering is skipped while the
        // list is scrolling.
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    btnCancel.setVisibility(GONE);
                }
                else
                {
                    btnCancel.setVisibility(VISIBLE);
                }
                if (notMoving) {
                    adapter.getFilter().filter(s);
                }
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above with length 0, which hides this button
                // and re-filters with an empty query unless the list is scrolling.
                etSearch.setText("");
            }
        });
    }

    /**
     * Builds a new adapter around the current fullData each time it runs, using the
     * appStateManager and avatarProvider set at that moment.
     */
    private void setRecyclerView() {

        adapter = new ChatSearchAdapter(context, fullData, appStateManager, avatarProvider);
        adapter.setOnItemClickListener(new ChatSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchResultListItem item, View v) {
                // Posts an open-chat analytics event, opens the chat and sends any pending share
                // to the chosen jid. It then finishes the context, which must be an Activity for
                // the cast to succeed.
                RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(item.getJid(), 0).post();
                appStateManager.showChat(context, item.getJid());
                if (pendingShare != null) {
                    pendingShare.setTargetJid(item.getJid());
                    new PendingShareRequestedEvent(pendingShare).post();
                }
                ((Activity) context).finish();
            }

            @Override
            public boolean isItemSelected(SearchResultListItem item) {
                // No result is ever drawn as selected.
                return false;
            }
        });
        rvSearchSource.setAdapter(adapter);
        rvSearchSource.setLayoutManager(new LinearLayoutManager(context));
        emptyStateSearchView.render(getResources().getString(R.string.search_empty_state), false);
        rvSearchSource.setEmptyView(emptyStateSearchView);
        rvSearchSource.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE; the dragging and settling states mark
                // the list as moving.
                if(newState == 0) {
                    notMoving = true;
                }
                else {
                    notMoving = false;
                }
            }
        });
        // Hidden here for the first result; for later results setData hides it again with GONE.
        spinner.setVisibility(View.INVISIBLE);
        // Re-applies a query typed before the adapter was replaced, so the new list opens already
        // filtered.
        if(getEditTextInput() != null && !getEditTextInput().isEmpty()){
            filterResults(getEditTextInput());
        }
    }

    /**
     * Stops the combined stream so it no longer delivers results to a view that is off screen.
     */
    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (latestDataSub != null) {
            latestDataSub.unsubscribe();
        }
    }

    public void setAvatarProvider(AvatarProvider avatarProvider) {
        this.avatarProvider = avatarProvider;
    }

    /**
     * Read only when a result is clicked, so it can be set at any time before a result is chosen.
     */
    public void setPendingShare(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }
}
