/*
 * Drives the @-mention suggestion list shown under a message EditText. As a TextWatcher it takes
 * the word after a trailing '@', waits 200 ms after the last edit, then filters the current user
 * list for names matching that word. It scores and sorts those matches, copies them into the list
 * the adapter shows, and shows or hides the ListView. The user list comes from setRoom, which
 * subscribes either to room occupants or to every user and passes each emission through setUsers.
 * Tapping a suggestion rewrites the text around the cursor with the chosen mention name, and
 * onDestroy releases all subscriptions.
 */
package com.renrivik.controls;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.model.ChatHost;
import com.renrivik.model.OccupantStatus;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MentionAutoCompleter implements TextWatcher {
    private static final String TAG = MentionAutoCompleter.class.getSimpleName();
    /**
     * Matches text ending in '@' plus word characters; the greedy leading part makes group 1 the
     * word after the last '@' wherever it sits, so "mail@bo" also matches with group "bo". Used
     * when inserting a chosen mention.
     */
    static final Pattern MENTION_MATCH_PATTERN = Pattern.compile(".*@(\\w*)$", Pattern.DOTALL);
    static final Pattern MENTION_REPLACE_PATTERN = Pattern.compile(".*(?<=\\s|^)@(\\w*)$", Pattern.DOTALL);
    private MentionAutoCompleterListener mentionListener;
    private ListView listView;
    /**
     * Same list instance the adapter was built on, so refilling it and calling
     * notifyDataSetChanged is what updates the visible rows.
     */
    private ArrayList<ChatHost> autoCompleteList = new ArrayList<>();
    private ChatHostCellAdapter adapter;
    /**
     * Scored match records keyed by name, firstNameMatch, mentionMatch, isInRoom and user; also
     * the lock held by updateAutoComplete and afterUpdateAutoComplete.
     */
    private final ArrayList<HashMap<String, Object>> autoCompleteMatches = new ArrayList<>();
    private EditText input;
    private Runnable mentionUpdateRunnable = null;
    /**
     * Null until setUsers runs; while null every update yields no matches and the list stays
     * hidden.
     */
    private List<User> users;
    /**
     * Created on the constructing thread, so the debounced update runs on that thread's looper.
     */
    private Handler autoCompleteHandler = new Handler();
    /**
     * Word typed after the active '@': null when no mention is being typed, empty when only '@'
     * has been typed.
     */
    private String mentionSearch = null;
    private InputMethodManager imm;
    private Room room;
    private UserRepository userRepo;
    private PresenceTracker presenceTracker;
    /**
     * Holds every subscription made in setRoom so onDestroy can release them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public MentionAutoCompleter(Context context, AppStateManager stateManager, PresenceTracker presenceTracker,
                                UserRepository userRepo, ViewGroup autoCompleteContainer, EditText input,
                                UnreadTracker unreadTracker, AvatarProvider avatarProvider) {
        // FIXME: Get rid of this ViewGroup container thing.

        //Inflate the xml that lists the autocompleter
        LayoutInflater.from(context).inflate(R.layout.mention_list, autoCompleteContainer, true);

        //Grab a reference to the list of mentionables, so we can populate it with results
        //Set the adapter
        listView = (ListView) autoCompleteContainer.findViewById(R.id.mention_list);
        adapter = new ChatHostCellAdapter(context, stateManager, presenceTracker, autoCompleteList, avatarProvider);
        adapter.setUnreadTracker(unreadTracker);
        listView.setAdapter(adapter);

        // Grab a reference to the input
        this.userRepo = userRepo;
        adapter.setAutocomplete(true);
        this.input = input;
        // From here every edit in input reaches afterTextChanged.
        this.input.addTextChangedListener(this);
        this.presenceTracker = presenceTracker;

        imm = (InputMethodManager) context.getSystemService(
            Context.INPUT_METHOD_SERVICE);

        mentionUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                updateAutoComplete();
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries the user's JID as its tag; the user is looked up
                // synchronously on the click thread, and first() throws if the lookup emits
                // nothing.
                String userJid = (String) view.getTag();
                User user = userRepo.getUserInfo(userJid).toBlocking().first();

                appendMentionToMessage(user.mentionName);
                hideMentionAutocomplete();
            }
        });
    }

    private void appendMentionToMessage(String name) {
        appendToMessage(name, MENTION_MATCH_PATTERN, "@%s", "");
    }

    /**
     * Rebuilds the whole text around the selection rather than editing in place, then restores
     * focus, keyboard and cursor. Without focus the selection is taken as the end of the text, so
     * the insert is appended.
     */
    private void appendToMessage(String name, Pattern matchPattern, String insert, String extra) {
        CharSequence msg = input.getText();

        int selStart = input.hasFocus() ? input.getSelectionStart() : msg.length();
        int selEnd = input.hasFocus() ? input.getSelectionEnd() : msg.length();

        CharSequence beforeSubstr = msg.subSequence(0, selStart);
        // Any selected text between selStart and selEnd is dropped.
        CharSequence afterSubstr = msg.subSequence(selEnd, msg.length());

        CharSequence message;
        if (beforeSubstr.length() > 0) {
            // try and find matching patterns for replacement
            Matcher matcher = matchPattern.matcher(beforeSubstr);

            // Example: text "hi @bo" with the cursor at the end gives group 1 "bo" starting at 4,
            // so pre is "hi @" and the new text is "hi @bob " for name "bob"; the typed '@' is
            // kept and only the word is replaced.
            if (matcher.matches()) {
                selStart = matcher.start(1);
                CharSequence pre = msg.subSequence(0, selStart);
                message = pre + name + extra + " " + afterSubstr;
            }
            else {
                // decide whether to add a space before the insert
                char lastChar = msg.length() > 0
                    ? msg.charAt(beforeSubstr.length() - 1)
                    : ' ';
                // A space goes before the new '@' unless the character before the cursor is
                // already a space.
                String space = lastChar == ' ' ? "" : " ";

                message = beforeSubstr + space + String.format(insert, name) + " " + afterSubstr;
            }
        }
        else {
            // At the very start no leading space is added and, unlike the other branches, no
            // trailing space either.
            message = String.format(insert, name) + afterSubstr;
        }

        // setText fires afterTextChanged again; when nothing follows the cursor the text now ends
        // in a space, so the typing pattern fails and mentionSearch is cleared.
        input.setText(message);
        input.requestFocusFromTouch();
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

        int newSelStart;
        // The cursor goes past the name plus one or two characters, depending on whether the text
        // extends past that point. In the "hi @bo" example selStart is 4 and the new text is 8
        // long, not more than 3 + 4 + 1, so the cursor lands at 8, the end of "hi @bob ".
        if (message.length() > (name.length() + selStart + 1)) {
            newSelStart = selStart + name.length() + 2;
        }
        else {
            newSelStart = selStart + name.length() + 1;
        }

        input.setSelection(newSelStart);
    }

    /**
     * The listener hears every hide call, even when the list was already hidden.
     */
    private void hideMentionAutocomplete() {
        listView.setVisibility(View.GONE);
        if (mentionListener != null) {
            mentionListener.onMentionAutoCompleterHidden();
        }
    }

    private void showMentionAutocomplete() {
        listView.setVisibility(View.VISIBLE);
        if (mentionListener != null) {
            mentionListener.onMentionAutoCompleterShown();
        }
    }

    /*
     * Populates the results of the autoCompleteMatches list
     * which have substring matches for typed search
     */
    private void updateAutoCompleteMatches() {
        //remove any previous autoComplete matches
        Sawyer.i("ChatActivity", "Updating autoComplete matches");
        // Cleared first so an early return leaves no stale matches for afterUpdateAutoComplete to
        // show.
        autoCompleteMatches.clear();

        if (mentionSearch == null) return;
        if (room == null) return;

        room.isPrivate();

        // Build a regex based on the mention search string
        Sawyer.i("ChatActivity", "Mention search string: %s", mentionSearch);
        // Case-insensitive pattern requiring the search to begin at a word boundary somewhere in
        // the value: "bo" matches "Bob" and "Ann Bolt" but not "Abbot". mentionSearch holds only
        // word characters, so it needs no quoting; an empty search matches any value with a word
        // character.
        Pattern searchPattern = Pattern.compile(".*\\b(?i)(" + (mentionSearch != null
            ? mentionSearch
            : "") + ").*");

        // See if it matches any users
        if (users != null) {
            for (User user : users) {
                java.util.regex.Matcher nameMatcher = searchPattern.matcher(user.name);
                java.util.regex.Matcher mentionMatcher = searchPattern.matcher(user.mentionName);

                if (nameMatcher.matches() || mentionMatcher.matches()) {
                    // A match at index 0 counts as a prefix match. The greedy leading .* makes
                    // start(1) the last qualifying position, so for "Bob Bobson" and "bo" it is 4
                    // and the flag is false.
                    Boolean firstName = nameMatcher.matches() && nameMatcher.start(1) == 0;
                    Boolean mentionCheck = mentionMatcher.matches() && mentionMatcher.start(1) == 0;

                    HashMap<String, Object> autoCompleteMatch = new HashMap<>();
                    autoCompleteMatch.put("name", user.name);
                    autoCompleteMatch.put("firstNameMatch", firstName);
                    autoCompleteMatch.put("mentionMatch", mentionCheck);
                    // True when the user's id is among the room's current occupant ids from the
                    // presence tracker; this feeds the sort score.
                    autoCompleteMatch.put("isInRoom", presenceTracker.getRoomOccupantIds(room.jid).contains(user.id));
                    autoCompleteMatch.put("user", user);

                    // If it does, add it to the autoCompleteMatches
                    autoCompleteMatches.add(autoCompleteMatch);
                }
            }

            //sort our autoCompleteMatches.
            Collections.sort(autoCompleteMatches, new AutoCompleteComparator());
            Sawyer.i("ChatActivity", "Updated autocomplete with %d users", autoCompleteMatches.size());
        }
    }

    /**
     * Rebuilds the matches, then the visible list. Runs from the debounce runnable and from
     * setUsers, so a new user list refreshes suggestions for the current search without a
     * keystroke.
     */
    void updateAutoComplete() {
        synchronized (autoCompleteMatches) {
            updateAutoCompleteMatches();
        }
        afterUpdateAutoComplete();
    }

    void afterUpdateAutoComplete() {
        synchronized (autoCompleteMatches) {
            // Copies only the User objects into the adapter's list, in sorted order.
            autoCompleteList.clear();
            for (HashMap<String, Object> match : autoCompleteMatches) {
                autoCompleteList.add((User) match.get("user"));
            }

            // Hidden when nothing matches or no mention is being typed, such as when setUsers
            // triggers an update with no active search.
            if (autoCompleteList.isEmpty() || mentionSearch == null) {
                hideMentionAutocomplete();
            }
            else {
                showMentionAutocomplete();
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // we debounce the autocompleter so keystrokes aren't a big deal
        // cancel pending updates
        autoCompleteHandler.removeCallbacks(mentionUpdateRunnable);

        // figure out if we should be matching and if so, what text we should match
        String message = s.toString();
        // Matched against the whole text, not the text before the cursor, so only a mention at the
        // very end of the message opens the list.
        Matcher replaceMatcher = MENTION_REPLACE_PATTERN.matcher(message);

        if (replaceMatcher.matches()) {
            mentionSearch = replaceMatcher.group(1);
            // The 200 ms delay restarts with each edit, so typing "@bob" quickly runs one search
            // for "bob".
            autoCompleteHandler.postDelayed(mentionUpdateRunnable, 200);
        }
        else {
            mentionSearch = null;
            // Hidden at once rather than after the delay, so the list closes as soon as a space or
            // other non-word character ends the mention.
            hideMentionAutocomplete();
        }
    }

    /**
     * Chooses a user source from the room's privacy and whether the presence tracker has already
     * fetched its participants; every emitted list reaches setUsers on the main thread.
     */
    public void setRoom(final Room room) {
        this.room = room;

        Action1<List<User>> onNext = new Action1<List<User>>() {
            @Override
            public void call(List<User> users) {
                setUsers(users);
            }
        };
        LogErrorAction onError = new LogErrorAction(TAG, "Unable to fetch users for room %s", room);
        Action0 onCompleted = new Action0() {
            @Override
            public void call() {
                Sawyer.v(TAG, "Autocompleter finished observing all users");
            }
        };

        // Private room with participants already known: suggestions come only from current
        // occupants, refreshed on each change of the occupant set.
        if (room.isPrivate()
            && presenceTracker.hasRoomParticipantsBeenCalledForJid(JIDUtils.bare(room.jid))) {
            // Each occupant set becomes a stream of occupant ids that getUsers resolves into a
            // user list.
            Subscription s = presenceTracker.observeOccupants(JIDUtils.bare(room.jid))
                .flatMap(new Func1<Set<OccupantStatus>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(
                        final Set<OccupantStatus> occupantStatuses) {
                        return userRepo
                            .getUsers(Observable.create(new Observable.OnSubscribe<Integer>() {
                                @Override
                                public void call(Subscriber<? super Integer> subscriber) {
                                    for (OccupantStatus occ : occupantStatuses) {
                                        subscriber.onNext(occ.getOccupantId());
                                    }

                                    subscriber.onCompleted();
                                }
                            }));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onCompleted);
            subscriptions.add(s);
        }
        else if (room.isPrivate()){
            // We need to delay calling observeOccupants to fetch presence until fetchPresence has
            // been called on PresenceTracker.

            final Subscription userSub = userRepo
                .observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onCompleted);;

            Subscription s = presenceTracker.observeOccupants(JIDUtils.bare(room.jid))
                .flatMap(new Func1<Set<OccupantStatus>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(
                        final Set<OccupantStatus> occupantStatuses) {
                        return userRepo
                            .getUsers(Observable.create(new Observable.OnSubscribe<Integer>() {
                                @Override
                                public void call(Subscriber<? super Integer> subscriber) {
                                    // Returning without onCompleted leaves this inner stream
                                    // silent; the next occupant set checks again.
                                    if (!presenceTracker.hasRoomParticipantsBeenCalledForJid(JIDUtils.bare(room.jid))) {
                                        return;
                                    }

                                    // Once participants are known the all-users stream is dropped,
                                    // so only occupant lists reach setUsers afterwards.
                                    userSub.unsubscribe();

                                    for (OccupantStatus occ : occupantStatuses) {
                                        subscriber.onNext(occ.getOccupantId());
                                    }

                                    subscriber.onCompleted();
                                }
                            }));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onCompleted);

            subscriptions.add(userSub);
            subscriptions.add(s);
        }
        else {
            // Non-private rooms offer every user the repository emits.
            Subscription s = userRepo
                .observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onCompleted);
            subscriptions.add(s);
        }
    }

    /**
     * Adds FAKE_HERE_USER, FAKE_ALL_USER and FAKE_DORY_USER in place to the list it receives when
     * contains reports them absent, so a list that already holds them gets no duplicates. Each
     * insert goes to index 0, leaving DORY, ALL, HERE ahead of the real users.
     */
    private void setUsers(List<User> users) {
        if (!users.contains(UserRepository.FAKE_HERE_USER)) {
            users.add(0, UserRepository.FAKE_HERE_USER);
        }

        if (!users.contains(UserRepository.FAKE_ALL_USER)) {
            users.add(0, UserRepository.FAKE_ALL_USER);
        }

        if (!users.contains(UserRepository.FAKE_DORY_USER)) {
            users.add(0, UserRepository.FAKE_DORY_USER);
        }

        this.users = users;
        updateAutoComplete();
    }

    public void setMentionAutoCompleterListener(MentionAutoCompleterListener listener) {
        this.mentionListener = listener;
    }

    /**
     * The CompositeSubscription is then unsubscribed, and RxJava unsubscribes anything later added
     * to it, so subscriptions from a later setRoom call are cancelled as they are added.
     */
    public void onDestroy() {
        subscriptions.unsubscribe();
    }

    /**
     * Puts FAKE_ALL_USER first, then FAKE_HERE_USER, both found by identity; all other entries,
     * FAKE_DORY_USER included, go by descending score, then name.
     */
    public static class AutoCompleteComparator implements Comparator<HashMap<String, Object>> {
        @Override
        public int compare(HashMap<String, Object> object1, HashMap<String, Object> object2) {
            User user1 = (User) object1.get("user");
            User user2 = (User) object2.get("user");

            // Special case for the @all, which always comes first
            if (UserRepository.FAKE_ALL_USER == user1) {
                return -1;
            }

            if (UserRepository.FAKE_ALL_USER == user2) {
                return 1;
            }

            // Special case for the @here, which comes right after @all
            if (UserRepository.FAKE_HERE_USER == user1) {
                return -1;
            }

            if (UserRepository.FAKE_HERE_USER == user2) {
                return 1;
            }


            // Give users like @bill a 2 bonus if they also have a firstname match
            // which can definitely surface non first name matches.
            int user1Score = 0;
            // Scores: name prefix +2, in the room +3, mention-name prefix without a name prefix
            // +4. Example: "Bob" in the room scores 5, an absent user whose mention name but not
            // name starts with the search scores 4, and one found only mid-name while in the room
            // scores 3.
            if ((Boolean) object1.get("firstNameMatch")) {
                user1Score += 2;
            }

            // Give users who are in the room a 3 bonus, which can surface
            // any name match
            if ((Boolean) object1.get("isInRoom")) {
                user1Score += 3;
            }

            // Give a mention match if the firstname doesn't match, for user who want to pollute the
            // mention autocomplete.
            if (!(Boolean) object1.get("firstNameMatch") && (Boolean) object1.get("mentionMatch")) {
                user1Score += 4;
            }

            int user2Score = 0;
            if ((Boolean) object2.get("firstNameMatch")) {
                user2Score += 2;
            }

            if ((Boolean) object2.get("isInRoom")) {
                user2Score += 3;
            }

            if (!(Boolean) object2.get("firstNameMatch") && (Boolean) object2.get("mentionMatch")) {
                user2Score += 4;
            }

            // Finally order any matches with equal ranking by alphabetical order.
            if (user1Score > user2Score) {
                return -1;
            }
            else if (user2Score > user1Score) {
                return 1;
            }
            else {
                // Ties fall back to String.compareTo on the display name, which is case-sensitive,
                // so "Zoe" sorts before "adam".
                return ((String) object1.get("name")).compareTo((String) object2.get("name"));
            }
        }
    }

    /**
     * Optional; with no listener set the list still shows and hides.
     */
    public interface MentionAutoCompleterListener {
        void onMentionAutoCompleterShown();
        void onMentionAutoCompleterHidden();
    }
}
