/*
 * Runs file shares in the background one at a time and mirrors each share's progress in a system
 * notification. A submitted file and target become an Upload, which is shown as a waiting
 * notification, recorded in uploadMap under its notification ID and queued on the single-thread
 * executor. On the worker thread, Upload.run marks it active and hands it to HttpApi.shareFile,
 * which reports progress through onProgress and returns the final state; handleStateTransition
 * then updates the notification and analytics. The notification ID is the handle for retryUpload
 * and cancelUpload, and file-scheme paths are reference-counted so the file is deleted after the
 * last counted upload of it completes or is cancelled.
 */
package com.renrivik.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsFileEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.UploadRetryHandler;
import com.renrivik.util.FileInfo;
import com.renrivik.util.JIDUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class FileUploader {
    private static final String TAG = FileUploader.class.getSimpleName();

    /**
     * Starting value for lastNotifId; incrementAndGet hands the first Upload 101, the next 102,
     * and so on.
     */
    private static final int BASE_NOTIF_ID = 100;

    private final NotificationManager notificationManager;
    private final RenriVikApplication app;
    private final RepositoryManager repoManager;
    private final HttpApi api;
    private final AppStateManager appState;

    /**
     * A single worker thread, so queued uploads run one after another in submission order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    // in-progress uploads. (good to keep keyed by ID)
    private Map<Integer, Upload> uploadMap = new ConcurrentHashMap<>(3);
    // keep track of handles to files vs. in progress uploads.
    private Map<String, Integer> fileRefCountMap = new ConcurrentHashMap<>(3);
    // source of notification IDs for new uploads
    private final AtomicInteger lastNotifId = new AtomicInteger(BASE_NOTIF_ID);

    /**
     * Accent color resolved once in the constructor and applied to every upload notification.
     */
    private int hcBlue;

    public FileUploader(NotificationManager notificationManager, RenriVikApplication app,
                         RepositoryManager repoManager, HttpApi api, AppStateManager appState) {
        this.notificationManager = notificationManager;
        this.app = app;
        this.repoManager = repoManager;
        this.api = api;
        this.appState = appState;
        hcBlue = app.getResources().getColor(R.color.launcher_icon_color);
    }

    /**
     * toast, create upload record and fwd to overloaded submitUploadRequest().
     *
     *     returns notification ID
     */
    public int submitUploadRequest(String jid, String message, FileInfo fileInfo) {
        // The Upload is fully registered and queued before the toast is shown; the returned ID is
        // what retryUpload and cancelUpload take.
        int notifId = submitUploadRequest(new Upload(jid, message, fileInfo));
        Toast.makeText(app, R.string.uploading, Toast.LENGTH_SHORT).show();
        return notifId;
    }

    int submitUploadRequest(Upload upload) {
        // The notification goes up first so its cancel action exists before the worker can start.
        upload.showNotification();
        // The map entry and the reference count are added before submit, so a fast completion on
        // the worker removes and decrements entries that already exist instead of racing ahead of
        // them.
        uploadMap.put(upload.notifId, upload);
        incrementReferenceCount(upload);
        executor.submit(upload);
        return upload.notifId;
    }

    /**
     * Only a FAILED upload can be retried; it keeps its uploadMap entry and file reference.
     * COMPLETE and CANCELLED remove their entry. The same Upload, with the same notification ID,
     * is queued again.
     */
    public boolean retryUpload(int notifId) {
        Upload upload = uploadMap.get(notifId);
        if (upload != null && upload.getState() == UploadState.FAILED) {
            upload.state = UploadState.NEW;
            upload.showNotification();
            // The reference count is not incremented again, because the FAILED branch of
            // handleStateTransition never decremented it.
            executor.submit(upload);
            return true;
        }
        Sawyer.e(TAG, "tried to retry upload %s which is no longer in progress", notifId);
        return false;
    }

    public boolean cancelUpload(int notifId) {
        Upload upload = uploadMap.get(notifId);
        if (upload != null) {
            // Only marks the Upload CANCELLED and stops its call; the map entry and reference
            // count are released later by handleStateTransition when run finishes.
            upload.cancel();
            return true;
        }
        Sawyer.e(TAG, "tried to cancel upload %s which is no longer in progress", notifId);
        return false;
    }

    private void incrementReferenceCount(Upload upload) {
        // keep track of file handles
        Uri fileUri = upload.fileInfo.getUri();
        // Only file-scheme URIs are counted, since only those paths can be deleted with File
        // later; other schemes are never tracked or deleted.
        if ("file".equals(fileUri.getScheme())) {
            String path = fileUri.getPath();
            // The get, add and put must happen as one step with the decrement in Upload, so the
            // map itself is locked despite being concurrent.
            synchronized (fileRefCountMap) {
                Integer count = fileRefCountMap.get(path);
                count = (count == null) ? 1 : count + 1;
                fileRefCountMap.put(path, count);
            }
        }
    }

    /**
     * One queued share: it owns its notification builder, runs on the executor, and receives
     * progress callbacks from HttpApi.
     */
    class Upload implements HttpApi.HttpProgressApiCallback, Runnable {
        private final String targetJid;
        private final String message;
        private final FileInfo fileInfo;
        /**
         * Resolved from the target JID at construction; its jid and name feed the notification and
         * the visible-chat check, while targetJid feeds analytics.
         */
        private final ChatHost host;

        private UploadState state;

        private final int notifId;
        NotificationCompat.Builder notifBuilder;

        public Upload(String targetJid, String message, FileInfo fileInfo) {
            this.targetJid = targetJid;
            this.message = message;
            this.fileInfo = fileInfo;
            this.notifBuilder = new NotificationCompat.Builder(app);
            this.notifId = lastNotifId.incrementAndGet();
            this.host = repoManager.getChatHost(targetJid);
            state = UploadState.NEW;
        }

        UploadState getState() {
            return state;
        }

        private void showNotification() {
            // The builder is reused when a failed upload is retried, so old actions such as retry
            // are cleared before the cancel action is added again.
            clearActions();
            Intent i = UploadRetryHandler.createCancelIntent(app, notifId);
            // Using notifId as the request code gives each upload its own cancel PendingIntent;
            // FLAG_ONE_SHOT lets it fire once.
            PendingIntent cancel = PendingIntent.getService(app, notifId, i,
                    PendingIntent.FLAG_ONE_SHOT);

            Intent intent = NotificationRoutingService.createIntent(app, host.jid, notifId);
            // Request code 0 is shared by every upload, so when a matching PendingIntent already
            // exists, FLAG_UPDATE_CURRENT replaces its extras with this one.
            PendingIntent pendingIntent = PendingIntent.getService(app, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Indeterminate progress until the first onProgress call switches to a 0..100 bar.
            notifBuilder
                    .setContentTitle(app.getString(R.string.waiting_to_share_x, fileInfo.getName()))
                    .setContentText(host.name)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setColor(hcBlue)
                    .setTicker(app.getString(R.string.waiting_to_share_x, fileInfo.getName()))
                    .setContentIntent(pendingIntent)
                    .addAction(new NotificationCompat.Action(
                            R.drawable.ic_action_close,
                            app.getString(R.string.cancel), cancel))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setProgress(0, 0, true);

            notificationManager.notify(notifId, notifBuilder.build());
        }

        // runs on non-main thread.
        @Override
        public void run() {
            try {
                // Whatever happens, the finally block still applies the resulting state to the
                // notification and releases resources where the state calls for it.
                upload();
            } catch (RuntimeException | Error e) {
                Sawyer.e(TAG, e, "RuntimeException while uploading %s", notifId);
                // bad code. do not swallow
                throw e;
            } catch (Throwable t) {
                Sawyer.e(TAG, t, "Continuing with next file");
                // continue with next file
            } finally {
                handleStateTransition();
            }
        }

        void upload() {
            // cancel() locks the same object, so either a queued cancellation is seen here and the
            // share is skipped, or ACTIVE is set first and cancel then stops the running call.
            synchronized (this) {
                if (state == UploadState.CANCELLED) {
                    return;
                }
                state = UploadState.ACTIVE;
            }

            notifBuilder.setContentTitle(app.getString(R.string.sharing_file_x, fileInfo.getName()))
                    .setTicker(app.getString(R.string.sharing_x, fileInfo.getName()));
            notificationManager.notify(notifId, notifBuilder.build());

            // The returned state decides which branch handleStateTransition takes afterwards.
            state = api.shareFile(app, notifId, host , message, fileInfo, this);
        }

        private synchronized void cancel() {
            state = UploadState.CANCELLED;
            api.cancelCall(notifId);
            notificationManager.cancel(notifId);
        }

        private void handleStateTransition() {
            // Turns the progress bar into a finished, swipe-dismissable notification and removes
            // the cancel action before the state-specific update.
            notifBuilder.setProgress(0, 0, false).setOngoing(false);
            //
            // remove any existing notification button
            //
            notifBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
            clearActions();
            sendAnalyticsEvent();
            switch (state) {
                // COMPLETE and CANCELLED release the map entry and file reference; FAILED keeps
                // both so retryUpload can find and reuse this Upload.
                case COMPLETE:
                    decrementReferenceCount();
                    // if upload complete & chat window visible, don't need a notification
                    if (appState.isAppVisible() && StringUtils.equals(appState.getFocusedJid(), host.jid)) {
                        notificationManager.cancel(notifId);
                    } else {
                        notifBuilder.setContentTitle(app.getString(R.string.hc_upload_complete));
                        notificationManager.notify(notifId, notifBuilder.build());
                    }
                    break;
                case FAILED:
                    // update notification to show failed state.
                    Intent i = UploadRetryHandler.createRetryIntent(app, notifId);
                    // Keyed by notifId like the cancel intent, so each failed upload has its own
                    // retry PendingIntent.
                    PendingIntent retry = PendingIntent.getService(app, notifId, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notifBuilder.addAction(new NotificationCompat.Action(
                            R.drawable.ic_stat_retry, app.getString(R.string.retry), retry));
                    notifBuilder.setContentTitle(app.getString(R.string.hc_upload_failed));
                    notificationManager.notify(notifId, notifBuilder.build());
                    break;
                case CANCELLED:
                    decrementReferenceCount();
                    notificationManager.cancel(notifId);
                    break;
                // NEW and ACTIVE leave the notification and bookkeeping untouched.
                default:
            }
        }

        private void clearActions() {
            if (notifBuilder.mActions != null) {
                notifBuilder.mActions.clear();
            }
        }

        /**
         * Example: two uploads of the same path make the count 2; the first to finish leaves 1,
         * the second reaches 0, deletes the file and drops the path entry.
         */
        private void decrementReferenceCount() {
            uploadMap.remove(notifId);
            // decrement ref. counts. delete file if 0.
            Uri fileUri = fileInfo.getUri();
            if ("file".equals(fileUri.getScheme())) {
                String path = fileUri.getPath();
                synchronized (fileRefCountMap) {
                    Integer count = fileRefCountMap.get(path);
                    // A missing count means the path was never counted, so nothing is deleted.
                    if (count != null) {
                        count--;
                        if (count == 0) {
                            File f = new File(path);
                            if (f.exists()) {
                                f.delete();
                            }
                            fileRefCountMap.remove(path);
                        } else {
                            fileRefCountMap.put(path, count);
                        }
                    }
                }
            }
        }

        private void sendAnalyticsEvent() {
            RenriVikAnalyticsEventType type;
            switch (state) {
                case COMPLETE:
                    // The target JID picks between the one-to-one and room event types.
                    type = JIDUtils.isUserJid(targetJid) ? RenriVikAnalyticsEventType.FILE_UPLOADED_OTO : RenriVikAnalyticsEventType.FILE_UPLOADED_ROOM;
                    break;
                case FAILED:
                    type = RenriVikAnalyticsEventType.FILE_UPLOAD_FAILED;
                    break;
                default:
                    Sawyer.d(TAG, "do not need to send an analytics event for %s", state);
                    return;
            }

            // extract extension from filename
            String extension = "none";
            int index = fileInfo.getName().lastIndexOf('.');
            if (index != -1) {
                extension = fileInfo.getName().substring(index + 1);
            }

            new RenriVikAnalyticsFileEvent(type, extension).post();
        }

        @Override
        public void onProgress(int percentFinished) {
            // Progress that arrives after a cancel is ignored, so the notification removed by
            // cancel() is not posted again.
            if (state == UploadState.CANCELLED) return;
            notifBuilder.setProgress(100, percentFinished, false);
            notificationManager.notify(notifId, notifBuilder.build());
        }

        @Override
        public String toString() {
            // Prefers the message text when it is non-empty; otherwise falls back to the file
            // name.
            String prettyPrint = fileInfo.getName();
            if (!StringUtils.isEmpty(message)) {
                prettyPrint = message;
            }

            return prettyPrint;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            // Equality depends only on fileInfo, message and targetJid; notifId and state are
            // ignored, so two submissions of the same file and message to the same target are
            // equal despite different notifications.
            Upload upload = (Upload) o;

            if (fileInfo != null ? !fileInfo.equals(upload.fileInfo) : upload.fileInfo != null)
                return false;
            if (message != null ? !message.equals(upload.message) : upload.message != null)
                return false;
            if (targetJid != null ? !targetJid.equals(upload.targetJid) : upload.targetJid != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields as equals with the usual multiplier of 31, so equal
            // uploads hash alike.
            int result = fileInfo != null ? fileInfo.hashCode() : 0;
            result = 31 * result + (message != null ? message.hashCode() : 0);
            result = 31 * result + (targetJid != null ? targetJid.hashCode() : 0);
            return result;
        }
    }
}
