/*
 * Brings the locally cached user roster in line with the server, using the same request, apply,
 * hash-check and retry sequence as the room sync. Changed users are written to the user
 * repository. RosterUpdatedEvent posts tell listeners the roster changed: before the request when
 * more than one cached version exists, and after each write step. Retry state and the cancellation
 * flag are inherited, and the result reaches the callback through onSyncSuccess or onSyncFailure.
 */
package com.renrivik.api;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.http.model.ChangedUser;
import com.renrivik.http.model.SyncItem;
import com.renrivik.http.model.UserSyncResponse;
import com.renrivik.model.UserDataMapper;
import com.renrivik.repositories.UserRepository;
import com.renrivik.xmpp.RenriVikXmppService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserState extends CacheSyncable {
  private static final String TAG = "UserSyncService";

  Scheduler timerScheduler = Schedulers.computation();

  private final UserRepository userRepository;
  private final HttpApi api;

  public UserState(UserRepository userRepository, HttpApi api, RenriVikXmppService xmppService) {
    super(xmppService);
    this.userRepository = userRepository;
    this.api = api;
    this.isCancelled = false;
  }

  @Override
  public void start(boolean reconnect) {
    isReconnection = reconnect;
    UserSyncResponse response;
    if (isCancelled) {
      logCancellation();
      return;
    }
    // Reconnect skips the request; the empty user list still posts roster events in addToCache
    // before the hash check decides.
    if (reconnect) {
      response = new UserSyncResponse();
      response.changedUsers = new ArrayList<ChangedUser>();
    } else {
      List<VersionIDPair> versions = userRepository.getVersions().toBlocking()
          .firstOrDefault(Collections.<VersionIDPair>emptyList());
      Map<String, String> versionIds = createVersionIdMap(versions);
      boolean updateRoster = !versionIds.isEmpty();
      // The event needs a non-empty version map and more than one version pair; a single cached
      // pair posts nothing.
      if (updateRoster && (versions.size() > 1)) {
        new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.UPDATES, new ArrayList<>()).post();
      }
      Sawyer.d(TAG, "User Sync Callable Running");
      if (isCancelled) {
        logCancellation();
        return;
      }
      response = api.syncUsers(true, versionIds);
      // A successful code here is what later lets exhausted hash retries end in success.
      if (HttpApi.isSyncResponseSuccessful(response.responseCode)) {
        didWeEverReceiveA200 = true;
      }
    }
    if (isCancelled) {
      logCancellation();
      return;
    }

    if (response.error) {
      handleErrorResponse(response);
    } else {
      handleResponse(response);
    }
  }

  @Override
  protected void logCancellation() {
    Sawyer.e(TAG, "User Sync Cancelled");
  }

  /**
   * A null server hash counts as a mismatch and leads to a retry, or to the final
   * success-or-failure choice once retries are spent.
   */
  private boolean validateHash() {
    String userServerHash = getLatestServerUserHash();
    if (userServerHash == null) {
      return false;
    }
    String userLocalHash = userRepository.generateLocalUserVersionHash();
    Sawyer.d(TAG, "userServerHash = %s", userServerHash);
    Sawyer.d(TAG, "userLocalHash = %s", userLocalHash);
    return userLocalHash.equals(userServerHash);
  }

  /**
   * Deleted users are collected by id into a set, so a repeated id is removed once; the others are
   * mapped and added in one batch. A throw from either write returns false; an empty change list
   * returns true.
   */
  private boolean addToCache(SyncItem item) {
    UserSyncResponse response = (UserSyncResponse) item;
    List<UserData> usersToAdd = new ArrayList<>(response.changedUsers.size());
    Set<Integer> usersToRemove = new HashSet<>();
    for (ChangedUser u : response.changedUsers) {
      if (u.isDeleted) {
        usersToRemove.add(u.id);
      } else {
        usersToAdd.add(UserDataMapper.toData(u));
      }
    }
    if (!usersToAdd.isEmpty()) {
      try {
        userRepository.addRaw(usersToAdd).toBlocking().first();
      } catch (Exception e) {
        Sawyer.e(TAG, e, "Error adding new users to repository");
        return false;
      }
    }
    // Posted after the add step even when nothing was added, and posted again after removals, so a
    // successful call sends two events.
    new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.UPDATES, new ArrayList<>()).post();

    if (!usersToRemove.isEmpty()) {
      try {
        userRepository.remove(usersToRemove).toBlocking().first();
      } catch (Exception e) {
        Sawyer.e(TAG, e, "Error removing old users from repository");
        return false;
      }
    }
    new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.UPDATES, new ArrayList<>()).post();

    return true;
  }

  private void handleResponse(SyncItem item) {
    UserSyncResponse response = (UserSyncResponse) item;

    if (isCancelled) {
      logCancellation();
      return;
    } else if (!addToCache(response)) {
      Sawyer.e(TAG, "User Sync Failed trying to Map diff to cache. Falling back to download the world");
      onSyncFailure();
      return;
    } else if (isCancelled) {
      logCancellation();
      return;
    } else if (!validateHash()) {
      if (isCancelled) {
        logCancellation();
        return;
      } else if (numOfSyncAttempts < NUMBER_OF_RETRIES) {
        // Shares the counter with handleErrorResponse, so hash mismatches and error responses draw
        // from one retry budget.
        ++numOfSyncAttempts;
        retrySync();
      } else {
        // With retries spent, a mismatch passes only if a successful response arrived at some
        // point.
        if (didWeEverReceiveA200) {
          onSyncSuccess();
        } else {
          onSyncFailure();
        }
      }
    } else {
      onSyncSuccess();
    }
  }

  private void handleErrorResponse(SyncItem item) {
    Sawyer.d(TAG, "User Sync Failed, Coral Error");
    Sawyer.d(TAG, "Error: %s", item.toString());
    // 403 and 404 give up immediately; other errors retry until the counter reaches
    // NUMBER_OF_RETRIES.
    if (numOfSyncAttempts < NUMBER_OF_RETRIES
        && item.responseCode != HttpURLConnection.HTTP_FORBIDDEN
        && item.responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
      ++numOfSyncAttempts;
      retrySync();
    } else {
      onSyncFailure();
    }
  }

  private void retrySync() {
    if (isCancelled) {
      logCancellation();
      return;
    }

    // From a reconnect the retry is immediate and synchronous; start(false) clears isReconnection,
    // so further retries use the delay.
    if (isReconnection) {
      start(false);
    } else {
      // The delay length comes from the inherited getWaitIntervalInMilliSeconds, and start then
      // runs on the computation scheduler.
      Observable.timer(getWaitIntervalInMilliSeconds(), TimeUnit.MILLISECONDS, timerScheduler)
          .subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
              start(false);
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
              onSyncFailure();
            }
          });
    }
  }

  /**
   * Takes effect at the next isCancelled check; a timer already scheduled still calls start, which
   * then stops at once.
   */
  @Override public void cancel() {
    isCancelled = true;
  }

  @Override public void setCallback(CacheSyncService.CacheSyncServiceCallback callback) {
    this.callback = callback;
  }
}
