/*
 * Wraps the Hipstor user store, mapping stored UserData to User on reads and back on writes, and
 * answers lookups by jid, mention name, id, email and nickname. Three fixed pseudo-users for the
 * all, here and RenriVik mentions are built from string resources in the constructor. They are
 * returned for their special jids without touching the store. The constructor also subscribes to
 * the store's user list and rebuilds a mention regex whenever the list settles, which
 * getMentionRegex exposes. Some methods block the caller with toBlocking to return plain values.
 */
package com.renrivik.repositories;

import android.content.Context;

import com.renrivik.R;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.hipstor.repo.UserDataRepository;
import com.renrivik.model.User;
import com.renrivik.model.UserDataMapper;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.PatternUtils;
import com.renrivik.util.VersionHasher;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserRepository {

    /**
     * Static, so each new UserRepository replaces the fake users seen by every reader of these
     * fields.
     */
    public static User FAKE_ALL_USER;

    private static final String FAKE_ALL_USER_JID = "all@special.mention.renrivik.com";

    public static User FAKE_HERE_USER;

    private static final String FAKE_HERE_USER_JID = "here@special.mention.renrivik.com";

    public static User FAKE_DORY_USER;

    private static final String FAKE_DORY_USER_JID = "dory@special.mention.renrivik.com";

    private static final String TAG = "UserRepository";

    private VersionHasher hasher = new VersionHasher();

    private final UserDataRepository userCache;

    /**
     * Debouncing and subscription run on separateThread, and the mention regex is assigned on
     * mainThread. The two-argument constructor passes the Android main thread and Schedulers.io().
     */
    private final Scheduler mainThread, separateThread;

    /**
     * Quiet period, in milliseconds, that the user list must hold before the mention regex is
     * rebuilt. It is read when subscribeToMentionRegex builds its chain, so a change only affects
     * subscriptions made afterwards.
     */
    static int MENTION_REGEX_DEBOUNCE = 1000;

    /**
     * Null until the first debounced user list arrives, at least 1000 ms after the store first
     * emits, so callers of getMentionRegex must handle null.
     */
    private Pattern mentionRegex;

    public UserRepository(Context ctx, Hipstor cache, Scheduler scheduleOnMainThread, Scheduler scheduleOnSeparateThread) {

        this.mainThread = scheduleOnMainThread;
        this.separateThread = scheduleOnSeparateThread;

        FAKE_ALL_USER = new User.FakeUser(
            ctx.getString(R.string.at_all_description),
            "all",
            FAKE_ALL_USER_JID);

        FAKE_HERE_USER = new User.FakeUser(
            ctx.getString(R.string.at_here_description),
            "here",
            FAKE_HERE_USER_JID);


        FAKE_DORY_USER = new User.FakeUser(
            ctx.getString(R.string.at_renrivik_description),
            "RenriVik",
            FAKE_DORY_USER_JID);

        userCache = cache.users();

        // Called last so that userCache is already set when the subscription starts.
        subscribeToMentionRegex();
    }

    public UserRepository(Context ctx, Hipstor cache) {
        this(ctx, cache, AndroidSchedulers.mainThread(), Schedulers.io());
    }

    void subscribeToMentionRegex() {

        // Each new user list restarts the debounce timer, so a burst of writes produces one
        // rebuild from the last list. For example, lists at 0 ms and 600 ms give a single rebuild
        // at about 1600 ms.
        userCache.observe()
            .map(UserDataMapper.MAP_FROM_DATA_LIST)
            .debounce(MENTION_REGEX_DEBOUNCE, TimeUnit.MILLISECONDS, separateThread)
            .subscribeOn(separateThread)
            .observeOn(mainThread)
            .map(new Func1<List<User>, List<String>>() {
                @Override public List<String> call(List<User> users) {
                    List<String> mentionNames = new ArrayList<>(users.size());
                    for (User user : users) {
                        mentionNames.add(user.mentionName);
                    }
                    return mentionNames;
                }
            })
            .subscribe(new Action1<List<String>>() {
                @Override public void call(List<String> nicknames) {
                    // Replaces the whole pattern with one built from the current mention names, so
                    // users who have been removed stop matching.
                    mentionRegex = PatternUtils.buildMentionRegexForNames(nicknames);
                }
            });

    }

    public Observable<User> getUserInfo(String jid) {

        // The three special jids are compared exactly as given, before JIDUtils.bare runs. Any
        // other jid goes through bare and then to the store.
        if (FAKE_ALL_USER_JID.equals(jid)) {
            return Observable.just(FAKE_ALL_USER);
        }
        else if (FAKE_HERE_USER_JID.equals(jid)) {
            return Observable.just(FAKE_HERE_USER);
        }
        else if (FAKE_DORY_USER_JID.equals(jid)) {
            return Observable.just(FAKE_DORY_USER);
        }

        return userCache.getByJid(JIDUtils.bare(jid)).map(UserDataMapper.MAP_FROM_DATA);
    }

    public Observable<User> getUserByMentionName(String mentionName) {
        return userCache.getByMentionName(mentionName).map(UserDataMapper.MAP_FROM_DATA);
    }

    public Observable<User> getUserByUserId(int userId) {
        return userCache.get(String.valueOf(userId)).map(UserDataMapper.MAP_FROM_DATA);
    }

    public Observable<List<User>> observe() {
        return userCache.observe().map(UserDataMapper.MAP_FROM_DATA_LIST);
    }

    public Observable<List<User>> getAll() {
        return userCache.getAll().map(UserDataMapper.MAP_FROM_DATA_LIST);
    }

    public Observable<SqlBrite.Query> watch() {
        return userCache.watch();
    }

    public Observable<Boolean> containsJid(String jid) {
        return userCache.contains(JIDUtils.bare(jid));
    }

    public Observable<String> getJidForNickname(String nickname) {
        return userCache.getByName(nickname)
            .map(UserDataMapper.MAP_FROM_DATA).map(new Func1<User, String>() {
                @Override public String call(User user) {
                    // A missing user yields an empty string rather than null.
                    return user == null ? "" : user.jid;
                }
            });
    }

    public Observable<User> getUserByEmail(String email) {
        return userCache.getByEmail(email).map(UserDataMapper.MAP_FROM_DATA);
    }

    public void associateDisplayName(final String jid, final String displayName) {

        // Blocks the calling thread until the lookup and any write emit once or finish. Nothing is
        // written when no user is stored for the jid, or when the stored name already equals
        // displayName. A null stored name is always replaced.
        userCache.getByJid(JIDUtils.bare(jid)).flatMap(new Func1<UserData, Observable<Boolean>>() {

            @Override public Observable<Boolean> call(UserData user) {
                if (user == null) return Observable.empty();
                if (user.getName() != null && displayName.equals(user.getName())) {
                    return Observable.empty();
                }

                final UserData updatedUser = UserData.newBuilder(user).name(displayName).build();
                return userCache.add(updatedUser);
            }
        }).toBlocking().firstOrDefault(null);
    }

    public Observable<Boolean> add(User user) {
        return userCache.add(UserDataMapper.toData(user));
    }

    public Observable<Integer> remove(Collection<Integer> userIds) {
        // Store keys are strings, so ids [5, 12] become {"5", "12"}, in the collection's iteration
        // order.
        String[] ids = new String[userIds.size()];

        int i = 0;
        for (Integer id : userIds) {
            ids[i++] = String.valueOf(id);
        }
        return userCache.remove(ids);
    }

    public Observable<Boolean> addRaw(Collection<UserData> users) {
        // Every count the store emits becomes true, so the Boolean only signals that the write
        // emitted.
        return userCache.add(users).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                return true;
            }
        });
    }

    public Observable<Integer> add(Collection<User> users) {

        // The caller's collection is copied at once, so later changes to it are not written.
        // Conversion to UserData and the store write wait until subscription and are redone on
        // each subscription.
        final ArrayList<User> usersArrayList = new ArrayList<>(users);

        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {

                final Collection<UserData> userDatas = new ArrayList<>(usersArrayList.size());

                for (User user : usersArrayList) {
                    userDatas.add(UserDataMapper.toData(user));
                }

                return userCache.add(userDatas);
            }
        });
    }

    public Observable<Boolean> isEmpty() {
        return userCache.size().map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // True only when the store reports a size of 0.
                return integer == 0;
            }
        });
    }

    public Observable<String> getDisplayName(String jid) {
        return userCache.getByJid(JIDUtils.bare(jid)).map(new Func1<UserData, String>() {
            @Override
            public String call(UserData userData) {
                // Gives an empty string when no user is stored for the jid; a stored user without
                // a name gives that null name.
                return userData == null ? "" : userData.getName();
            }
        });
    }

    public Observable<List<User>> getUsers(Observable<Integer> userIds) {

        return userCache.getById(userIds).map(UserDataMapper.MAP_FROM_DATA_LIST);
    }

    public Observable<List<VersionIDPair>> getVersions() {
        return userCache.getVersions();
    }

    public String generateLocalUserVersionHash() {
        // Blocks until the store emits its version list, falling back to an empty list if it
        // finishes without one, then hashes the pairs with VersionHasher.
        List<VersionIDPair> versions = getVersions().toBlocking().firstOrDefault(Collections.<VersionIDPair>emptyList());
        return hasher.createVersionHash(versions);
    }

    public Pattern getMentionRegex() {
        return mentionRegex;
    }

    public Observable<Integer> invalidate() {
        return userCache.clear();
    }

    public Observable<Integer> size() {
        return userCache.size();
    }
}
