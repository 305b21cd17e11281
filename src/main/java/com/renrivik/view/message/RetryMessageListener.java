/*
 * Callback interface that receives a RenriVikMessage to retry or to delete.
 */
package com.renrivik.view.message;

import com.renrivik.model.RenriVikMessage;

public interface RetryMessageListener {

    void onRetryMessage(RenriVikMessage message);

    void onDeleteMessage(RenriVikMessage message);
}
