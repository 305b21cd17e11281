/*
 * Message repository over the store's message table, converting between RenriVikMessage and
 * MessageData with MessageDataMapper. Plain messages are stored as they are. Edits are linked to
 * the message whose mid they replace, and ninja edits to the message whose text they correct. An
 * edit whose target cannot be found is stored with UNMATCHED_EDIT status. Bulk inserts store every
 * edit as unmatched first. Then reconcilePendingEdits runs each stored unmatched edit through
 * addItem again, inside one batch, so edits can be matched to targets that arrived in the same
 * list.
 */
package com.renrivik.repositories;

import android.database.Cursor;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.MessageData;
import com.renrivik.hipstor.repo.MessageDataRepository;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageStatus;
import com.renrivik.model.RenriVikNinjaEdit;
import com.renrivik.model.MessageDataMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import static com.renrivik.model.RenriVikNinjaEdit.getTextToReplace;
import static com.renrivik.model.MessageDataMapper.DATA_TO_LIST;
import static com.renrivik.model.MessageDataMapper.fromData;
import static com.renrivik.model.MessageDataMapper.toData;

public class HipstorMessageRepository implements MessageRepository {
    private static final String TAG = "HipstorMessageRepository";

    private ConcurrentHashMap<String, RenriVikMessage> pendingReplacements;

    protected final MessageDataRepository messageCache;

    public HipstorMessageRepository(Hipstor hipstor) {
        this.messageCache = hipstor.messages();
    }

    /**
     * Loads all unmatched edits, splits them into single messages, and runs each one back through
     * addItem inside one messageCache.batch call.
     */
    private Observable<Boolean> reconcilePendingEdits() {
        Observable<Boolean> changeObservable = messageCache.getUnmatchedEdits()
                .map(DATA_TO_LIST)
                .flatMap(new Func1<List<RenriVikMessage>, Observable<RenriVikMessage>>() {
                    @Override
                    public Observable<RenriVikMessage> call(List<RenriVikMessage> messages) {
                        return Observable.from(messages);
                    }
                })
                .flatMap(
                         new Func1<RenriVikMessage, Observable<Boolean>>() {
                             @Override
                             public Observable<Boolean> call(RenriVikMessage message) {
                                 return addItem(message);
                             }
                         })
                .concatWith(Observable.just(true));

        return messageCache.batch(changeObservable);
    }


    @Override
    public Observable<Integer> clear(String jid) {
        return messageCache.clear(jid);
    }

    @Override
    public Observable<List<RenriVikMessage>> observe(String jid, int limit) {
        return messageCache.observe(jid, limit)
                .map(DATA_TO_LIST);
    }

    @Override
    public Observable<String> latestMid(String jid) {
        return messageCache.latestMid(jid);
    }

    @Override
    public Observable<RenriVikMessage> latestMessage(String jid) {
        return messageCache.latest(jid).map(MessageDataMapper.MAP);
    }

    @Override
    public Observable<String> firstMid(String jid) {
        return messageCache.firstMid(jid);
    }

    private Observable<MessageData> findNinjaEditTarget(RenriVikMessage message) {
        // Example: a ninja edit is only looked up when it has a chat JID, a sender JID and a
        // non-zero time. Otherwise the empty result means addNinjaEdit's flatMap never runs and
        // nothing is stored.
        String textToReplace = getTextToReplace(message.messageBody);
        if(message.contextJid == null || message.fromJid == null || message.microsEpoch == 0) {
            return Observable.empty();
        }

        // The target is found by chat, sender, timestamp and the text being replaced.
        return messageCache.getByBody(message.contextJid, message.fromJid, message.microsEpoch, textToReplace);
    }

    @Override
    public Observable<Boolean> addItem(RenriVikMessage message) {

        Sawyer.d(TAG, "Adding item to repository: %s", message);

        // The ninja-edit check comes first, so a message flagged as both kinds takes the ninja
        // path.
        if (message.isNinjaEdit()) {
            return addNinjaEdit(message);
        } else if (message.isEdit()) {
            return addEdit(message);
        }

        return messageCache.add(toData(message));
    }

    private Observable<Boolean> updateOriginalMessageToPointToEdit(final MessageData data, final RenriVikMessage editMessage) {

        // Without a target the edit is stored as an unmatched edit. An edit of an edit is followed back
        // to the message it replaces; otherwise the target gets its lastEditId set and the edit is stored.
        final Observable<Boolean> targetUpdate;
        if(data == null) {

            RenriVikMessage updatedEdit = RenriVikMessage.newBuilder(editMessage).status(RenriVikMessageStatus.UNMATCHED_EDIT).build();
            return messageCache.add(toData(updatedEdit));
        } else if(data.replacesMid != null) {
            return messageCache.getByMid(data.replacesMid)
                    .flatMap(new Func1<MessageData, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(MessageData originalMessageData) {
                            return updateOriginalMessageToPointToEdit(originalMessageData, editMessage);
                        }
                    });
        } else {
            // The target record is copied with lastEditId set to the edit's cacheId.
            MessageData updatedMessageData = MessageData.newBuilder(data).lastEditId(editMessage.cacheId).build();
            targetUpdate = messageCache.add(updatedMessageData);

            // The edit row is written first, and the target update is subscribed only after it
            // emits; the batch wraps both writes.
            Observable<Boolean> editAdd = messageCache.add(toData(editMessage))
                    .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Boolean aBoolean) {
                            return targetUpdate;
                        }
                    });
            return messageCache.batch(editAdd);
        }
    }

    private Observable<Boolean> addEdit(final RenriVikMessage edit) {

        // The record with the replaced mid is looked up; a null emission goes to the unmatched
        // branch of updateOriginalMessageToPointToEdit.
        return messageCache.getByMid(edit.replacesMid)
                .flatMap(new Func1<MessageData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(MessageData data) {
                        return updateOriginalMessageToPointToEdit(data, edit);
                    }
                });
    }

    private Observable<Boolean> addNinjaEdit(final RenriVikMessage ninjaEdit) {
        return findNinjaEditTarget(ninjaEdit)
                .flatMap(new Func1<MessageData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(MessageData data) {
                        if(data != null) {
                            RenriVikMessage renrivikMessage = MessageDataMapper.fromData(data);

                            RenriVikMessage updatedOriginal = RenriVikMessage.newBuilder(renrivikMessage).latestEditId(ninjaEdit.cacheId).build();

                            // RenriVikNinjaEdit.correct gives back the target with the edit's
                            // substitution applied.
                            MessageData correctedData = RenriVikNinjaEdit.correct(ninjaEdit, data);

                            // Compared by identity: if correct returns the same instance, nothing
                            // is written and false is emitted.
                            if(correctedData == data) {
                                return Observable.just(false);
                            } else {
                                Observable<Boolean> updateOriginal = messageCache.add(toData(updatedOriginal));
                                Observable<Boolean> correctObservable = messageCache.add(correctedData);

                                // zip pairs the two write results and emits true only when both
                                // writes reported true.
                                return Observable.zip(correctObservable, updateOriginal, new Func2<Boolean, Boolean,
                                        Boolean>() {
                                    @Override
                                    public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
                                        return aBoolean2 && aBoolean;
                                    }
                                });
                            }
                        } else {
                            // With no target found, the ninja edit is kept as an unmatched edit so
                            // a later reconciliation can link it.
                            RenriVikMessage unmatchedNinjaEdit = RenriVikMessage.newBuilder(ninjaEdit).status
                                    (RenriVikMessageStatus.UNMATCHED_EDIT).build();
                            return messageCache.add(toData(unmatchedNinjaEdit));
                        }
                    }
                });
    }

    /**
     * Lets reconcilePendingEdits run as a flatMap step after a bulk insert; the incoming Boolean
     * is ignored.
     */
    private final Func1<? super Boolean, ? extends Observable<? extends Boolean>> RECONCILE_PENDING_EDITS = new Func1<Boolean, Observable<? extends Boolean>>() {
        @Override
        public Observable<? extends Boolean> call(Boolean aBoolean) {
            return reconcilePendingEdits();
        }
    };

    @Override
    public Observable<Boolean> addItems(List<RenriVikMessage> messages) {
        Sawyer.v(TAG, "Adding %d items", messages.size());

        List<RenriVikMessage> cacheableMessages = new ArrayList<>(messages.size());
        for (RenriVikMessage message : messages) {
            // Edits are not linked here. Example: for [M, edit of M], both rows are stored, then
            // reconciliation re-adds the edit and links it to M, which is now saved.
            if(message.isEdit() || message.isNinjaEdit()) {
                RenriVikMessage editedMessage = RenriVikMessage.newBuilder(message).status(RenriVikMessageStatus.UNMATCHED_EDIT).build();
                cacheableMessages.add(editedMessage);
            } else {
                cacheableMessages.add(message);
            }
        }

        // Reconciliation runs once for each result the bulk insert emits.
        return messageCache.add(toData(cacheableMessages)).flatMap(RECONCILE_PENDING_EDITS);
    }

    @Override
    public void remove(RenriVikMessage message) {
        // Blocks until the row is removed; firstOrDefault(0) keeps an empty result from throwing.
        messageCache.remove(message.cacheId).toBlocking().firstOrDefault(0);
    }

    @Override
    public Observable<Cursor> observeCursor(String contextJid) {
        return messageCache.observeChatLog(contextJid);
    }

    @Override public Observable<RenriVikMessage> getByCacheId(String cacheId) {
        // Each stored record is converted to the model type with fromData.
        return messageCache.get(cacheId).map(new Func1<MessageData, RenriVikMessage>() {
            @Override public RenriVikMessage call(MessageData messageData) {
                return fromData(messageData);
            }
        });
    }
}
