/*
 * Runs the room and user cache syncs in parallel and reports each result through callbacks
 * supplied by the caller. Callers fill a shared runnable queue with setUpQueue,
 * setUpQueueForReconnection or addCallableToQueue, then call start, which drains the queue on a
 * helper thread into a small thread pool. Each sync runnable builds a RoomState or UserState and
 * keeps it so that cancelSyncService can stop it. isSyncing stays true from start until both the
 * room and user flags drop or the sync is cancelled, and a cancel made while idle turns the next
 * start into a no-op.
 */
package com.renrivik.api;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class CacheSyncService {

    public final static String TAG = CacheSyncService.class.getSimpleName();

    public static final int CORE_THREAD_POOL_SIZE = 2;
    public static final int MAXIMUM_THREAD_POOL_SIZE = 4;
    public static final int THREAD_TIME_OUT_IN_SECONDS = 10;

    /**
     * Static, so every instance shares one monitor; it guards the queue and the cancellation
     * block.
     */
    private static final Object LOCK = new Object();

    /**
     * Runnables wait here until start submits them; start empties the queue afterwards so that a
     * later start does not resubmit them.
     */
    private List<Runnable> queue = new ArrayList<>();

    private final ThreadHelper threadHelper;

    private volatile boolean isSyncing = false;

    /**
     * Each flag is raised when its runnable is submitted and lowered by the matching internal
     * callback; checkIfStillSyncing needs both to be false before it ends the sync.
     */
    private volatile boolean isRoomSyncing = false;
    private volatile boolean isUserSyncing = false;

    /**
     * SynchronousQueue holds no tasks, so each submit hands the runnable straight to a thread. Up
     * to four threads run at once, threads above the core two stop after ten idle seconds, and a
     * submit while four are busy is rejected by the executor's default policy.
     */
    private ThreadPoolExecutor tbe;
    private CacheSyncServiceCallback roomCallback;
    private CacheSyncServiceCallback userCallback;
    private Syncable roomState;
    private Syncable userState;

    private HttpApi api;
    private UserRepository userRepository;
    private RoomRepository roomRepository;
    private RenriVikApplication app;
    private RenriVikXmppService xmppService;

    private boolean isCancelled = false;

    @Inject
    public CacheSyncService(HttpApi api, final UserRepository userRepository
        , RenriVikApplication app, ThreadHelper threadHelper
        , RoomRepository roomRepository
        , RenriVikXmppService xmppService) {

        this.tbe = new ThreadPoolExecutor(CORE_THREAD_POOL_SIZE,
            MAXIMUM_THREAD_POOL_SIZE,
            THREAD_TIME_OUT_IN_SECONDS,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
        this.threadHelper = threadHelper;
        this.app = app;
        this.api = api;
        this.xmppService = xmppService;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
    }

    /**
     * Queues one first-time room sync and one user sync. The callbacks replace any earlier ones,
     * so every pending sync reports to the most recent pair.
     */
    public void setUpQueue(CacheSyncServiceCallback roomCallback, CacheSyncServiceCallback userCallback) {
        this.roomCallback = roomCallback;
        this.userCallback = userCallback;

        synchronized (LOCK) {
            queue.add(new RoomSyncRunnable());
            queue.add(new UserSyncRunnable());
        }
    }

    /**
     * Same as setUpQueue, except that the queued runnables start their states with the
     * reconnection flag set to true.
     */
    public void setUpQueueForReconnection(CacheSyncServiceCallback roomCallback, CacheSyncServiceCallback userCallback) {
        this.roomCallback = roomCallback;
        this.userCallback = userCallback;

        synchronized (LOCK) {
            queue.add(new RoomSyncReconnectionRunnable());
            queue.add(new UserSyncReconnectionRunnable());
        }
    }

    public void clearQueue() {
        synchronized (LOCK) {
            queue.clear();
        }
    }

    public int getQueueSize() {
        return queue.size();
    }

    public void addCallableToQueue(Runnable callable) {
        synchronized (LOCK) {
            queue.add(callable);
        }
    }

    public void start() {

        // A second start while a sync is running does nothing.
        if (!isSyncing){
            isSyncing = true;
            // isSyncing is cleared again in this branch, so only this start is skipped.
            if (isCancelled) {
                Sawyer.d(TAG, "Sync isCancelled block hit after start");
                logAndResetState();
                isSyncing = false;
            } else {
                // Draining runs on a thread supplied by threadHelper, so start returns before any
                // sync is submitted.
                threadHelper.submitWork(new Runnable() {
                    @Override
                    public void run() {
                        Sawyer.d(TAG, "Starting CacheSyncService");

                        synchronized (LOCK) {
                            // The flags are raised here, before submission. If the room sync
                            // finishes before the user runnable runs, isUserSyncing is already
                            // true, so checkIfStillSyncing keeps isSyncing set.
                            for (Runnable callable : queue) {
                                if (callable instanceof RoomSyncRunnable || callable instanceof RoomSyncReconnectionRunnable) {
                                    isRoomSyncing = true;
                                } else if (callable instanceof UserSyncRunnable || callable instanceof UserSyncReconnectionRunnable) {
                                    isUserSyncing = true;
                                }
                                tbe.submit(callable);
                            }
                            // clearQueue locks LOCK again, which Java allows because monitors are
                            // reentrant. Holding LOCK throughout means nothing can be added
                            // between submission and clearing.
                            clearQueue();
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancels whichever states exist, drops them, then marks the service idle.
     */
    public void cancelSyncService() {
        synchronized (LOCK) {
            if (roomState != null) {
                roomState.cancel();
                Sawyer.d(TAG, "Sync Cancelled for RoomState");
                roomState = null;
            }

            if (userState != null) {
                userState.cancel();
                Sawyer.d(TAG, "Sync Cancelled for UserState");
                userState = null;
            }

            if (!isSyncing) {
                // The next start only clears this flag instead of syncing.
                isCancelled = true;
                Sawyer.d(TAG, "Sync isCancelled set to TRUE");
            }

            // This runs after the check above, so the cancelled flag is set only when the cancel
            // arrives while idle.
            isSyncing = false;
        }
    }

    /**
     * Cancels the sync service only if it has
     * already been started. Otherwise this does nothing.
     */
    public void cancelSyncIfRunning() {
        if (isSyncing) {
            cancelSyncService();
        }
    }

    /**
     * If both users and Rooms have finished syncing we can reset the state to not syncing
     * and proceed as normal.
     */
    private void checkIfStillSyncing() {
        if (isSyncing && !isUserSyncing && !isRoomSyncing) {
            isSyncing = false;
        }
    }

    /**
     * Clears the cancelled flag.
     */
    protected void logAndResetState() {
        isCancelled = false;
        Sawyer.d(TAG, "Sync isCancelled set to FALSE");
    }

    /**
     * Clears the room flag and rechecks the overall state before forwarding, so roomCallback
     * already sees the updated flags. A setUpQueue method must have set roomCallback before a room
     * sync completes.
     */
    CacheSyncServiceCallback roomSyncerCallback = new CacheSyncServiceCallback() {
        @Override
        public void onSuccess() {
            isRoomSyncing = false;
            checkIfStillSyncing();
            roomCallback.onSuccess();
        }

        @Override
        public void onError() {
            isRoomSyncing = false;
            checkIfStillSyncing();
            roomCallback.onError();
        }

    };

    /**
     * Mirrors roomSyncerCallback for the user sync and forwards to userCallback.
     */
    CacheSyncServiceCallback userSyncerCallback = new CacheSyncServiceCallback() {
        @Override
        public void onSuccess() {
            isUserSyncing = false;
            checkIfStillSyncing();;
            userCallback.onSuccess();
        }

        @Override
        public void onError() {
            isUserSyncing = false;
            checkIfStillSyncing();;
            userCallback.onError();
        }

    };

    /**
     * Stores the new RoomState in roomState so that cancelSyncService can cancel it, and starts it
     * with false for a first-time sync.
     */
    private class RoomSyncRunnable implements Runnable {
        @Override
        public void run() {
            isRoomSyncing = true;
            roomState = new RoomState(roomRepository, app, api, xmppService);
            roomState.setCallback(roomSyncerCallback);
            roomState.start(false);

            Sawyer.d(TAG, "RoomSync Runnable Done");

        }
    }

    /**
     * User counterpart of RoomSyncRunnable; it keeps its UserState in userState.
     */
    private class UserSyncRunnable implements Runnable {

        @Override
        public void run() {
            isUserSyncing = true;
            userState = new UserState(userRepository, api, xmppService);
            userState.setCallback(userSyncerCallback);
            userState.start(false);

            Sawyer.d(TAG, "UserSync Runnable Done");

        }
    }

    /**
     * Same as RoomSyncRunnable but passes true to start, for a sync after reconnection.
     */
    private class RoomSyncReconnectionRunnable implements Runnable {
        @Override
        public void run() {
            isRoomSyncing = true;
            roomState = new RoomState(roomRepository, app, api, xmppService);
            roomState.setCallback(roomSyncerCallback);
            roomState.start(true);

            Sawyer.d(TAG, "RoomSync Runnable Done");

        }
    }

    private class UserSyncReconnectionRunnable implements Runnable {

        @Override
        public void run() {
            isUserSyncing = true;
            userState = new UserState(userRepository, api, xmppService);
            userState.setCallback(userSyncerCallback);
            userState.start(true);

            Sawyer.d(TAG, "UserSync Runnable Done");

        }
    }


    /**
     * Receives the outcome of a room or user sync after the service has updated its own flags.
     */
    public interface CacheSyncServiceCallback {

        void onSuccess();

        void onError();
    }
}
