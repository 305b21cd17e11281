/*
 * A file extension variant identified by a uuid, with a flag for a signed thumbnail, layered on
 * FileExtension's fields and parsing. Builder collects the values, newBuilder(ex) copies an
 * existing instance, and build returns this subclass. Provider reuses the base parse loop,
 * supplying this Builder through provideBuilder and handling the id and has_thumbnail child tags
 * that the base does not claim. When serialized, only the uuid goes out, in the file protocol
 * namespace.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthenticatedFileExtension extends FileExtension implements PacketExtension {

    public static final String ELEMENT_NAME = "authenticated_file";
    private static final String TAG_UUID = "id";
    private static final String TAG_HAS_THUMB = "has_thumbnail";

    private final boolean hasSignedThumbnail;

    private final String uuid;

    private AuthenticatedFileExtension(Builder builder) {
        super(builder);
        this.uuid = builder.uuid;
        this.hasSignedThumbnail = builder.hasSignedThumbnail;
    }

    @Override
    public String toXML() {
        // Only the uuid is written; hasSignedThumbnail and the inherited fields do not appear in
        // this XML.
        return String.format("<%s xmlns=\"%s\" id=\"%s\" />", ELEMENT_NAME, "http://renrivik.com/protocol/file", uuid);
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public boolean hasThumbnail() {
        // Answered from the signed-thumbnail flag alone, so this type reports a thumbnail only
        // when has_thumbnail was true.
        return hasSignedThumbnail();
    }

    @Override
    public boolean hasSignedThumbnail() {
        return hasSignedThumbnail;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(AuthenticatedFileExtension ex) {
        return new Builder(ex).uuid(ex.uuid).hasSignedThumbnail(ex.hasSignedThumbnail);
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public static class Builder extends FileExtension.Builder {

        private String uuid;
        private boolean hasSignedThumbnail;

        private Builder() {
        }

        /**
         * Copies only inherited fields. newBuilder(ex) then sets the uuid and the signed
         * thumbnail flag.
         */
        private Builder(FileExtension ex) {
            super(ex);
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder hasSignedThumbnail(boolean hasSignedThumbnail) {
            this.hasSignedThumbnail = hasSignedThumbnail;
            return this;
        }

        @Override
        public FileExtension build() {
            // Declared as FileExtension to match the base signature, so callers reach the
            // subclass-only fields only after a cast.
            return new AuthenticatedFileExtension(this);
        }
    }

    public static class Provider extends FileExtension.Provider implements PacketExtensionProvider {

        @Override
        protected Builder provideBuilder() {
            // Hands the base parse loop this Builder type, which is what makes the cast in
            // processChildTag hold.
            return AuthenticatedFileExtension.newBuilder();
        }

        @Override
        protected boolean processChildTag(XmlPullParser parser, String tag, FileExtension.Builder builder) throws Exception {
            // Base tags are tried first, so a tag the base class consumes never reaches the id or
            // has_thumbnail cases.
            if (super.processChildTag(parser, tag, builder)) {
                return true;
            }

            // This cast holds because provideBuilder supplies this Builder; a plain
            // FileExtension.Builder passed here would throw ClassCastException.
            Builder fileBuilder = (Builder) builder;

            switch (tag) {
                case TAG_UUID:
                    fileBuilder.uuid(parser.nextText());
                    return true;

                case TAG_HAS_THUMB:
                    // Boolean.parseBoolean accepts "true" in any letter case; for example "TRUE"
                    // gives true, while "yes", "1" or empty text give false.
                    fileBuilder.hasSignedThumbnail(Boolean.parseBoolean(parser.nextText()));
                    return true;

                default:
                    return false;
            }
        }

    }
}
