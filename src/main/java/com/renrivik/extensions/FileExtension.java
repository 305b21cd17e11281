/*
 * Holds metadata about a shared file as an immutable value built through the nested Builder. The
 * nested Provider walks the child elements of a file-like container and hands each start tag to
 * processChildTag, which fills a builder. The provider builds the result when the container ends.
 * Subclasses can swap the builder or handle extra tags by overriding provideBuilder and
 * processChildTag. toXML writes only the file name, so most parsed fields are data for the
 * receiving side. newBuilder(boolean) selects the AuthenticatedFileExtension builder for
 * authenticated files.
 */
package com.renrivik.extensions;

import com.renrivik.util.time.ISO8601Utils;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class FileExtension implements PacketExtension {

	public static final String ELEMENT_NAME = "file";
	private static final String TAG = "FileExtension";
	public static final String NAMESPACE = "http://renrivik.com/protocol/file";

	private static final String TAG_URL = "file_url";
	private static final String TAG_DESCRIPTION = "desc";
	private static final String TAG_DATE = "date";
	private static final String TAG_NAME = "name";
	private static final String TAG_THUMB_URL = "thumb_url";
	private static final String TAG_SIZE = "size";
	private static final String TAG_ENDPOINT = "endpoint";
	private static final String TAG_BUCKET = "bucket";
	private static final String TAG_THUMB = "thumb";
	private static final String TAG_GROUP_ID = "group_id";
	private static final String TAG_USER_ID = "user_id";

    public final String url;
    public final String description;
    public final Date date;
    public final String name;
    public final String thumbUrl;
    /**
     * size, groupId and userId are 0 when their tags are absent, since the builder fields are
     * primitives with default values.
     */
    public final long size;
    public final int groupId;
    public final int userId;

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // Obtained through provideBuilder so a subclass provider can return a builder for a
            // subclass of FileExtension.
            Builder fileBuilder = provideBuilder();

            boolean done = false;
            while (!done) {
                // The parser is expected to sit on the container's start tag, and each call moves
                // one event forward. The boolean from processChildTag is not used, so unknown
                // children are skipped and their text events pass by.
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    processChildTag(parser, elementName, fileBuilder);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String endTag = parser.getName();
                    // Stops at the first end tag named file, authenticated_file, item or query, so
                    // one provider serves all those containers; a child element with any of these
                    // names also ends the parse.
                    if (FileExtension.ELEMENT_NAME.equals(endTag) ||
							"authenticated_file".equals(endTag) ||
							"item".equals(endTag) || "query".equals(endTag)) {
                        done = true;
                    }
                }
            }
			return fileBuilder.build();
		}

        // override to provide a different Builder
        protected Builder provideBuilder() {
            return FileExtension.newBuilder();
        }

        // override to parse additional tags
        protected boolean processChildTag(XmlPullParser parser, String elementName, Builder fileBuilder) throws Exception {
            switch (elementName) {
                case TAG_URL:
                    fileBuilder.url(parser.nextText());
                    break;
                case TAG_DESCRIPTION:
                    fileBuilder.description(parser.nextText());
                    break;
                case TAG_DATE:
                    fileBuilder.date(ISO8601Utils.parse(parser.nextText()));
                    break;
                case TAG_NAME:
                    fileBuilder.name(parser.nextText());
                    break;
                case TAG_THUMB_URL:
                    fileBuilder.thumbUrl(parser.nextText());
                    break;
                case TAG_SIZE:
                    // Long.parseLong and Integer.parseInt throw NumberFormatException on empty or
                    // non-numeric text, which ends the whole parse.
                    fileBuilder.size(Long.parseLong(parser.nextText()));
                    break;
                case TAG_GROUP_ID:
                    fileBuilder.groupId(Integer.parseInt(parser.nextText()));
                    break;
                case TAG_USER_ID:
                    fileBuilder.userId(Integer.parseInt(parser.nextText()));
                    break;
                case TAG_ENDPOINT:
                case TAG_BUCKET:
                case TAG_THUMB:
                    // these are ignored
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		// Only the file name is sent
		StringBuilder builder = new StringBuilder();
		// Wraps the file element in an x element that carries the file namespace; the file element
		// itself has no xmlns.
		builder.append("<x xmlns=\"").append(FileExtension.NAMESPACE).append("\">");
        builder.append("<").append(FileExtension.ELEMENT_NAME).append(">");
        builder.append("<").append(TAG_NAME).append(">").append(org.jivesoftware.smack.util.StringUtils.escapeForXML(name)).append("</").append(TAG_NAME).append(">");
        builder.append("<").append("/").append(FileExtension.ELEMENT_NAME).append(">");
		builder.append("</x>");
		return builder.toString();
	}

    protected FileExtension(Builder builder) {
        url = builder.url;
        description = builder.description;
        date = builder.date;
        name = builder.name;
        thumbUrl = builder.thumbUrl;
        size = builder.size;
        groupId = builder.groupId;
        userId = builder.userId;
    }

	/**
	 * Returns the text after the last File.separator, which depends on the platform. With "/" as
	 * separator, "docs/a.txt" gives "a.txt". Names that are null, empty, have no separator or end
	 * with one are returned unchanged.
	 */
	public String getShortName() {
		if(StringUtils.isNotEmpty(this.name) && this.name.contains(File.separator) && !this.name.endsWith(File.separator)) {
			return this.name.substring(this.name.lastIndexOf(File.separator) + 1);
		} else {
			return this.name;
		}
	}

	/**
	 * True for any non-null thumbUrl, including an empty string.
	 */
	public boolean hasThumbnail() {
		return thumbUrl != null;
	}

	public boolean hasSignedThumbnail() {
		return false;
	}

	public String getId() {
		return null;
	}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(boolean authenticated) {
        return (authenticated) ? AuthenticatedFileExtension.newBuilder() : newBuilder();
    }

    /**
     * Copies field values into a new builder; the Date object is shared, not cloned.
     */
    public static Builder newBuilder(FileExtension file) {
        return new Builder(file);
    }

    public static class Builder {
        private String url;
        private String description;
        private Date date;
        private String name;
        private String thumbUrl;
        private long size;
        private int groupId;
        private int userId;

        /**
         * Protected, so builders come from newBuilder or from subclasses.
         */
        protected Builder() {}

        protected Builder(FileExtension file) {
            url = file.url;
            description = file.description;
            date = file.date;
            name = file.name;
            thumbUrl = file.thumbUrl;
            size = file.size;
            groupId = file.groupId;
            userId = file.userId;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder date(Date date) {
            this.date = date;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder thumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        // by default, regular files are not authenticated
        public FileExtension build() {
            return new FileExtension(this);
        }
    }
}
