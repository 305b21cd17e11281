/*
 * Owns one SqlBrite-wrapped database and hands out a repository for each data kind, all built on
 * that same BriteDatabase instance. Callers reach data through the accessor methods. cleanupState
 * starts an asynchronous fix-up of message state and returns at once, while clear empties every
 * repository synchronously in a fixed order. Both go through the repositories rather than touching
 * the database directly, so any repository behaviour applies to them too.
 */
package com.renrivik.hipstor;

import android.database.sqlite.SQLiteOpenHelper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.hipstor.repo.AutoJoinDataRepository;
import com.renrivik.hipstor.repo.EmoticonDataRepository;
import com.renrivik.hipstor.repo.GroupDataRepository;
import com.renrivik.hipstor.repo.MessageDataRepository;
import com.renrivik.hipstor.repo.RoomDataRepository;
import com.renrivik.hipstor.repo.SessionDataRepository;
import com.renrivik.hipstor.repo.UserDataRepository;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import rx.Scheduler;
import rx.functions.Action1;

public class Hipstor {

    private static final String TAG = Hipstor.class.getSimpleName();

  private final BriteDatabase db;
    private final MessageDataRepository messages;
  private final RoomDataRepository rooms;
  private final UserDataRepository users;
  private final GroupDataRepository groups;
  private final AutoJoinDataRepository autojoin;
  private final EmoticonDataRepository emoticons;
  private final SessionDataRepository sessions;

    public Hipstor(SQLiteOpenHelper helper) {
        final SqlBrite sqlBrite = SqlBrite.create();
        db = sqlBrite.wrapDatabaseHelper(helper);
        messages = new MessageDataRepository(db);
    rooms = new RoomDataRepository(db);
    users = new UserDataRepository(db);
    groups = new GroupDataRepository(db);
    autojoin = new AutoJoinDataRepository(db);
    emoticons = new EmoticonDataRepository(db);
    sessions = new SessionDataRepository(db);
  }

  /**
   * Marks local messages that were never confirmed as failed.
   * @param scheduler The scheduler to run the database operation on.
   */
  public void cleanupState(Scheduler scheduler) {
    // The update runs on the given scheduler and its result is only logged. The subscription is
    // not kept, so it cannot be cancelled from here.
    messages.failUnconfirmedMessages().subscribeOn(scheduler).subscribe(new Action1<Integer>() {
      @Override
      public void call(Integer updated) {
        Sawyer.d(TAG, "Successfully cleaned up db state. Updated %d rows.", updated);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable e) {
        Sawyer.wtf(TAG, e, "Failed to clean up db state.");
      }
    });
  }

    public MessageDataRepository messages() {
        return messages;
    }

  public RoomDataRepository rooms() {
    return rooms;
  }

  /**
   * Blocks the calling thread until each clear's Observable completes, one after another, and
   * rethrows any error. last() also throws if an Observable completes without emitting. Groups and
   * users are cleared after everything else.
   */
  public void clear() {
    rooms.clear().toBlocking().last();
    messages.clear().toBlocking().last();

    autojoin.clear().toBlocking().last();
    emoticons.clear().toBlocking().last();
    sessions.clear().toBlocking().last();

    groups.clear().toBlocking().last();
    users.clear().toBlocking().last();
  }

  public UserDataRepository users() {
    return users;
  }

  public GroupDataRepository groups() {
    return groups;
  }

  public AutoJoinDataRepository autojoin() {
    return autojoin;
  }

  public EmoticonDataRepository emoticons() {
    return emoticons;
  }

  /**
   * Turns SqlBrite's own logging of database operations on or off.
   */
  public void setLogging(boolean logging) {
    db.setLoggingEnabled(logging);
  }

    public SessionDataRepository sessions() {
    return sessions;
  }
}
