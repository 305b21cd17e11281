/*
 * Collects read-state changes made on the main thread into one ReadStateOperationGroup held by a
 * singleton bean. markAsRead and leftRoom normalise the jid to its bare form, add an operation to
 * the group and log the group's current contents. getOperationGroup hands out that same live
 * group.
 */
package com.renrivik.services;

import android.os.Looper;

import com.renrivik.exception.NotOnMainThreadException;
import com.renrivik.model.unreadtracking.ReadStateOperationGroup;
import com.renrivik.util.DebugLog;
import com.renrivik.util.JIDUtils;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ReadStateManager {

    private static final String TAG = ReadStateManager.class.getSimpleName();

    private ReadStateOperationGroup currentOperationGroup = new ReadStateOperationGroup();

    public void markAsRead(String bareJid, String mid, long microsEpoch) {
        checkThreading();
        currentOperationGroup.addMarkAsReadOperation(JIDUtils.bare(bareJid), mid, microsEpoch);
        attemptToSendEvent();
    }

    public void leftRoom(String bareJid) {
        checkThreading();
        DebugLog.d(TAG, "UNREAD_TRACKING - Left room");
        currentOperationGroup.addRemoveOperation(JIDUtils.bare(bareJid));
        attemptToSendEvent();
    }

    public ReadStateOperationGroup getOperationGroup() {
        checkThreading();
        return currentOperationGroup;
    }

    private void attemptToSendEvent() {
        DebugLog.d(TAG, "UNREAD_TRACKING - " + currentOperationGroup.toString());
    }

    /**
     * Every public method calls this first. A call from any thread other than the main looper's
     * throws NotOnMainThreadException before the group is read or changed.
     */
    private void checkThreading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new NotOnMainThreadException(TAG);
        }
    }

}
