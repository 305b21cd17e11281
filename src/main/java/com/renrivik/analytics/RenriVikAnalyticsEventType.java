package com.renrivik.analytics;

/**
 * Each constant carries a dotted event key, and toString returns that key while name() still
 * returns the Java identifier. Renaming a constant leaves its reported key unchanged; editing the
 * string changes it.
 */
public enum RenriVikAnalyticsEventType {
    TABS_CHAT_VIEWED("renrivik.client.tabs.chat.viewed"),
    TABS_INFO_VIEWED("renrivik.client.tabs.info.viewed"),
    TABS_FILES_VIEWED("renrivik.client.tabs.files.viewed"),
    TABS_LINKS_VIEWED("renrivik.client.tabs.links.viewed"),
    TABS_VIDEO_VIEWED("renrivik.client.tabs.video.viewed"),

    // video and audio start button clicked
    TAB_VIDEO_START_VIDEO_CLICKED("renrivik.client.video.startvideo"),
    TAB_VIDEO_START_AUDIO_CLICKED("renrivik.client.video.startaudio"),

    LOBBY_VIEWED("renrivik.client.lobby.viewed"),
    LOBBY_OPEN_OTO("renrivik.client.lobby.open.oto"), // open oto from lobby
    LOBBY_OPEN_ROOM("renrivik.client.lobby.open.room"), // open room from lobby
    LOBBY_FILTER_SEARCH("renrivik.client.lobby.filter.search"), // search from lobby
    LOBBY_SETTINGS_CLICKED("renrivik.client.lobby.settings.clicked"), // settings clicked from lobby

    /**
     * Constant names and keys diverge here. The click is keyed as the dialog opening.
     */
    LOBBY_CREATE_ROOM_CLICKED("renrivik.client.lobby.create.room.dialog.open"), // create room clicked
    LOBBY_FAB_CLICKED("renrivik.client.lobby.actions"), // lobby actions button clicked

    /**
     * The submission counts as created, and the failure key adds with.errors.
     */
    ROOM_CREATED("renrivik.client.lobby.create.room.dialog.submitted"), // create room clicked and is valid
    ROOM_CREATE_FAILED("renrivik.client.lobby.create.room.dialog.submitted.with.errors"), // create room failed for some reason
    ROOM_CREATE_FORM_MODIFIED("renrivik.client.lobby.create.room.dialog.form.updated"), // create room form input

    APP_LAUNCHED("renrivik.client.launch"),
    ROOMS_LIST_LOADED("renrivik.client.rooms_list_loaded"),
    CONNECTED("renrivik.client.connected"),
    DISCONNECTED("renrivik.client.disconnected"),
    RECONNECTED("renrivik.client.reconnected"),
    AVATAR_UPDATED("renrivik.client.user.avatar.changed"),
    FILE_UPLOADED_ROOM("renrivik.client.file.uploaded.room"),
    FILE_UPLOADED_OTO("renrivik.client.file.uploaded.oto"),
    FILE_UPLOAD_FAILED("renrivik.client.file.upload.failed"),

    // timing breakdown
    PERF_HISTORY_LOAD("renrivik.client.app.perf.room.history.load.server"),
    PERF_ROOM_FILES_LOAD("renrivik.client.app.perf.room.files.load.server"),
    PERF_READY_LOAD("renrivik.client.app.perf.load.ready"),
    PERF_CONNECT_READY("renrivik.client.app.perf.connect.ready"),

    PERF_AUTH_LOAD("renrivik.client.app.perf.auth.server"),

    // User ready perf metrics, time from launch to reference
    PERF_USER_LAUNCH_CHAT_LIST("renrivik.client.app.perf.user.launch-to-active-chat-list"),
    // time from launch to when the chat is sendable
    PERF_USER_LAUNCH_TO_CHAT_SENDABLE("renrivik.client.app.perf.user.launch-to-chat"),
    PERF_USER_LAUNCH_TO_CHAT_COMPLETE("renrivik.client.app.perf.user.launch-to-chat-complete"),

    // just time the chat from joining first time this session
    PERF_USER_CHAT_SENDABLE("renrivik.client.app.perf.user.chat-sendable"),
    PERF_USER_CHAT_COMPLETE("renrivik.client.app.perf.user.chat-is-complete"),

    PERF_GLOBAL_PRESENCE_PER_INTERVAL("renrivik.client.app.perf.global-presences-per-interval"),
    PERF_ROOM_PRESENCE_PER_INTERVAL("renrivik.client.app.perf.room-presences-per-interval"),

    PERF_IQ_LOAD("renrivik.client.app.perf.iq.initial.server"),
    PERF_INITIAL_ROSTER_LOAD("renrivik.client.app.perf.roster.initial.server"),
    PERF_INITIAL_ROOMS_LOAD("renrivik.client.app.perf.rooms.initial.server"),
    PERF_INITIAL_EMOTICONS_LOAD("renrivik.client.app.perf.emoticons.initial.server"),
    PERF_INITIAL_PRESENCE_LOAD("renrivik.client.app.perf.presence.initial.server"),

    // Round trip for messages
    PERF_MESSAGE_ECHO("renrivik.client.app.perf.user.message-echo"),

    ///////////// Message Notification Analytics ///////////////////////////////
    NOTIFICATION_RECEIVED("renrivik.client.notification.received"),
    NOTIFICATION_DISMISSED("renrivik.client.notification.dismissed"),
    /**
     * Reported as actioned, not selected.
     */
    NOTIFICATION_SELECTED("renrivik.client.notification.actioned"),
    // should be tracked every time we publish a quick reply response
    QUICK_REPLY("renrivik.client.notification.quickreply"),

    // Quick Reply conversion funnel tracking
    QUICK_REPLY_OPEN_APP_BUTTON_TAPPED("renrivik.client.quickreply.openapp"),
    QUICK_REPLY_EMOTICON_BUTTON_TAPPED("renrivik.client.quickreply.emoticonbutton"),
    QUICK_REPLY_MESSAGE_SENT("renrivik.client.quickreply.send"),

    // should be tracked every time sending a reply fails
    CHAT_SEND_REPLY_FAILED("renrivik.client.notification.failedsent_v2"),

    // reply sent from a wearable
    CHAT_REPLY_SENT_FROM_WEARABLE("renrivik.client.notification.reply_v2"),

    // notification viewed on the watch
    NOTIFICATION_VIEWED_ON_THE_WATCH("renrivik.client.notification.viewed"),

    // when the user taps 'show more' on message
    MESSAGE_CODE_MORE_TAP("renrivik.client.chat.message.code.more-tap"),

    // when the user taps the strip on the bottom of the message
    MESSAGE_CODE_VIEW_TAP("renrivik.client.chat.message.code.codeview-tap"),

    // when the codeview fragment has finished initializing
    CODE_VIEW_CREATE("renrivik.client.chat.codeview.create"),

    // when the user taps the share button
    CODE_VIEW_SHARE_TAP("renrivik.client.chat.codeview.share-tap"),
    /**
     * The lone semicolon closes the constant list, so new constants can be appended after the last
     * comma.
     */
    ;
    
    /**
     * Set only by the constructor, and nothing reassigns it.
     */
    private String event_string;

    RenriVikAnalyticsEventType(String event_string) {
        this.event_string = event_string;
    }

    /**
     * String concatenation and String.valueOf on a constant yield the dotted key. valueOf(String)
     * still expects the identifier, not the key.
     */
    @Override
    public String toString() {
        return event_string;
    }
}
