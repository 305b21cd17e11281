/*
 * Resolves a JID to the ChatHost behind it, a user or a room, by blocking on the matching
 * repository's Observable.
 */
package com.renrivik.repositories;

import com.renrivik.model.ChatHost;
import com.renrivik.util.JIDUtils;

public class RepositoryManager {
    private final EmoticonRepository emoticonRepository;
    private final UserRepository userRepository;
    private final RoomRepository roomRepository;

    public RepositoryManager(EmoticonRepository emoticonRepository, UserRepository userRepository, RoomRepository roomRepository) {
        this.emoticonRepository = emoticonRepository;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
    }

    public ChatHost getChatHost(String jid) {
        ChatHost host;
        // User JIDs are passed on unchanged; any other JID is bared first and looked up as a room.
        // Both branches block until the lookup completes and take its last value.
        if (JIDUtils.isUserJid(jid)) {
            host = userRepository.getUserInfo(jid).toBlocking().last();
        } else {
            host = roomRepository.get(JIDUtils.bare(jid)).toBlocking().last();
        }
        return host;
    }
}
