/*
 * Holds the profile, preferences, auto-join rooms, auth token and feature flags exchanged at
 * startup. The Provider fills an instance by matching the name of every start tag inside the
 * query, and hands nested features and notifications blocks to helper methods. getChildElementXML
 * writes back only part of this: profile fields, the admin flag, the auto-join list, the token,
 * the app id and the feature flags. Preference values such as notifyForTag and the notification
 * settings are read but never written. The token expiration is kept in milliseconds but is in
 * seconds on the wire in both directions.
 */
package com.renrivik.extensions;

import android.annotation.SuppressLint;

import com.renrivik.model.AuthToken;
import com.renrivik.model.RoomItem;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class StartupIQ extends IQ implements AnonymizableStanza {

	private String rawXml;
	public static final String NAMESPACE = "http://renrivik.com/protocol/startup";
	public static final String ELEMENT_NAME = "query";

	private List<String> autoJoinList = new ArrayList<String>();
	private Map<String, RoomItem> autoJoinRooms = new HashMap<String, RoomItem>();
	private String userId;
	private String groupId;
	private String name;
	private String mentionName;
	private String email;
	private String photoLarge;
	private String photoSmall;
	private String title;
	/**
	 * Defaults to false so that getReadOnlyMode can unbox it before any read_only_mode element has
	 * been parsed.
	 */
	private Boolean readOnlyMode = false;
	private String readOnlyFAQURL;
	private boolean isAdmin;
	/**
	 * These preference fields stay null when the reply lacks their element, so callers can tell
	 * absent apart from false.
	 */
	private Boolean timeFormat24Hour;
	private Boolean notifyForTag;
	private Boolean notifyForPrivate;
	private Boolean notifyForPrivateRoom;
	private Boolean notifyForRoom;
	private Boolean enableEmoticons;
	private String chatToFocus;
	private Boolean showToasters;
	private Integer secondsToIdle;
	private Boolean visualNotifications;
	private Boolean hidePresenceMessages;
	private Boolean disableSounds;
	/**
	 * Stays true unless a dndWhenInCall element or the setter changes it.
	 */
	private Boolean dndWhenInCall = true;
	private String authToken;
	/**
	 * Milliseconds; a value of 0 or less makes getAuthToken return null.
	 */
	private long authTokenExpiration;
	private long addLiveAppId;
	private Map<String, Boolean> featureFlags = new HashMap<String, Boolean>();
	/**
	 * Keyed by the child element names inside notifications and filled by
	 * parseNotificationSettings.
	 */
	private Map<String, Boolean> notificationPrefs = new HashMap<String, Boolean>(5);
	/**
	 * When true, the outgoing query gets the send_auto_join_user_presences attribute.
	 */
	private boolean sendAutoJoinUserPresences = true;

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getEmail() {
		return email;
	}

	public String getMentionName() {
		return mentionName;
	}

	public String getName() {
		return name;
	}

	public String getPhotoLarge() {
		return photoLarge;
	}

	public String getPhotoSmall() {
		return photoSmall;
	}

	public boolean getReadOnlyMode() {
		return readOnlyMode;
	}

	public String getReadOnlyFAQUrl() {
		return readOnlyFAQURL;
	}

	public String getTitle() {
		return title;
	}

	public boolean getIsAdmin() {
		return isAdmin;
	}

	public List<String> getAutoJoinList() {
		return autoJoinList;
	}

	public Map<String, RoomItem> getAutoJoinRoomInfo() {
		return autoJoinRooms;
	}

	public Boolean getTimeFormat24Hour() {
		return timeFormat24Hour;
	}

	public Boolean getNotifyForTag() {
		return notifyForTag;
	}

	public Boolean getEnableEmoticons() {
		return enableEmoticons;
	}

	public String getChatToFocus() {
		return chatToFocus;
	}

	public Boolean getShowToasters() {
		return showToasters;
	}

	public Boolean getNotifyForPrivate() {
		return notifyForPrivate;
	}

	public Integer getSecondsToIdle() {
		return secondsToIdle;
	}

	public Boolean getNotifyForRoom() {
		return notifyForRoom;
	}

	public Boolean getVisualNotifications() {
		return visualNotifications;
	}

	public Boolean getNotifyForPrivateRoom() {
		return notifyForPrivateRoom;
	}

	public Boolean getHidePresenceMessages() {
		return this.hidePresenceMessages;
	}

	public Boolean getDisableSounds() {
		return this.disableSounds;
	}

	public Boolean getDndWhenInCall() {
		return this.dndWhenInCall;
	}

	public String getRawXml() {
		return rawXml;
	}

	public void setRawXml(String rawXml) {
		this.rawXml = rawXml;
	}

	public void setDndWhenInCall(Boolean dndWhenInCall) {
		this.dndWhenInCall = dndWhenInCall;
	}

	/**
	 * Both parts are needed: a token element without an expiration attribute is parsed as
	 * expiration 0, so it yields null here.
	 */
	public AuthToken getAuthToken() {
		if (authToken == null || authTokenExpiration <= 0) {
			return null;
		} else {
			return AuthToken.newBuilder()
					.token(authToken)
					.expiration(authTokenExpiration)
					.build();
		}
	}

	public long getAddLiveAppId() {
		return addLiveAppId;
	};

	public Map<String, Boolean> getFeatureFlags() {
		return featureFlags;
	}

	public void setFeatureFlag(String flagName, boolean value) {
		featureFlags.put(flagName, value);
	}

	public boolean isFeatureEnabled(String flagName) {
		return safeGetBoolean(featureFlags, flagName);
	}

	public boolean shouldNotify(String id) {
		return safeGetBoolean(notificationPrefs, id);
	}

	public void setShouldNotify(String id, boolean value) {
		notificationPrefs.put(id, value);
	}

	public void setSendAutoJoinUserPresences(boolean sendAutoJoinUserPresences) {
		this.sendAutoJoinUserPresences = sendAutoJoinUserPresences;
	}

	/**
	 * A missing key and a stored null both read as false, so unknown flags or ids count as off.
	 */
	private static <T> boolean safeGetBoolean(Map<T, Boolean> map, T key) {
		Boolean value = map.get(key);
		return value != null && value;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT_NAME)
				.append(" xmlns=\"").append(NAMESPACE).append("\"");
		if (sendAutoJoinUserPresences) {
			sb.append(" send_auto_join_user_presences=\"true\"");
		}
		sb.append(">");
		if (userId != null) {
			sb.append("<user_id>");
			sb.append(userId);
			sb.append("</user_id>");
		}
		if (groupId != null) {
			sb.append("<group_id>");
			sb.append(groupId);
			sb.append("</group_id>");
		}
		if (email != null) {
			sb.append("<email>");
			sb.append(email);
			sb.append("</email>");
		}
		if (mentionName != null) {
			sb.append("<mention_name>");
			sb.append(mentionName);
			sb.append("</mention_name>");
		}
		if (name != null) {
			sb.append("<name>");
			// name, photoLarge, photoSmall and title are XML-escaped before being written.
			sb.append(org.jivesoftware.smack.util.StringUtils.escapeForXML(name));
			sb.append("</name>");
		}
		if (photoLarge != null) {
			sb.append("<photo_large>");
			sb.append(org.jivesoftware.smack.util.StringUtils.escapeForXML(photoLarge));
			sb.append("</photo_large>");
		}
		if (photoSmall != null) {
			sb.append("<photo_small>");
			sb.append(org.jivesoftware.smack.util.StringUtils.escapeForXML(photoSmall));
			sb.append("</photo_small>");
		}
		if (title != null) {
			sb.append("<title>");
			sb.append(org.jivesoftware.smack.util.StringUtils.escapeForXML(title));
			sb.append("</title>");
		}
		// Always written, as true or false, which matches the case-insensitive "true" check in
		// parseBooleanPref.
		sb.append("<is_admin>").append(isAdmin).append("</is_admin>");

		// The preferences and autoJoin wrappers are written only when at least one jid exists.
		if (!autoJoinList.isEmpty()) {
			sb.append("<preferences>");
			sb.append("<autoJoin>");
			for (String jid : autoJoinList) {
				sb.append("<item jid=\"");
				sb.append(jid);
				sb.append("\"/>");
			}
			sb.append("</autoJoin>");
			sb.append("</preferences>");
		}

		// Integer division turns milliseconds back into the seconds the parser expects; for
		// example, 90500 ms is written as expiration='90'.
		if (authToken != null) {
			sb.append("<token expiration='").append(authTokenExpiration / 1000).append("'>")
					.append(authToken).append("</token>");
		}
		// 0 stands for no app id and is left out.
		if (addLiveAppId != 0) {
			sb.append("<addlive_app_id>");
			sb.append(addLiveAppId);
			sb.append("</addlive_app_id>");
		}
		if (!featureFlags.isEmpty()) {
			sb.append("<features>");
			for (Map.Entry<String, Boolean> featureFlag : featureFlags.entrySet()) {
				// Each flag name becomes its own element with 1 or 0, which is the form
				// parseFeatureFlags reads back.
				sb.append("<").append(featureFlag.getKey()).append(">");
				sb.append(featureFlag.getValue() ? "1" : "0");
				sb.append("</").append(featureFlag.getKey()).append(">");
			}
			sb.append("</features>");
		}
		sb.append("</").append(ELEMENT_NAME).append(">");
		return sb.toString();
	}

	public static class Provider implements IQProvider {
		public Provider() {
		}

		@SuppressLint("DefaultLocale")
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			StartupIQ iq = new StartupIQ();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				// getName gives null for text events. It is dereferenced only after START_TAG is
				// confirmed, and ELEMENT_NAME.equals accepts null.
				String elementName = parser.getName();

				if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(elementName)) {
					done = true;
				} else if (eventType == XmlPullParser.START_TAG) {

					if (elementName.equals("user_id")) {
						iq.userId = parser.nextText();
					} else if (elementName.equals("group_id")) {
						iq.groupId = parser.nextText();
					} else if (elementName.equals("email")) {
						iq.email = parser.nextText();
					} else if (elementName.equals("mention_name")) {
						iq.mentionName = parser.nextText();
					} else if (elementName.equals("name")) {
						iq.name = parser.nextText();
					} else if (elementName.equals("photo_large")) {
						iq.photoLarge = parser.nextText();
					} else if (elementName.equals("photo_small")) {
						iq.photoSmall = parser.nextText();
					} else if (elementName.equals("title")) {
						iq.title = parser.nextText();
					} else if (elementName.equals("addlive_app_id")) {
						// An empty element gives empty text, which becomes "0" so that parseLong
						// has a number to read.
						String appId = StringUtils.defaultIfEmpty(parser.nextText(), "0");
						iq.addLiveAppId = Long.parseLong(appId);
					} else if (elementName.equals("is_admin")) {
						iq.isAdmin = parseBooleanPref(parser);
					} else if (elementName.equals("item")) {
						// A jid is listed once even if repeated. For room jids, RoomItemsProvider
						// also reads the item from its start tag, and a later duplicate replaces
						// the earlier map entry.
						String jid = parser.getAttributeValue(null, "jid");
						if (jid != null && !iq.autoJoinList.contains(jid)) {
							iq.autoJoinList.add(jid);
						}
						if (JIDUtils.isRoomJid(jid)) {
							RoomItem item = RoomItemsProvider.parseSingleItem(parser);
							if (item != null) {
								Map<String, RoomItem> roomItemMap = iq.getAutoJoinRoomInfo();
								roomItemMap.put(jid, item);
							}
						}
					} else if (elementName.equals("notifyForTag")) {
						iq.notifyForTag = parseBooleanPref(parser);
					} else if (elementName.equals("notifyForPrivate")) {
						iq.notifyForPrivate = parseBooleanPref(parser);
					} else if (elementName.equals("notifyForPrivateRoom")) {
						iq.notifyForPrivateRoom = parseBooleanPref(parser);
					} else if (elementName.equals("notifyForRoom")) {
						iq.notifyForRoom = parseBooleanPref(parser);
					} else if (elementName.equals("enableEmoticons")) {
						iq.enableEmoticons = parseBooleanPref(parser);
					} else if (elementName.equals("chatToFocus")) {
						iq.chatToFocus = parser.nextText();
					} else if (elementName.equals("timeFormat24Hour")) {
						iq.timeFormat24Hour = parseBooleanPref(parser);
					} else if (elementName.equals("showToasters")) {
						iq.showToasters = parseBooleanPref(parser);
					} else if (elementName.equals("secondsToIdle")) {
						String idleVal = parser.nextText();
						// Text that is not all digits, such as an empty element or "-5", leaves
						// secondsToIdle null.
						if (StringUtils.isNumeric(idleVal)) {
							iq.secondsToIdle = Integer.parseInt(idleVal);
						}
					} else if (elementName.equals("visualNotifications")) {
						iq.visualNotifications = parseBooleanPref(parser);
					} else if (elementName.equals("hidePresenceMessages")) {
						iq.hidePresenceMessages = parseBooleanPref(parser);
					} else if (elementName.equals("disableSounds")) {
						iq.disableSounds = parseBooleanPref(parser);
					} else if (elementName.equals("dndWhenInCall")) {
						iq.dndWhenInCall = parseBooleanPref(parser);
					} else if (elementName.equals("token")) {
						// The attribute is read before nextText moves the parser off the start
						// tag. Its seconds are stored as milliseconds, so "90" becomes 90000.
						String expiration = StringUtils.defaultIfEmpty(parser.getAttributeValue(null, "expiration"), "0");
						iq.authTokenExpiration = Long.parseLong(expiration) * 1000;
						iq.authToken = parser.nextText();
					} else if (elementName.equals("features")) {
						// Both helpers consume input up to their block's closing tag, so this loop
						// resumes after the block.
						parseFeatureFlags(iq, parser);
					} else if (elementName.equals("notifications")) {
						parseNotificationSettings(iq, parser);
					} else if (elementName.equals("read_only_mode")) {
						// This flag uses "1" rather than "true".
						iq.readOnlyMode = parseIntBooleanPref(parser);
					} else if (elementName.equals("read_only_faq_url")) {
						iq.readOnlyFAQURL = parser.nextText();
					}
				}
			}
			return iq;
		}

		/**
		 * Each child element becomes a flag named after its tag, true only for the exact text "1".
		 * Reading stops at the features end tag or at document end.
		 */
		private void parseFeatureFlags(StartupIQ iq, XmlPullParser parser) throws Exception {
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT || (eventType == XmlPullParser.END_TAG && "features".equals(parser.getName()))) {
					done = true;
				} else if (eventType == XmlPullParser.START_TAG) {
					String flagName = parser.getName();
					boolean flagValue = true && "1".equals(parser.nextText());
					iq.setFeatureFlag(flagName, flagValue);
				}
			}
		}

		private void parseNotificationSettings(StartupIQ iq, XmlPullParser parser) throws Exception {
			boolean done = false;
			while (!done) {
				// nextText leaves the parser on each child's end tag, which the next call to
				// next() skips, so the END_TAG case sees the notifications close tag.
				switch (parser.next()) {
					case XmlPullParser.START_TAG:
						String notificationName = parser.getName();
						// A notification is enabled when its value mentions "ios"
						boolean notificationValue = parser.nextText().contains("ios");
						iq.setShouldNotify(notificationName, notificationValue);
						break;
					case XmlPullParser.END_TAG:
						if ("notifications".equals(parser.getName())) {
							done = true;
						}
				}
			}
		}

		/**
		 * Matching is case-insensitive, so "TRUE" is true while "1" or empty text is false.
		 */
		private boolean parseBooleanPref(XmlPullParser parser) throws Exception {
			return parser.nextText().toLowerCase().equals("true");
		}

		/**
		 * Only the exact text "1" counts as true; "true" gives false.
		 */
		private boolean parseIntBooleanPref(XmlPullParser parser) throws Exception {
			return parser.nextText().equals("1");
		}

	}

}
