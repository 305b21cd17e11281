/*
 * Shows one chat's messages for a jid, binding a cursor-backed adapter to a repository observation
 * and to history loads from the chat's listener. onActivityCreated resolves the jid and chatHost,
 * joins the chat if needed, builds the adapter, subscribes to cursor changes and calls
 * requestHistory. Scrolling toward the top then loads older pages through TopEagerLoadingListener.
 * The fields loadingHistory, inRetryState, reachedEndOfHistory and historyLoadedOnce are shared
 * with HistoryLoadSubscriber and gate further loads. Read state is sent only while the fragment is
 * visible and resumed. A bottom sheet offers edit, delete, copy, quote and share actions on a
 * selected message.
 */
package com.renrivik.fragment;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.atlassian.android.core.logging.Sawyer;
import com.cocosw.bottomsheet.BottomSheet;
import com.renrivik.ChatListener;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.adapters.MessageAdapter;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.codeview.CodeActivity;
import com.renrivik.codeview.CodeFragment;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.events.EmoticonsLoadedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.MessageEditRequestedEvent;
import com.renrivik.events.MessageSelectedEvent;
import com.renrivik.events.RoomCreatedEvent;
import com.renrivik.events.RoomParticipantsLoadedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.http.model.RoomParticipantResponse;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.OccupantStatus;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.RosterMentionMatcher;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.CrashlyticsErrorLogger;
import com.renrivik.util.CrashlyticsLogErrorAction;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.PatternUtils;
import com.renrivik.util.TopEagerLoadingListener;
import com.renrivik.util.time.EpochTimeUtility;
import com.renrivik.view.ChatInputWidget;
import com.renrivik.view.FileAttachmentPreview;
import com.renrivik.view.QuickReturnRecycleView;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.MessageTextView;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageListFragment extends BaseChatFragment implements TopEagerLoadingListener.Interactor, ChatInputWidget.OnSendButtonPressedListener,
  FileAttachmentPreview.AttachmentSelectionListener
{
    static final String TAG = "MessageListFragment";
    /**
     * 86,400,000 ms is 24 hours; messageWithinRange compares a message's age against it before
     * edit or delete.
     */
    private static final long MESSAGE_EDIT_WINDOW_MILLIS = 86400000L;
    /**
     * Handed to TopEagerLoadingListener as its threshold; that listener decides how it is applied
     * while scrolling.
     */
    private static final int EAGER_LOADING_THRESHOLD = 30;
    /**
     * Milliseconds to wait after a delete choice before the confirmation sheet is shown.
     */
    private static final int BOTTOM_SHEET_ANIMIATION_DELAY = 500;
    private static final int LIST_NEAR_THE_BOTTOM_THRESHOLD = 3;

    /**
     * Occupant count the mention matcher was last built for; onPause resets it to 0 so the
     * occupant subscription started in onResume rebuilds the matcher even if the count is
     * unchanged.
     */
    private int totalOccupantsCount = 0;

    @BindView(R.id.emptyMessageView) View emptyMessageView;
    @BindView(R.id.emptyMessage) MessageTextView emptyMessage;
    @BindView(R.id.emptyMessageImage) ImageView emptyMessageImage;

    /**
     * Not bound by ButterKnife; assigned in onViewCreated.
     */
    QuickReturnRecycleView listView;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    /**
     * Starts true, so shouldPerformEagerAction blocks older-history loads until the first catch-up
     * finishes.
     */
    boolean loadingHistory = true;
    /**
     * Set when an older-history fetch reports zero new messages and reported to the scroll
     * listener through isEndOfList.
     */
    boolean reachedEndOfHistory = false;
    /**
     * Holds the System.nanoTime() value from requestHistory, used to time the load in
     * HistoryLoadSubscriber.
     */
    boolean historyLoadedOnce = false;
    long historyLoadStartTime = 0;
    private ChatInputWidget inputWidget;
    private Unbinder unbinder;
    private boolean fragmentVisible;

    /**
     * True after an older-history fetch fails; it blocks eager loading until the retry button runs
     * onRetryHistory.
     */
    boolean inRetryState;
    /**
     * Holds an activity result that arrived before inputWidget existed; onViewCreated replays it
     * and clears it.
     */
    private PendingResult pendingActivityResult;
    /**
     * Set once the participant list has been fetched; the occupant observer only rebuilds the
     * mention matcher after that.
     */
    private boolean isPrivateRoomRosterKnown;

    private ChatListener listener;

    public RepositoryManager repoManager;
    public ChatMessageRenderEngine renderEngine;

    @Inject MessageRepository messageRepo;
    @Inject MessageListViewFactory messageListViewFactory;
    @Inject AppStateManager appState;
    @Inject RenriVikPrefs prefs;
    @Inject ClipboardManager clipboard;
    @Inject HttpApi httpApi;
    @Inject AccountFeatureManager accountFeatureManager;
    @Inject ReadStateManager readStateManager;
    @Inject PresenceTracker presenceTracker;
    @Inject RosterMentionMatcher rosterMentionMatcher;
    @Inject PermissionRequestManager permissionRequestManager;

    MessageAdapter adapter;

    private LinearLayoutManager layoutManager;

    private MentionAutoCompleter.MentionAutoCompleterListener mentionListener;

    /**
     * Stores the three onActivityResult arguments so they can be handed to inputWidget later.
     */
    private class PendingResult {
        final int requestCode;
        final int resultCode;
        final Intent data;
        public PendingResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields before onViewCreated reads prefs and onActivityCreated uses
        // messageRepo.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    /**
     * Swaps in each new cursor. The empty view and read state are updated only once history has
     * caught up, so an empty cursor during loading neither shows the empty message nor marks the
     * room as empty.
     */
    private Action1<Cursor> MESSAGES_CHANGED = new Action1<Cursor>() {
        @Override
        public void call(Cursor cursor) {
            adapter.changeCursor(cursor);
            if (listener.isHistoryCaughtUp()) {
                hideEmptyMessageViewIfMessagesPresent();
                sendReadStateOnHistoryComplete();
            }
        }
    };

    /**
     * An empty adapter is reported as an empty room; otherwise the latest stored message is marked
     * read.
     */
    private void sendReadStateOnHistoryComplete() {
        if (adapter.getItemCount() == 0) {
            Sawyer.d(TAG, "UNREAD_TRACKING - track empty room - (%s)", getJid());
            readStateManager.markEmptyRoom(getJid());
        } else {
            attemptToMarkLastMessageAsRead("History caught up");
        }
    }

    private View.OnClickListener retryHistoryClickListener = v -> onRetryHistory();

    /**
     * Dual-pane layouts show the snippet as a dialog fragment, and single-pane layouts open
     * CodeActivity. The analytics event type depends on whether the "more" control or the snippet
     * itself was tapped.
     */
    private CodeSnippetMessageView.CodeSnippetClickListener codeClickListener = (code, viewId) -> {
        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            FragmentManager fm = getFragmentManager();
            CodeFragment.newInstance(code.cacheId).show(fm, CodeFragment.class.getSimpleName());
        } else {
            startActivity(CodeActivity.createIntent(getContext(), jid, code.cacheId));
        }

        final RenriVikAnalyticsEventType eventType =
            viewId == R.id.code_container_more ? RenriVikAnalyticsEventType.MESSAGE_CODE_MORE_TAP : RenriVikAnalyticsEventType.MESSAGE_CODE_VIEW_TAP;
        new RenriVikAnalyticsEvent(eventType).post();
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (QuickReturnRecycleView) view.findViewById(R.id.list);
        listView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps a short chat against the bottom of the list, next to the
        // input.
        layoutManager.setStackFromEnd(true);

        listView.setLayoutManager(layoutManager);

        // The listener calls back into getFirstVisibleItemPosition, shouldPerformEagerAction,
        // onPerformEagerAction and isEndOfList.
        listView.addOnScrollListener(new TopEagerLoadingListener(this, EAGER_LOADING_THRESHOLD));

        inputWidget = (ChatInputWidget) view.findViewById(R.id.inputWidget);
        inputWidget.getFileAttachmentView().setAttachmentSelectionListener(this);
        inputWidget.getImagePickerView().setAttachmentSelectionListener(this);
        inputWidget.setContentViewGroup((ViewGroup) view.findViewById(R.id.content));

        // In read-only mode the input widget is given the read-only URL from prefs.
        if (prefs.readOnlyMode().get()) {
            inputWidget.setReadOnlyMode(prefs.readOnlyURL().get());
        }

        //Applies an activity result that arrived before the input widget existed
        if (pendingActivityResult != null) {
            inputWidget.handleActivityResult(pendingActivityResult.requestCode,
              pendingActivityResult.resultCode, pendingActivityResult.data);
            pendingActivityResult = null;
        }
    }

    @Override
    public int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public boolean shouldPerformEagerAction() {
        // Allows a new fetch only when none is running and no failure is waiting for a retry, so
        // scrolling never starts overlapping loads.
        return !inRetryState && !loadingHistory;
    }

    @Override
    public void onPerformEagerAction() {
        // Set before fetching so further scroll events are refused by shouldPerformEagerAction
        // until the fetch ends.
        loadingHistory = true;
        fetchAncientHistory();
    }

    @Override
    public boolean isEndOfList() {
        return reachedEndOfHistory;
    }

    /**
     * Only the title is bolded. For example, with a 5-character title the bold span covers indexes
     * 0 to 5, and the newline and message stay plain.
     */
    private SpannableString getSpannableMessage(String title, String message) {
        SpannableString noOneOneChatSpannable = new SpannableString(title + "\n" + message);
        int headerEndLoc = title.length();
        noOneOneChatSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, headerEndLoc, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return noOneOneChatSpannable;
    }

    @Override
    public void onStart() {
        super.onStart();

        final ChatFragment parent = (ChatFragment) getParentFragment();
        if (parent != null) {
            listView.setReturningView(parent.getQuickReturnContent());
        }

        // Nested inside ChatFragment, the list's top padding is set to the action bar height,
        // leaving the other paddings unchanged.
        if (getParentFragment() instanceof ChatFragment) {
            listView.setPadding(
              listView.getPaddingLeft(),
              (int) getResources().getDimension(R.dimen.action_bar_layout_height),
              listView.getPaddingRight(),
              listView.getPaddingBottom()
            );
        }

        showInviteDialogIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In dual pane, resuming counts as visible; otherwise fragmentVisible is set only by
        // setUserVisibleHint.
        if (isDualPane()) {
            fragmentVisible = true;
        }

        // Listener is null when onActivityCreated returned early for a missing chatHost; the
        // more-than-one-item test matches hideEmptyMessageViewIfMessagesPresent.
        if (listener != null && adapter.getItemCount() > 1) {
            hideEmptyMessageView();
        }

        // Clear the unread state for this chat now that it has focus.
        application.unreadTracker.clear(jid);

        // Records this jid as the most recently opened chat.
        appState.setLatestJid(jid);

        if (fragmentVisible) {
            attemptToMarkLastMessageAsRead("onResume");
        }

        // Both calls start subscriptions again on each resume: the participant fetch for private
        // rooms and the mention-matcher setup.
        getRoomParticipantsIfNeeded();
        setRosterMentionMatcherForChatHost();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forces the occupant subscription made on the next resume to rebuild the mention matcher.
        totalOccupantsCount = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as newInstance; onActivityCreated reads them back only when jid or
        // chatHost is still missing.
        outState.putString("KEY_JID", jid);
        outState.putParcelable("chatHost", chatHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.message_list_view, container, false);
        unbinder = ButterKnife.bind(this, layoutView);

        // set empty room message
        if (JIDUtils.isRoomJid(jid)) {
            emptyMessageImage.setImageDrawable(getResources().getDrawable(R.drawable.blank_chat));
            String startString = getResources().getString(R.string.no_one_one_room_chat_header);
            String endString = getResources().getString(R.string.no_one_one_room_chat);
            emptyMessage.setText(getSpannableMessage(startString, endString));
        } else if (JIDUtils.isUserJid(jid)) {
            emptyMessageImage.setImageDrawable(getResources().getDrawable(R.drawable.blank_1_1));
            // Only the first space-separated word of chatHost.name is used, upper-cased in the
            // header; with no chatHost it is empty.
            String firstName = chatHost != null ? chatHost.name.split(" ")[0] : "";
            String startString = getResources().getString(R.string.no_one_one_chat_header, firstName.toUpperCase());
            String endString = getResources().getString(R.string.no_one_one_chat);
            emptyMessage.setText(getSpannableMessage(startString, endString));
            emptyMessage.renderAppend(getResources().getString(R.string.no_one_one_chat_emotion), false);
        }

        setupToolbar();

        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Adapter stays null if onActivityCreated returned before creating it.
        if (adapter != null) {
          adapter.close();
        }

        unbinder.unbind();
        // Stops event-bus delivery to the onEvent handlers once the view is gone.
        Event.eventBus.unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Overwrite input is that was blank or was missing.
            if (jid == null) {
                jid = savedInstanceState.getString("KEY_JID");
            }
            if (chatHost == null) {
                chatHost = savedInstanceState.getParcelable("chatHost");
            }
        }

        // Without a chatHost the chat is closed with a deleted-room or deleted-user message. The
        // method then returns before listener and adapter are set, and later lifecycle methods
        // check for that.
        if (this.chatHost == null) {
            String chatAlertString = getString(R.string.user_deleted_unknown_name);
            if (jid != null && JIDUtils.isRoomJid(jid)) {
                chatAlertString = getString(R.string.room_deleted_unknown_name);
            }
            application.closeChatOnError(jid, chatAlertString);
            return;
        }

        NewRelic.setInteractionName(getClass().getSimpleName());

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        progressBar.setIndeterminate(true);

        // Reuses the application's existing listener for this jid, otherwise joins the chat to get
        // one.
        listener = application.getChatListener(jid);

        // Make sure the chat is currently active.
        if (listener == null) {
            listener = application.joinChat(jid);
        }

        inputWidget.setChatListener(listener, chatHost);
        inputWidget.setOnMessageSentListener(this);
        inputWidget.setOnMentionAutoCompleterListener(mentionListener);

        // The adapter gets the retry listener for the failed-history header and the code snippet
        // click handler.
        adapter = new MessageAdapter(messageListViewFactory, prefs, listener, retryHistoryClickListener, listView, codeClickListener);

        // IOThread for subscription, UI thread for receiving updates.
        Subscription sub = messageRepo.observeCursor(jid)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .onErrorResumeNext(new CrashlyticsErrorLogger<>(null))
          .subscribe(MESSAGES_CHANGED, new CrashlyticsLogErrorAction(TAG, "An error occurred observing messages."));
        // Added to the fragment's subscriptions alongside the history and occupant subscriptions.
        subscriptions.add(sub);

        listView.setAdapter(adapter);

        // Marks whatever is already stored locally before requestHistory starts the server
        // catch-up.
        attemptToMarkLastMessageAsRead("new start (whatever is in repo)");  // what is in the DB before hitting the server.
        requestHistory();
    }

    /**
     * Private rooms watch occupants and build the mention regex from their users once the
     * participant roster is known. One-to-one chats use the other user plus the current user's
     * mention name. Any other host clears the custom regex.
     */
    private void setRosterMentionMatcherForChatHost() {
        if (this.chatHost != null && JIDUtils.isRoomJid(chatHost.jid) && ((Room)chatHost).isPrivate()) {
            Subscription sub = presenceTracker.observeOccupants(chatHost.jid)
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.io())
              .subscribe(occupants -> {
                  // A rebuild is skipped when the occupant count is unchanged. The count is stored
                  // only after a rebuild, so emissions before the roster is known are retried on
                  // the next change.
                  if (occupants.size() != totalOccupantsCount) {
                      List<Integer> occupantIds = new ArrayList(occupants.size());
                      for (OccupantStatus occupant : occupants) {
                          occupantIds.add(occupant.getOccupantId());
                      }
                      // Blocks for the user list; it runs on the io scheduler, not the main
                      // thread.
                      List<User> users = userRepository.getUsers(Observable.from(occupantIds.toArray(new Integer[occupantIds.size()]))).toBlocking().last();
                      if (MessageListFragment.this.isPrivateRoomRosterKnown) {
                          setCustomMentionMatcher(users);
                          totalOccupantsCount = occupants.size();
                      }
                  }
              }, new CrashlyticsLogErrorAction(TAG, "Error Observing Room Occupants setting mention matcher"));
            subscriptions.add(sub);
        } else if (this.chatHost != null && JIDUtils.isUserJid(chatHost.jid)) {
            userRepository.getUserByUserId(chatHost.id)
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .subscribe(user -> {
                  List<User> users = new ArrayList<>(2);
                  users.add(user);
                  // Adds a user carrying only the current session's mention name, so the current
                  // user's own mentions match too.
                  users.add(User.newBuilder().mentionName(application.getCurrentSession().user.mentionName).build());
                  setCustomMentionMatcher(users);
              }, new CrashlyticsLogErrorAction(TAG, "Unable to set mention matcher"));
        } else {
            rosterMentionMatcher.clearCustomRegex();
        }
    }

    /**
     * More than one item hides the empty view. Otherwise the empty view is shown and the header
     * hidden only when the progress bar is not visible and history has caught up, so it does not
     * appear during the first load.
     */
    final void hideEmptyMessageViewIfMessagesPresent() {
        if (adapter.getItemCount() > 1) {
            hideEmptyMessageView();
        } else if (progressBar.getVisibility() != View.VISIBLE && listener.isHistoryCaughtUp()) {
            showEmptyMessageView();
            adapter.hideHeader();
        }
    }

    private void hideEmptyMessageView() {
        emptyMessageView.setVisibility(View.GONE);
    }

    private void showEmptyMessageView() {
        emptyMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Arguments use the same keys that onSaveInstanceState writes.
     */
    public static MessageListFragment newInstance(ChatHost chatHost, String jid) {
        MessageListFragment chatFragment = new MessageListFragment();

        Bundle args = new Bundle();
        args.putString("KEY_JID", jid);
        args.putParcelable("chatHost", chatHost);
        chatFragment.setArguments(args);
        return chatFragment;
    }

    public void getRoomParticipantsIfNeeded() {
        {
            if (this.chatHost != null && JIDUtils.isRoomJid(chatHost.jid) && ((Room)chatHost).isPrivate()) {
                // Runs on io. The roster flag is set on any response; occupants are added and
                // RoomParticipantsLoadedEvent is posted only when items are present.
                Subscription sub = httpApi.rooms().getParticipants(chatHost.id, 1000, 0, true)
                  .subscribeOn(Schedulers.io())
                  .observeOn(Schedulers.io())
                  .subscribe(roomParticipantsResponse -> {
                      MessageListFragment.this.isPrivateRoomRosterKnown = true;
                      if (roomParticipantsResponse != null && roomParticipantsResponse.items != null) {
                          MessageListFragment.this.presenceTracker.addRoomToListOfRoomsThatHaveReceivedParticipants(this.chatHost.jid);
                          List<Integer> participants = new ArrayList<>();
                          for (RoomParticipantResponse.RoomParticipant participant : roomParticipantsResponse.items) {
                              participants.add(participant.id);
                          }
                          MessageListFragment.this.presenceTracker.addOccupants(this.chatHost.jid, participants, true);
                          new RoomParticipantsLoadedEvent(this.chatHost.jid).post();
                      }
                  }, roomParamsError -> {
                      Sawyer.e(TAG, roomParamsError, "Error getting room participants");
                  });
                subscriptions.add(sub);
            }
        }
    }
    /**
     * Collects every user's mention name into one list and builds a single regex from it for the
     * roster matcher.
     */
    private void setCustomMentionMatcher(List<User> users) {
        //Compile custom regex
        List<String> custom = new ArrayList<>(users.size());
        for (User user : users) {
            custom.add(user.mentionName);
        }
        rosterMentionMatcher.setCustomRegex(PatternUtils.buildMentionRegexForNames(custom));
    }

    /**
     * Called when the retry button for failed history is clicked
     */
    private void onRetryHistory() {
        // Clears retry state so eager loading can resume once this fetch finishes.
        inRetryState = false;
        loadingHistory = true;
        fetchAncientHistory();
    }

    /**
     * Older history is requested before the oldest shown item's microsEpoch, or before the current
     * time when the adapter is empty. A zero result marks the end of history. A failure shows the
     * failed header and enters retry state.
     */
    private void fetchAncientHistory() {
        adapter.showLoadingHistory();

        Subscription sub = listener.fetchOlderHistory(adapter.getCount() > 0 ? adapter.getItem(0).microsEpoch : EpochTimeUtility.getSystemTimeInMicrosEpoch())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                Sawyer.d(TAG, "History fetch onCompleted()");
            }

            @Override
            public void onError(Throwable e) {
                // Logged as wtf only for a NullPointerException that was not handled by a token
                // logout; every failure still leads to the retry state.
                if (!httpApi.logoutIfTokenInvalid(e, false) && e instanceof NullPointerException) {
                    Sawyer.wtf(TAG, e, "Failed to refresh");
                }

                loadingHistory = false;
                adapter.showHistoryFailed();
                inRetryState = true;
            }

            @Override
            public void onNext(Integer integer) {
                if (integer == 0) {
                    reachedEndOfHistory = true;
                }
                adapter.hideHeader();
                loadingHistory = false;
            }
        });
        subscriptions.add(sub);
    }

    final void showError(String message, View.OnClickListener retry) {
        View view = getView();

        // The fragment may no longer have a view.
        if( view != null ) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG)
              .setAction(R.string.try_again, retry)
              .setActionTextColor(getResources().getColor(R.color.lime_green))
              .show();
        }
    }

    /**
     * Shows the progress bar and stamps the start time. HistoryLoadSubscriber then clears
     * loadingHistory, sets historyLoadedOnce and updates the empty view when catch-up ends.
     */
    final void requestHistory() {
        loadingHistory = true;

        progressBar.setVisibility(View.VISIBLE);
        historyLoadStartTime = System.nanoTime();
        Subscription sub = listener.catchUp()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new HistoryLoadSubscriber(this));
        subscriptions.add(sub);
    }

    /**
     * Runs only when read state is enabled and the fragment is both visible and resumed. The
     * latest message is read off the main thread, and its id and microsEpoch are sent; a null
     * result sends nothing. The when argument only labels the log line.
     */
    private void attemptToMarkLastMessageAsRead(String when) {
        if (readStateManager.isEnabled() && fragmentVisible && isResumed()) {
            messageRepo.latestMessage(getJid())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(latest -> {
                  if (latest != null) {
                      Sawyer.d(TAG, "UNREAD_TRACKING - %s - (%s, %d)! - %s", when, getJid(), latest.microsEpoch, latest);
                      readStateManager.markAsRead(getJid(), latest.messageId, latest.microsEpoch);
                  }
              });
        }
    }

    public void onEventMainThread(EmoticonsLoadedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Edit requests are handled on a background thread.
     */
    public void onEventBackgroundThread(MessageEditRequestedEvent event) {
        listener.editMessage(event.getRenriVikMessage(), event.getNewMessage());
    }

    /**
     * Null and tombstone messages are never editable; otherwise the account needs the EDIT feature
     * and the sender must be the current user's bare jid.
     */
    private boolean isEditable(RenriVikMessage currentMessage) {
        if (currentMessage == null) {
            return false;
        }
        if (currentMessage.isTombstone()) {
            return false;
        }
        RenriVikApplication app = (RenriVikApplication)getActivity().getApplicationContext();
        return accountFeatureManager.hasFeature(AccountFeatureManager.AccountFeature.EDIT)
          && JIDUtils.equals(currentMessage.getFromJid(), app.getCurrentUserBareJid());
    }

    /**
     * Will present a bottomSheet menu to the user with options dependent on the selected message.
     * @param selected event containing the observable message view
     */
    public void onEventMainThread(MessageSelectedEvent selected){
        final RenriVikMessage currentMessage = selected.getMessage();
        // When present, this shareable text is used in preference to the whole message by the
        // copy, quote and share actions.
        final String codeToCopy = selected.getShareableMessage();
        BottomSheet.Builder builder = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title(R.string.message_sheet_title).sheet(R.menu.message_menu).listener((dialog, which) -> {
            switch(which){
                case R.id.edit_message:
                    attemptToEditMessage(currentMessage);
                    break;
                case R.id.copy_message:
                    copyMessage(codeToCopy, currentMessage);
                    break;
                case R.id.delete_message:
                    attemptToDeleteMessage(currentMessage);
                    break;
                case R.id.quote_message:
                    quoteMessage(codeToCopy, currentMessage);
                    break;
                case R.id.share_message:
                    shareMessage(codeToCopy, currentMessage);
                    break;
                default: Sawyer.e(TAG, "Unknown menu option: %s", which); break;
            }
        });

        BottomSheet menu = builder.build();

        // Edit and delete are removed together, so non-editable messages only get copy, quote and
        // share.
        if (!isEditable(currentMessage)) {
            menu.getMenu().removeItem(R.id.edit_message);
            menu.getMenu().removeItem(R.id.delete_message);
        }

        menu.show();
    }

    /**
     * The sheet has a single entry, so any selection deletes the message.
     */
    private void showDeleteConfirmation(final RenriVikMessage currentMessage){
        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
          .title(R.string.delete_confirmation_prompt)
          .sheet(0, R.drawable.ic_action_delete, R.string.delete_message)
          .listener((dialog, which) -> {
              //There is only one button on this menu, what could it be?
              deleteMessage(currentMessage);
          }).show();
    }

    public void showInviteDialogIfNeeded() {
        // Starting room. Show invite dialog if necessary
        RoomCreatedEvent roomCreatedEvent = Event.eventBus.getStickyEvent(RoomCreatedEvent.class);
        if (roomCreatedEvent != null) {
            // The sticky event is removed before the dialog appears, so a created room prompts for
            // invites once.
            Event.eventBus.removeStickyEvent(roomCreatedEvent);
            DialogInterface.OnClickListener clickListener = (dialog, which) -> startInviteActivity();

            new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog)
              .setTitle(R.string.invite_dialog_title)
              .setMessage(R.string.invite_dialog_text)
              .setPositiveButton(R.string.invite_dialog_invite, clickListener)
              .setNegativeButton(R.string.invite_dialog_not_now, null)
              .show();
        }
    }

    @Override
    public void startFileIntent(final Intent intent, final int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void startCameraIntent(final Intent intent, final int requestCode) {
        // The camera activity starts only after permission is granted; a denial does nothing.
        permissionRequestManager.requestCameraPermission(new PermissionRequestManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                getActivity().startActivityForResult(intent, requestCode);
            }

            @Override
            public void onPermissionDenied() {
                //no-op
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 99 is the invite request code
        if (requestCode == 99 && resultCode == -1) {
            View view = getView();
            if (view != null){
                Snackbar.make(view.findViewById(R.id.coordinator), R.string.invites_sent,
                  Snackbar.LENGTH_LONG).show();
            }
        }

        //Handles file attachment operation when the operation was opened while the inputWidget
        //wasn't initialized
        if (inputWidget == null) {
            // onViewCreated replays this once inputWidget exists.
            pendingActivityResult = new PendingResult(requestCode, resultCode, data);
        } else {
            inputWidget.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint posts an analytics event and marks the chat read, but only if the
        // fragment is already resumed.
        fragmentVisible = isVisibleToUser;
        if (fragmentVisible) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_CHAT_VIEWED).post();
            if (isResumed()) {
                attemptToMarkLastMessageAsRead("setUserVisible");
            }
        }
    }

    private void copyMessage(String codeToCopy, RenriVikMessage currentMessage) {
        ClipData clip;
        // Copies the shareable text when present, otherwise the message's clipboard form; quote
        // and share follow the same choice.
        if(codeToCopy != null && StringUtils.isNotEmpty(codeToCopy)){
            clip = ClipData.newPlainText("RenriVik Message", codeToCopy);
        } else {
            clip = ClipData.newPlainText("RenriVik Message", currentMessage.toClipboardString());
        }
        clipboard.setPrimaryClip(clip);
    }

    private void quoteMessage(String codeToQuote, final RenriVikMessage currentMessage) {
        if(codeToQuote != null && StringUtils.isNotEmpty(codeToQuote)){
            // The input is prefilled with the "/quote " prefix followed by the chosen text.
            inputWidget.setText("/quote " + codeToQuote);
        } else {
            inputWidget.setText("/quote " + currentMessage.toClipboardString());
        }
    }

    private void shareMessage(String codeToShare, final RenriVikMessage currentMessage) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if(codeToShare != null && StringUtils.isNotEmpty(codeToShare)){
            shareIntent.putExtra(Intent.EXTRA_TEXT, codeToShare);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, currentMessage.toClipboardString());
        }
        shareIntent.setType("text/plain");
        // Always goes through a chooser titled with the share_to string.
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
    }

    private void attemptToEditMessage(final RenriVikMessage currentMessage) {
        if (messageWithinRange(currentMessage)) {
            EditMessageDialogFragment.show(getFragmentManager(), currentMessage);
        } else {
            showTooOldDialog(false);
        }
    }

    private void attemptToDeleteMessage(final RenriVikMessage currentMessage) {
        if (messageWithinRange(currentMessage)) {
            // The Handler is created on the calling thread, which here is the bottom sheet
            // listener's.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDeleteConfirmation(currentMessage);
                }
            }, BOTTOM_SHEET_ANIMIATION_DELAY);
        } else {
            showTooOldDialog(true);
        }
    }

    private boolean messageWithinRange(RenriVikMessage currentMessage) {
        // Uses the absolute difference. For example, a message 23 hours old gives 82,800,000 <
        // 86,400,000 and is allowed, while one 25 hours old is refused.
        return Math.abs(currentMessage.getMillisEpoch() - System.currentTimeMillis()) < MESSAGE_EDIT_WINDOW_MILLIS;
    }

    private void showTooOldDialog(boolean delete) {
        int title, message;
        // Chooses delete or edit wording for the same single-button dialog.
        if (delete) {
            title = R.string.delete_too_old_title;
            message = R.string.delete_too_old_message;
        } else {
            title = R.string.edit_too_old_title;
            message = R.string.edit_too_old_message;
        }

        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog)
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton(R.string.ok, null)
          .show();
    }

    private void deleteMessage(final RenriVikMessage currentMessage) {
        listener.deleteMessage(currentMessage);
    }

    @Override
    public String getJid() {
        return jid;
    }

    public void setMentionAutoCompleterListener(MentionAutoCompleter.MentionAutoCompleterListener mentionListener) {
        this.mentionListener = mentionListener;
    }

    private boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }

    public void onEventMainThread(XMPPConnectionLostEvent xmppConnectionLostEvent) {
        // On connection loss the toolbar badge is marked stale.
        toolbar.markBadgeAsStale(true, true);
    }

    @Override
    public void onEventMainThread(FullyConnectedEvent fcEvent) {
        // If we have reconnected, request history again.
        // The chat listener may not exist yet during startup.
        if (listener != null)
            requestHistory();
    }

    /**
     * Standalone fragments show their own toolbar; inside ChatFragment the parent provides it.
     */
    @Override protected boolean showsToolbar()          { return !(getParentFragment() instanceof ChatFragment); }
    @Override protected boolean showsNavigationIcon()   { return !isDualPane(); }
    @Override protected boolean showsToolbarPresence()  { return !isDualPane(); }
    @Override protected int getMenuId() {
        // Room jids get the room menu; every other jid gets the user menu.
        return JIDUtils.isRoomJid(getJid())
          ? R.menu.chat_room_menu
          : R.menu.chat_user_menu;
    }

    @Override public void onSendButtonPressed() {
        if (listView != null) {
            // After sending, the list scrolls to its last item so the new message is shown.
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }
}
