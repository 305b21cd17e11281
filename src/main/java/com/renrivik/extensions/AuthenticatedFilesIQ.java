/*
 * Parses a files query reply into a sorted list of FileItem. Provider walks the XML until the
 * closing query tag and hands each authenticated_file, file or item element to the matching
 * extension provider. It maps each result with FileExtensionMapper into the inherited item list,
 * then sorts the list once at the end.
 */
package com.renrivik.extensions;

import com.renrivik.model.FileExtensionMapper;
import com.renrivik.model.FileItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthenticatedFilesIQ extends SharedItemsIQ<FileItem> {
    public final static String ELEMENT_NAME = "query";
    public final static String SUB_ELEMENT_NAME = "item";
    public final static String NAMESPACE = "http://renrivik.com/protocol/files";

    private static final String TAG = AuthenticatedFilesIQ.class.getSimpleName();

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public static class Provider implements IQProvider {
        /**
         * Providers are static and shared, so the same instances serve every parse; the file and
         * item providers are separate instances of the same class.
         */
        private static final FileExtension.Provider UNSIGNED_PROVIDER = new FileExtension.Provider();
        private static final AuthenticatedFileExtension.Provider SIGNED_PROVIDER = new AuthenticatedFileExtension.Provider();
        private static final FileExtension.Provider ITEM_PROVIDER = new FileExtension.Provider();

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            AuthenticatedFilesIQ iq = new AuthenticatedFilesIQ();
            // Once an authenticated file is seen, plain file and item entries are ignored
            boolean foundAuthenticatedFile = false;
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    FileExtension fileExt = null;

                    // Example: the sequence file, authenticated_file, file, item yields two items,
                    // the first file and the authenticated one, because the flag is set only once
                    // the authenticated element is reached.
                    if (AuthenticatedFileExtension.ELEMENT_NAME.equals(parser.getName())) {
                        fileExt = (FileExtension) SIGNED_PROVIDER.parseExtension(parser);
                        foundAuthenticatedFile = true;
                    } else if ("file".equals(parser.getName()) && !foundAuthenticatedFile) {
                        fileExt = (FileExtension) UNSIGNED_PROVIDER.parseExtension(parser);
                    } else if (SUB_ELEMENT_NAME.equals(parser.getName()) && !foundAuthenticatedFile) {
                        fileExt = (FileExtension) ITEM_PROVIDER.parseExtension(parser);
                    }

                    // Start tags that match none of the three names leave fileExt null and add
                    // nothing.
                    if (fileExt != null) {
                        // Each extension is converted to the FileItem model before storage; the
                        // parsed extension object itself is not kept.
                        iq.getItems().add(FileExtensionMapper.toFileItem(fileExt));
                    }
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                    // We're done.  Break the loop.
                    break;

                }
            }
            // Sorting happens once after parsing, so the final order is whatever sortItems
            // defines, not document order.
            iq.sortItems();
            return iq;
        }

    }
}
