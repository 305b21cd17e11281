/*
 * Turns name/value maps taken from message metadata into typed preview objects (link, video,
 * Twitter user or status, image). Each object renders its own styled text for display. create
 * chooses the class from the "type" entry, and each constructor reads the keys that type needs.
 */
package com.renrivik.model;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.model.MessageMetaData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class MessageMetadataFactory {

    public static final String IMAGE_METADATA_TYPE = "image";
    public static final String LINK_METADATA_TYPE = "link";
    public static final String YOUTUBE_VIDEO_METADATA_TYPE = "youtube_video";
    public static final String VIDEO_METADATA_TYPE = "video";
    public static final String TWITTER_USER_METADATA_TYPE = "twitter_user";
    public static final String TWITTER_STATUS_METADATA_TYPE = "twitter_status";

    public static final String TYPE = "type";

    /**
     * The "video" and "youtube_video" types share one class; a missing or unknown type gives null,
     * so callers must handle it.
     */
    public static MessageMetaData create(Map<String, String> args) {
        final String type = args.get(TYPE);

        if (LINK_METADATA_TYPE.equals(type)) {
            return new Link(args);
        } else if (TWITTER_USER_METADATA_TYPE.equals(type)){
            return new TwitterUser(args);
        } else if (TWITTER_STATUS_METADATA_TYPE.equals(type)){
            return new TwitterStatus(args);
        } else if (VIDEO_METADATA_TYPE.equals(type) || YOUTUBE_VIDEO_METADATA_TYPE.equals(type)) {
            return new Video(args);
        } else if (IMAGE_METADATA_TYPE.equals(type)) {
            return new Image(args);
        }
        return null;
    }

    public static class Link extends MessageMetaData {
        private final String fullUrl;
        private final String headerText;
        private final String desc;
        private final String title;
        private final String faviconUrl;

        public Link(Map<String, String> args) {
            this.url = args.get("url");
            this.desc = args.get("desc");
            this.faviconUrl = args.get("favicon_url");
            this.headerText = args.get("header_text");
            this.fullUrl = args.get("full_url");
            this.title = args.get("title");
        }

        /**
         * Builds bold header text, falling back to the title when the header is empty, then the
         * linked host of the full URL, then the description on a new line. The bold span is
         * applied after " - " is appended, so it covers the separator too. If the URL is
         * malformed, the whole URL string is shown and linked instead of the host.
         */
        @Override public CharSequence getContent() {
            SpannableStringBuilder b = new SpannableStringBuilder();

            final String headerText = StringUtils.isNotEmpty(this.headerText) ? this.headerText : this.title;

            if (StringUtils.isNotEmpty(headerText)) {
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                b.append(headerText);
                if (fullUrl != null) {
                    b.append(" - ");
                }
                b.setSpan(boldSpan, 0, b.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            if (fullUrl != null) {
                String host = fullUrl;
                try {
                    host = new URL(fullUrl).getHost();
                } catch (MalformedURLException e) {
                    Sawyer.e("LINK_METADATA_TYPE", e, "Failed to parse URL %s", fullUrl);
                }
                int start = b.length();
                b.append(host);
                final int end = b.length();
                b.setSpan(new URLSpan(this.fullUrl), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (StringUtils.isNotEmpty(desc)) {
                b.append(System.getProperty("line.separator"));
                b.append(desc);
            }

            return b;
        }

        @Override
        public String getThumbnail() {
            return faviconUrl;
        }
    }

    public static class Video extends MessageMetaData {

        private final String imageUrl;
        private final String title;
        private final String views;
        private final String author;

        public Video(Map<String, String> args) {
            // "thumbnailUrl" wins; "thumb" is used only when the first is missing or null.
            this.imageUrl = ObjectUtils.firstNonNull(args.get("thumbnailUrl"), args.get("thumb"));
            this.title = args.get("title");
            this.views = args.get("views");
            this.author = args.get("author");
            this.url = args.get("url");
        }

        @Override
        public String getThumbnail() {
            return imageUrl;
        }

        /**
         * Renders three lines: the bold title, "<views> views" and the author.
         */
        @Override public CharSequence getContent() {
            SpannableStringBuilder b = new SpannableStringBuilder();

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            b.append(title);
            b.setSpan(boldSpan, 0, title.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            b.append("\n").append(String.format("%s views", views));
            b.append(String.format("\n%s", author));

            return b;
        }

    }

    public static class TwitterUser extends MessageMetaData {
        final String name;
        final String screenName;
        final String profileImageUrl;
        final String followers;

        public TwitterUser(Map<String, String> args) {
            // Both snake_case and camelCase keys are accepted. containsKey is used, so a
            // snake_case key that is present but null still wins over the camelCase one.
            if (args.containsKey("profile_image_url")) {
                this.profileImageUrl = args.get("profile_image_url");
            }
            else {
                this.profileImageUrl = args.get("profileImageUrl");
            }

            if (args.containsKey("screen_name")) {
                this.screenName = args.get("screen_name");
            }
            else {
                this.screenName = args.get("screenName");
            }
            
            this.url = args.get("url");
            this.name = args.get("name");
            this.followers = args.get("followers");
        }

        @Override public CharSequence getContent() {
            SpannableStringBuilder b = new SpannableStringBuilder();
            b.append(name).append(" ");
            return appendUsernameLink(b);
        }

        CharSequence appendUsernameLink(SpannableStringBuilder b) {
            int start = b.length();
            b.append(String.format("(@%s)", screenName));
            b.setSpan(new URLSpan(url), start + 1, b.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!StringUtils.isEmpty(followers)) {
                b.append(String.format("\n%s followers", followers));
            }

            return b;
        }

        @Override public String getThumbnail() {
            return profileImageUrl;
        }
    }

    public static class TwitterStatus extends TwitterUser {
        private final String text;
        private final String source;

        public TwitterStatus(Map<String, String> args) {
            super(args);
            this.text = args.get("text");
            this.source = args.get("source");
        }

        @Override public CharSequence getContent() {
            SpannableStringBuilder b = new SpannableStringBuilder();
            b.append(text).append("\n");
            b.append("-").append(name).append(" ");
            appendUsernameLink(b);
            b.append(" via ");
            if (!StringUtils.isEmpty(source)) {
                b.append(Html.fromHtml(source));
            }
            return b;
        }
    }

    /**
     * Has no text content; the "image" entry is exposed as both the URL and the image.
     */
    public static class Image extends MessageMetaData {
        public Image(Map<String, String> args) {
            this.url = args.get("image");
        }

        @Override public boolean isImage() {
            return true;
        }

        @Override public CharSequence getContent() {
            return null;
        }

        @Override public String getImage() {
            return url;
        }
    }
}
