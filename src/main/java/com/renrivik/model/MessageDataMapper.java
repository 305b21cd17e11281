/*
 * Converts chat messages between four shapes. Incoming XMPP stanzas and HTTP history records
 * become RenriVikMessage builders. RenriVikMessage values are flattened into MessageData rows for
 * the local store and rebuilt from them, and outgoing messages become XMPP stanzas. Both inbound
 * paths fill one builder step by step, so a later step overwrites the type, body or sender set by
 * an earlier one. The instance methods block on the injected UserRepository to resolve sender JIDs
 * and display names, while the static storage methods need no repository and share one Gson
 * instance with the rest of the class.
 */
package com.renrivik.model;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrivik.extensions.AuthenticatedFileExtension;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.extensions.FileExtension;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.ReplacementExtension;
import com.renrivik.extensions.XHTMLExtension;
import com.renrivik.hipstor.model.MessageData;
import com.renrivik.http.model.AuthenticatedMessageFile;
import com.renrivik.http.model.MessageFile;
import com.renrivik.http.model.MessageMetaData;
import com.renrivik.model.cards.Card;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.EpochTimeUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

import rx.Observable;
import rx.functions.Func1;

public class MessageDataMapper {
    private static final String TAG = "MessageDataMapper";
    private static final Gson gson = new Gson();
    /**
     * Runtime generic type used to read stored metadata JSON back as a list of string maps, since
     * a plain List.class would lose the element type.
     */
    private static final Type metadataType = new TypeToken<List<Map<String, String>>>() {}.getType();

    /**
     * Used only by the two inbound from methods, for blocking name and JID lookups.
     */
    UserRepository userRepo;

    public MessageDataMapper(UserRepository userRepository) {
        userRepo = userRepository;
    }

    /**
     * Builds a confirmed message from an XMPP stanza. The steps run in a fixed order and later
     * ones win: for example, a stanza with both a subject and an authenticated file first becomes
     * ROOM_TOPIC_CHANGE with the subject as body, then FILE with the file description as body,
     * because the file check runs last.
     */
    public RenriVikMessage.Builder from(Message message) {
        final RenriVikMessage.Builder messageBuilder = RenriVikMessage.newBuilder()
                .fromJid(message.getFrom())
                .contextJid(JIDUtils.bare(message.getFrom()))
                .rawBody(message.getBody())
                .messageId(message.getMessageID())
                .status(RenriVikMessageStatus.CONFIRMED);

        // Delayed (history or offline) stanzas carry this extension; it can supply both a fallback
        // timestamp and the original sender.
        DetailedDelayInformation delayInfo = (DetailedDelayInformation) message.getExtension("urn:xmpp:delay");
        Long msgTimeMicrosEpoch = null;

        // The server's microsecond timestamp is preferred; if it cannot be parsed the value is
        // reset to null so the fallback below runs.
        if (StringUtils.isNotEmpty(message.getTimestampWithMicroseconds())) {
            try {
                msgTimeMicrosEpoch = EpochTimeUtility.getMicrosEpoch(message.getTimestampWithMicroseconds());
                messageBuilder.microsEpoch(msgTimeMicrosEpoch);
            } catch (NumberFormatException e) {
                msgTimeMicrosEpoch = null;
            }
        }

        // Fallback order is the delay stamp (milliseconds converted to microseconds), then the
        // current system time, so microsEpoch is always set.
        if (msgTimeMicrosEpoch == null) {
            final Date delayTime = delayInfo == null ? null : delayInfo.getStamp();
            msgTimeMicrosEpoch = delayTime != null ? EpochTimeUtility.getMicrosEpoch(delayTime.getTime()) : EpochTimeUtility.getSystemTimeInMicrosEpoch();
            messageBuilder.microsEpoch(msgTimeMicrosEpoch);
        }

        // The delay sender replaces the stanza's from address before the room check below, which
        // still tests the original stanza address.
        if (delayInfo != null && delayInfo.getFrom() != null) {
            messageBuilder.fromJid(delayInfo.getFrom());
        }

        // In a room the resource part of the from address is the sender's nickname, which is shown
        // as the display name.
        if (JIDUtils.isRoomJid(message.getFrom())) {
            messageBuilder.displayName(JIDUtils.resource(message.getFrom()));
            // Resolve the sender's real jid instead of the room jid
            messageBuilder.fromJid(getSenderJidForMessage(message, userRepo));
        } else {
            // The resource is dropped so direct-chat senders are keyed by bare JID; the name
            // lookup yields an empty string when the repository emits nothing.
            messageBuilder.fromJid(JIDUtils.bare(messageBuilder.getFromJid()));
            messageBuilder.displayName(userRepo.getDisplayName(messageBuilder.getFromJid()).toBlocking().firstOrDefault(""));
        }


        // The room extension carries files, cards, announcements and notify flags, while the
        // second extension, under the bare namespace, carries link metadata and guest access
        // changes.
        RenriVikExtension renriVikExtension = (RenriVikExtension) message.getExtension("x", "http://renrivik.com/protocol/muc#room");
        RenriVikExtension renrivikGuestAccessExt = (RenriVikExtension) message.getExtension("x", "http://renrivik.com");
        AuthenticatedFileExtension authenticatedFileExt = (AuthenticatedFileExtension) message.getExtension("authenticated_file", "http://renrivik.com/protocol/file");

        if (renriVikExtension != null && renriVikExtension.getFile() != null) {
            messageBuilder.messageType(RenriVikMessageType.FILE);
            messageBuilder.fileData(renriVikExtension.getFile());
            messageBuilder.rawBody(renriVikExtension.getFile().description);
        }

        // A card that fails to parse is logged and left off; the rest of the message is still
        // mapped.
        if (renriVikExtension != null && renriVikExtension.getCard() != null) {
            Card card = null;
            try {
                card = gson.fromJson(renriVikExtension.getCard(), Card.class);
                messageBuilder.card(card);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failure parsing Connect card from XMPP message.");
            }
        }

        // Announcements have no user sender, so fromJid is cleared; color defaults to yellow when
        // absent.
        if (renriVikExtension != null && renriVikExtension.isSystemAnnouncement()) {
            messageBuilder.messageFormat(RenriVikMessageFormat.fromValue(renriVikExtension.getValue("message_format")));
            String color = renriVikExtension.getValue("color");
            messageBuilder.color(color == null ? "yellow" : color);
            messageBuilder.messageType(RenriVikMessageType.SYSTEM);
            messageBuilder.fromJid(null);
        }

        if (renrivikGuestAccessExt != null && !renrivikGuestAccessExt.getMetadata().isEmpty()) {
            DefaultPacketExtension metadata = renrivikGuestAccessExt.getMetadata().get(0);
            // The message type comes from the first metadata entry only, while every entry is
            // copied into its own name/value map.
            messageBuilder.messageType(RenriVikMessageType.fromValue(metadata.getValue("type")));

            List<Map<String,String>> metadatas = new ArrayList<Map<String, String>>();
            for (DefaultPacketExtension defaultPacketExtension : renrivikGuestAccessExt.getMetadata()) {
                Map<String, String> metadataMap = new HashMap<String, String>();
                for (String name : defaultPacketExtension.getNames()) {
                    metadataMap.put(name, defaultPacketExtension.getValue(name));
                }
                metadatas.add(metadataMap);
            }

            messageBuilder.metadatas(metadatas);
        }

        // Any guest_url, even an empty one, marks the message as non-notifying. Non-empty means
        // access was enabled and the URL becomes the body; empty means it was disabled.
        if (renrivikGuestAccessExt != null && renrivikGuestAccessExt.guest_url != null) {
            messageBuilder.doNotify(false);
            if (StringUtils.isNotEmpty(renrivikGuestAccessExt.guest_url)) {
                messageBuilder.messageType(RenriVikMessageType.GUEST_ACCESS_ENABLED);
                messageBuilder.rawBody(StringUtils.trimToNull(renrivikGuestAccessExt.guest_url));
            } else {
                messageBuilder.messageType(RenriVikMessageType.GUEST_ACCESS_DISABLED);
            }
        }

        // Runs after the guest access step, so an explicit doNotify value from the room extension
        // overrides the false set there.
        if (renriVikExtension != null) {
            String doNotifyStr = renriVikExtension.getValue("doNotify");
            if (doNotifyStr != null) {
                // Case-insensitive match against yes, 1 or true; any other value, such as "no",
                // gives false.
                boolean notify = Arrays.asList("yes", "1", "true").contains(doNotifyStr.toLowerCase(Locale.getDefault()));
                messageBuilder.doNotify(notify);
            }
        }

        // An XHTML body replaces the plain body and switches the format to HTML; only the first
        // body is used.
        XHTMLExtension xhtmlExt = (XHTMLExtension) message.getExtension(XHTMLExtension.ELEMENT_NAME, XHTMLExtension.NAMESPACE);

        if (xhtmlExt != null && xhtmlExt.getBodiesCount() >= 1) {
            messageBuilder.rawBody(xhtmlExt.getBodies().next().toString());
            messageBuilder.messageFormat(RenriVikMessageFormat.HTML);
        }

        if (message.getSubject() != null) {
            messageBuilder.rawBody(message.getSubject());
            messageBuilder.messageType(RenriVikMessageType.ROOM_TOPIC_CHANGE);
        }

        // The stanza's packet ID is kept as cacheId; outgoing stanzas reuse cacheId as their
        // packet ID, which links an echoed stanza back to the local copy.
        messageBuilder.cacheId(message.getPacketID());

        // A correction stanza records the ID of the message it replaces.
        ReplacementExtension replaceExt = (ReplacementExtension) message.getExtension("replace",
                "urn:xmpp:message-correct:0");
        if (replaceExt != null) {
            messageBuilder.replacesMid(replaceExt.getMessageId());
        }

        if (authenticatedFileExt != null) {
            messageBuilder.messageType(RenriVikMessageType.FILE);
            messageBuilder.fileData(authenticatedFileExt);
            messageBuilder.rawBody(authenticatedFileExt.description);
        }

        return messageBuilder;
    }

    /**
     * Builds a confirmed message from an HTTP history record. It returns null for guest_access and
     * topic records, so callers must check the result before using it.
     */
    public RenriVikMessage.Builder from(com.renrivik.http.model.Message message) {
        final RenriVikMessage.Builder messageBuilder = RenriVikMessage.newBuilder();

        // Guest access and topic messages are not mapped here.
        if ("guest_access".equals(message.type) || "topic".equals(message.type)) {
            return null;
        }

        messageBuilder.messageFormat(RenriVikMessageFormat.fromValue(message.messageFormat));
        messageBuilder.rawBody(message.message);
        messageBuilder.messageId(message.mid);
        messageBuilder.microsEpoch(message.microsEpoch);
        messageBuilder.color(message.color);

        if (message.card != null) {
            Card card = null;
            try {
                card = gson.fromJson(message.card, Card.class);
                messageBuilder.card(card);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failure parsing Connect card from HTTP Message.");
            }
        }

        messageBuilder.status(RenriVikMessageStatus.CONFIRMED);
        // System users keep the server-provided name and no JID. Other users are looked up by ID;
        // if the lookup yields a user, its JID and display name are used, otherwise only the
        // server name is set and fromJid stays unset.
        if (message.fromUser != null && message.fromUser.isSystemUser) {
            messageBuilder.displayName(message.fromUser.name);
            messageBuilder.messageType(RenriVikMessageType.SYSTEM);
        } else if (message.fromUser != null) {
            User user = userRepo.getUserByUserId(message.fromUser.id).toBlocking().first();
            // Save the jid and name if we find it
            if(user != null){
                messageBuilder.fromJid(user.jid);
                messageBuilder.displayName(user.displayName);
            } else {
                messageBuilder.displayName(message.fromUser.name);
            }
        }

        // Unlike the XMPP path, the type is set once per entry, so the last metadata entry decides
        // it.
        if (message.metaDatas != null) {
            List<Map<String,String>> metadatas = new ArrayList<Map<String, String>>();
            for (MessageMetaData metaData : message.metaDatas) {
                metadatas.add(metaData.toMetaDataArgsMap());
                messageBuilder.messageType(RenriVikMessageType.fromValue(metaData.messageType));
            }

            messageBuilder.metadatas(metadatas);
        }

        // Check what type of file we're receiving and parse the file accordingly.
        if (message.authenticatedFile != null || message.file != null) {
            FileExtension fileData;
            if (message.authenticatedFile != null) {
                fileData = fromAuthenticatedFile(message.authenticatedFile);
                messageBuilder.rawBody(fileData.description);
            }
            else {
                fileData = fromMessageFile(message.file);
                messageBuilder.rawBody(message.message);
            }
            messageBuilder.fileData(fileData);
            messageBuilder.messageType(RenriVikMessageType.FILE);
        }

        // The replace timestamp is read as "seconds.fraction" and the dot is removed to form one
        // number, so "1400000000.123456" becomes 1400000000123456. Values with no dot, or with an
        // empty part on either side, are left alone, and unparsable ones are logged.
        if (message.replaceInfo != null) {
            messageBuilder.replacesMid(message.replaceInfo.id);
            String timestamp = message.replaceInfo.timestamp;

            String[] splitBySeconds = StringUtils.split(timestamp,".");
            if(splitBySeconds != null && splitBySeconds.length > 1) {
                try {
                    long unixEpochMicrosSeconds = Long.parseLong(timestamp.replace(".", ""));
                    messageBuilder.microsEpoch(unixEpochMicrosSeconds);
                } catch(NumberFormatException e) {
                    Sawyer.w(TAG, "Failed to parse message timestamp.");
                }
            }
        }

        return messageBuilder;
    }

    /**
     * Builds an outgoing stanza addressed to the bare context JID, as groupchat for room JIDs and
     * chat otherwise. The echo flag is set on the extension, and an edit adds a replacement
     * extension pointing at the message being edited.
     */
    public Message from(RenriVikMessage renriVikMessage, RenriVikMessage editedMessage) {
        Message message = new Message();
        message.setTo(org.jivesoftware.smack.util.StringUtils.parseBareAddress(renriVikMessage.contextJid));
        message.setFrom(renriVikMessage.fromJid);
        message.setBody(renriVikMessage.messageBody);
        message.setType(JIDUtils.isRoomJid(renriVikMessage.contextJid) ? Message.Type.groupchat : Message.Type.chat);
        message.setPacketID(renriVikMessage.cacheId);

        RenriVikExtension renriVikExtension = RenriVikExtension.newExtension();
        renriVikExtension.echo = true;

        message.addExtension(renriVikExtension);
        if(editedMessage != null)
            message.addExtension(new ReplacementExtension(editedMessage));
        return message;
    }

    /**
     * Resolves a room sender's real JID in this order: the stanza's own fromJid, the delay
     * extension's sender, then a nickname lookup for room addresses, which gives an empty string
     * when nothing is found. Any other address is returned unchanged.
     */
    private static String getSenderJidForMessage(Message message, UserRepository userRepository) {
        final String fromJid = message.getFromJid();
        if (StringUtils.isNotEmpty(fromJid)) {
            return fromJid;
        }

        final String internalNickname = message.getFrom();
        final DetailedDelayInformation delayInfo = (DetailedDelayInformation)message.getExtension("urn:xmpp:delay");

        if (delayInfo != null && delayInfo.getFrom() != null) {
            return delayInfo.getFrom();
        } else if (JIDUtils.isRoomJid(internalNickname)) {
            String resource = org.jivesoftware.smack.util.StringUtils.parseResource(internalNickname);
            Observable<String> jid = userRepository.getJidForNickname(resource);
            return jid.toBlocking().firstOrDefault("");
        }

        return internalNickname;
    }

    /**
     * Flattens a message into a storage row: metadata and card become JSON and file fields are
     * spread into columns. messageFormat, messageType and status are dereferenced, so they must be
     * non-null.
     */
    public static MessageData toData(RenriVikMessage msg) {
        String card = serializeCard(msg);

        MessageData.Builder dataBuilder = MessageData.newBuilder()
                .cacheId(msg.cacheId)
                .mid(msg.messageId)
                .contextJid(msg.contextJid)
                .fromName(msg.displayName)
                .fromJid(msg.fromJid)
                .body(msg.messageBody)
                .microsEpoch(msg.microsEpoch)
                .doNotify(msg.doNotify)
                .metadataJson(gson.toJson(msg.metadatas))
                .formatType(msg.messageFormat.getValue())
                .type(msg.messageType.getValue())
                .card(card)
                .color(msg.color)
                .replacesMid(msg.replacesMid)
                .lastEditId(msg.latestEditCacheId)
                .status(msg.status.getValue());

        serializeFile(dataBuilder, msg.fileData);
        return dataBuilder.build();
    }

    /**
     * Returns null both when there is no card and when serialization fails; the failure is only
     * logged.
     */
    private static String serializeCard(RenriVikMessage msg) {
        String card = null;
        if (msg.card != null) {
            try {
                card = gson.toJson(msg.card, Card.class);
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Failure serializing Card");
            }
        }
        return card;
    }

    private static FileExtension fromMessageFile(MessageFile messageFile) {
        return FileExtension.newBuilder()
                .description(messageFile.desc)
                .name(messageFile.name)
                .size(messageFile.size)
                .thumbUrl(messageFile.thumbUrl)
                .url(messageFile.url)
                .build();
    }

    private static FileExtension fromAuthenticatedFile(AuthenticatedMessageFile messageFile) {
        return AuthenticatedFileExtension.newBuilder()
                .uuid(messageFile.id)
                .hasSignedThumbnail(messageFile.hasThumbnail)
                .description(messageFile.desc)
                .name(messageFile.name)
                .size(messageFile.size)
                .build();
    }

    /**
     * File size is narrowed to int for storage. Authenticated files store an ID, and
     * deserializeFile uses that ID to tell the two file kinds apart.
     */
    private static void serializeFile(MessageData.Builder dataBuilder, FileExtension fileExtension) {
        if (fileExtension != null) {
            dataBuilder.fileName(fileExtension.name)
                    .fileDescription(fileExtension.description)
                    .fileSize((int) fileExtension.size)
                    .fileThumbUrl(fileExtension.thumbUrl)
                    .fileUrl(fileExtension.url)
                    .fileId(fileExtension.getId())
                    .fileHasSignedThumbnail(fileExtension.hasSignedThumbnail());
        }
    }

    /**
     * A non-null fileId means the stored file was authenticated, so that builder is chosen; every
     * other row becomes a plain URL-based file.
     */
    private static FileExtension deserializeFile(MessageData data) {
        FileExtension.Builder builder;
        if (data.fileId != null) {
            builder = AuthenticatedFileExtension.newBuilder()
                    .uuid(data.fileId)
                    .hasSignedThumbnail(data.fileHasSignedThumbnail);
        }
        else {
            builder = FileExtension.newBuilder()
                    .url(data.fileUrl)
                    .thumbUrl(data.fileThumbUrl);
        }

        return builder
                .description(data.fileDescription)
                .name(data.fileName)
                .size(data.fileSize)
                .thumbUrl(data.fileThumbUrl)
                .url(data.fileUrl)
                .build();
    }

    /**
     * Keeps input order, one row per message.
     */
    public static Collection<MessageData> toData(List<RenriVikMessage> list) {
        List<MessageData> messageDatas = new ArrayList(list.size());
        for(RenriVikMessage msg : list) {
            messageDatas.add(toData(msg));
        }

        return messageDatas;
    }

    private static List<RenriVikMessage> fromData(List<MessageData> messages) {
        List<RenriVikMessage> messageList = new ArrayList<RenriVikMessage>(messages.size());

        for (MessageData message : messages) {
            RenriVikMessage renrivikMessage = fromData(message);
            messageList.add(renrivikMessage);
        }

        return messageList;
    }

    /**
     * Rx mapping function for streams of single stored rows; a null row maps to null.
     */
    public final static Func1<? super MessageData, ? extends RenriVikMessage> MAP = new Func1<MessageData, RenriVikMessage>() {
        @Override
        public RenriVikMessage call(MessageData messageData) {
            return fromData(messageData);
        }
    };

    /**
     * Rebuilds a message from a stored row. File data is restored only when fileSize is positive,
     * so a stored file of size 0 comes back without file data.
     */
    public static RenriVikMessage fromData(MessageData messageData) {
        if (messageData == null) {
            return null;
        }

        FileExtension fileData = messageData.fileSize > 0 ? deserializeFile(messageData) : null;
        Card card = deserializeCard(messageData);

        return RenriVikMessage.newBuilder()
                .messageId(messageData.mid)
                .cacheId(messageData.cacheId)
                .contextJid(messageData.contextJid)
                .displayName(messageData.fromName)
                .fromJid(messageData.fromJid)
                .rawBody(messageData.body)
                .microsEpoch(messageData.microsEpoch)
                .card(card)
                .doNotify(messageData.doNotify)
                .metadatas((List<Map<String, String>>) gson.fromJson(messageData.metadataJson, metadataType))
                .messageType(RenriVikMessageType.fromValue(messageData.type))
                .messageFormat(RenriVikMessageFormat.fromValue(messageData.formatType))
                .color(messageData.color)
                .fileData(fileData)
                .replacesMid(messageData.replacesMid)
                .latestEditId(messageData.lastEditId)
                .latestEditMid(messageData.lastEditMid)
                .latestEditMicrosEpoch(messageData.lastEditMicrosEpoch)
                .status(RenriVikMessageStatus.fromValue(messageData.status))
                .build();
    }

    /**
     * Null or empty card text gives no card; unparsable text is logged and also gives null.
     */
    private static Card deserializeCard(MessageData data) {
        if (data.card != null && !data.card.isEmpty()) {
            Card card = null;
            try {
                card = gson.fromJson(data.card, Card.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failure parsing Connect Card from local cache");
            }
            return card;
        } else {
            return null;
        }
    }
    /**
     * Rx mapping function that turns a list of stored rows into messages in the same order.
     */
    public static Func1<? super List<MessageData>, ? extends List<RenriVikMessage>> DATA_TO_LIST =
            new Func1<List<MessageData>, List<RenriVikMessage>>() {
                @Override
                public List<RenriVikMessage> call(List<MessageData> messageDatas) {
                    return fromData(messageDatas);
                }
            };
}
