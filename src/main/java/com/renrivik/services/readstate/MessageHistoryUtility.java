/*
 * getLatestMessageValues turns a collection of jids into a single map, working through the jids
 * one at a time. For each jid, getLatestMessageValue picks the room or user repository by the
 * jid's form and takes the first chat host that repository emits. It then asks the matching
 * history endpoint for one message and wraps the last item in a MessageValue. Pairs of jid and
 * value are collected by toMap, which emits only after every lookup has completed. An error in any
 * lookup ends the stream, and no map is emitted.
 */
package com.renrivik.services.readstate;

import android.util.Pair;

import com.renrivik.api.HttpApi;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.model.ChatHost;
import com.renrivik.model.unreadtracking.MessageValue;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Looks up the latest message of each chat through the history API, so a chat that starts being
 * tracked starts from its newest message.
 */
public class MessageHistoryUtility {

    /**
     * Only one message is requested, because only the last item of the returned page is used.
     */
    private static final int LATEST_MESSAGE_COUNT = 1;

    private final HttpApi api;
    private final UserRepository userRepository;
    private final RoomRepository roomRepository;

    public MessageHistoryUtility(HttpApi api, UserRepository userRepository, RoomRepository roomRepository) {
        this.api = api;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
    }

    /**
     * Emits one map from each jid to its latest message. Chats without any history are left out.
     */
    public Observable<Map<String, MessageValue>> getLatestMessageValues(Collection<String> jids) {
        // concatMap subscribes to one jid's lookup at a time, so the requests run one after
        // another rather than in parallel.
        return Observable.from(jids)
                .concatMap(new Func1<String, Observable<Pair<String, MessageValue>>>() {
                    @Override public Observable<Pair<String, MessageValue>> call(final String jid) {
                        // The jid is paired with the value here because MessageValue carries no
                        // jid, and toMap needs it as the key.
                        return getLatestMessageValue(jid).map(new Func1<MessageValue, Pair<String, MessageValue>>() {
                            @Override public Pair<String, MessageValue> call(MessageValue value) {
                                return Pair.create(jid, value);
                            }
                        });
                    }
                })
                .toMap(new Func1<Pair<String, MessageValue>, String>() {
                    // The map is keyed by jid. If a jid appears twice in the input, it is looked
                    // up twice, and toMap keeps the later value.
                    @Override public String call(Pair<String, MessageValue> pair) {
                        return pair.first;
                    }
                }, new Func1<Pair<String, MessageValue>, MessageValue>() {
                    @Override public MessageValue call(Pair<String, MessageValue> pair) {
                        return pair.second;
                    }
                });
    }

    private Observable<MessageValue> getLatestMessageValue(String jid) {
        // The same flag picks both the repository that resolves the host and the API endpoint that
        // is queried below.
        final boolean isRoom = JIDUtils.isRoomJid(jid);
        Observable<? extends ChatHost> host = isRoom ? roomRepository.get(jid) : userRepository.getUserInfo(jid);
        // first() takes only the host's first emission, so a repository stream that keeps emitting
        // does not repeat the history request. An empty host stream makes first() fail with an
        // error.
        return host.first()
                .flatMap(new Func1<ChatHost, Observable<ResponseCollection<Message>>>() {
                    @Override public Observable<ResponseCollection<Message>> call(ChatHost chatHost) {
                        // The endpoints take the host's id rather than the jid, and the two
                        // trailing arguments are passed as null.
                        return isRoom
                                ? api.rooms().latestMessages(chatHost.id, LATEST_MESSAGE_COUNT, null, null)
                                : api.users().latestMessages(chatHost.id, LATEST_MESSAGE_COUNT, null, null);
                    }
                })
                .flatMap(new Func1<ResponseCollection<Message>, Observable<MessageValue>>() {
                    @Override public Observable<MessageValue> call(ResponseCollection<Message> messages) {
                        List<Message> items = messages.items;
                        // Emitting nothing here, instead of failing, is how a chat with no history
                        // drops out of the map.
                        if (items == null || items.isEmpty()) {
                            return Observable.empty();
                        }
                        // The history comes oldest first, so the newest message is the last one.
                        Message latest = items.get(items.size() - 1);
                        // Only the message's mid and microsEpoch fields are kept.
                        return Observable.just(new MessageValue(latest.mid, latest.microsEpoch));
                    }
                });
    }
}
