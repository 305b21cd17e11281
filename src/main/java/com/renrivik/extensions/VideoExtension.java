/*
 * Smack packet extension for the x element in its protocol namespace, pairing one call Action with
 * a mutable set of VideoMedium. Outgoing extensions come from the static factories, and toXML
 * writes them as a tag named after the lowercase action, wrapping one empty tag per medium.
 * Incoming ones are read by the nested Provider, which takes the action from a tag and adds the
 * media tags that follow it.
 */
package com.renrivik.extensions;

import android.annotation.SuppressLint;

import com.renrivik.video.VideoMedium;

import java.util.EnumSet;
import java.util.Locale;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VideoExtension implements PacketExtension {
	public final static String ELEMENT_NAME = "x";
	public final static String NAMESPACE = "http://renrivik.com/protocol/addlive";


	/**
	 * The caller's set is cloned, so later changes to it do not alter this extension.
	 */
	public final static VideoExtension createCallAction(final EnumSet<VideoMedium> media) {
		return new VideoExtension(Action.CALL, media.clone());
	}
	/**
	 * Starts with an empty media set; the Provider fills it through addMedium as medium tags
	 * arrive.
	 */
	public final static VideoExtension createCallAction() {//default NoMedium
		return new VideoExtension(Action.CALL);
	}
	public final static VideoExtension createAcceptAction(final EnumSet<VideoMedium> media) {
		return new VideoExtension(Action.ACCEPT, media.clone());
	}
	public final static VideoExtension createAcceptAction() {//default NoMedium
		return new VideoExtension(Action.ACCEPT);
	}
	/**
	 * Hangup and decline are created with no media, so toXML writes each of them as a single
	 * self-closing tag.
	 */
	public final static VideoExtension createHangupAction() {
		return new VideoExtension(Action.HANGUP, EnumSet.noneOf(VideoMedium.class));
	}
	public final static VideoExtension createDeclineAction() {
		return new VideoExtension(Action.DECLINE, EnumSet.noneOf(VideoMedium.class));
	}

	/**
	 * initiatesCall is true only for CALL and JOIN, and endsCall only for HANGUP, DECLINE and
	 * LEAVE; ACCEPT and UNKNOWN set neither flag.
	 */
	public static enum Action {
		CALL(true,false),
		ACCEPT(false,false),
		HANGUP(false,true),
		DECLINE(false,true),
		JOIN(true,false),
		LEAVE(false,true),
		UNKNOWN(false,false);

		/** Whether this action starts a call. */
		public final boolean initiatesCall;
		/** Whether this action ends the call. */
		public final boolean endsCall;

		private Action(final boolean initiatesCall, final boolean endsCall) {
			this.initiatesCall = initiatesCall;
			this.endsCall = endsCall;
		}

	}

	private final Action action;
	private final EnumSet<VideoMedium> media;

	//*********
	// PRIVATE CONSTRUCTOR
	//*********

	private VideoExtension(final Action action, final EnumSet<VideoMedium> media) {
		this.action	= action;
		this.media = media;
	}

	private VideoExtension(final Action action) {
		this.action	= action;
		this.media = EnumSet.noneOf(VideoMedium.class);
	}

	/**
	 * Media and action are read from the named values the generic extension holds; each medium is
	 * added independently of the others.
	 */
	private VideoExtension(final DefaultPacketExtension details) {
		this.media = EnumSet.noneOf(VideoMedium.class);
		if (null != details.getValue("video"))
			media.add(VideoMedium.VIDEO);
		if (null != details.getValue("audio"))
			media.add(VideoMedium.AUDIO);
		if (null != details.getValue("screen"))
			media.add(VideoMedium.SCREEN);

		// If several action names are present, the first in the order leave, decline, join,
		// accept, call, hangup wins. If none is present, the action is UNKNOWN.
		if (null != details.getValue("leave"))
			this.action = Action.LEAVE;
		else if (null != details.getValue("decline"))
			this.action = Action.DECLINE;
		else if (null != details.getValue("join"))
			this.action = Action.JOIN;
		else if (null != details.getValue("accept"))
			this.action = Action.ACCEPT;
		else if (null != details.getValue("call"))
			this.action = Action.CALL;
		else if (null != details.getValue("hangup"))
			this.action = Action.HANGUP;
		else
			this.action = Action.UNKNOWN;
	}

	//*********
	// PUBLIC ACCESSORS
	//*********

	public Action getAction() {
		return action;
	}

	public EnumSet<VideoMedium> getMedia() {
		return media;
	}
	/**
	 * Changes the set in place. For an extension from createCallAction or createAcceptAction with
	 * a set argument, this is the clone, not the caller's set.
	 */
	public void addMedium(final VideoMedium medium) {
		media.add(medium);
	}

	//*********
	// XML generation for PacketExtension
	//*********

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	@SuppressLint("DefaultLocale")
	public String toXML() {
		// Locale.ROOT keeps the lowercasing the same on any device locale. Example: CALL with only
		// VIDEO gives x wrapping <call><video /></call>, and HANGUP with no media gives x wrapping
		// <hangup />. Several media appear in VideoMedium's declaration order, because EnumSet
		// iterates in that order.
		StringBuilder xml = new StringBuilder("<x xmlns=\"" + NAMESPACE + "\">");
		if (media.isEmpty()) {
			xml.append("<").append(getAction().name().toLowerCase(Locale.ROOT)).append(" />");
		} else {
			xml.append("<").append(getAction().name().toLowerCase(Locale.ROOT)).append(">");
			for (VideoMedium medium : media) {
				xml.append("<").append(medium.name().toLowerCase(Locale.ROOT)).append(" />");
			}
			xml.append("</").append(getAction().name().toLowerCase(Locale.ROOT)).append(">");
		}
		xml.append("</x>");
		return xml.toString();
	}

	//*********
	// Packet extension provider
	//*********
	public static class Provider implements PacketExtensionProvider {
		public Provider() {}

		@Override
		public PacketExtension parseExtension(final XmlPullParser parser) throws Exception {
			// videoData stays null until an action tag appears, so medium tags before it are
			// skipped by the null checks. If no action tag comes before the closing x, null is
			// returned. Only call, accept, decline and hangup are recognised, so JOIN, LEAVE and
			// UNKNOWN never come out of this parser.
			VideoExtension videoData = null;

			while (true) {
				int eventType = parser.next();

				// A later action tag replaces videoData and drops any media gathered so far.
				if ((eventType == XmlPullParser.START_TAG) && "call".equals(parser.getName())) {
					videoData = createCallAction();
				} else if ((eventType == XmlPullParser.START_TAG) && "accept".equals(parser.getName())) {
					videoData = createAcceptAction();
				} else if ((eventType == XmlPullParser.START_TAG) && "decline".equals(parser.getName())) {
					videoData = createDeclineAction();
				} else if ((eventType == XmlPullParser.START_TAG) && "hangup".equals(parser.getName())) {
					videoData = createHangupAction();
				} else if ((eventType == XmlPullParser.START_TAG) && "audio".equals(parser.getName()) && (videoData != null)) {
					videoData.addMedium(VideoMedium.AUDIO);
				} else if ((eventType == XmlPullParser.START_TAG) && "video".equals(parser.getName()) && (videoData != null)) {
					videoData.addMedium(VideoMedium.VIDEO);
				} else if ((eventType == XmlPullParser.START_TAG) && "screen".equals(parser.getName()) && (videoData != null)) {
					videoData.addMedium(VideoMedium.SCREEN);
				} else if ((eventType == XmlPullParser.END_TAG) && "x".equals(parser.getName())) {
					return videoData;
				}
			}
		}
	}
}
