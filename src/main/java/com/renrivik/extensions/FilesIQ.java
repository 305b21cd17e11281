/*
 * Smack IQ for the files query namespace, holding a list of FileItem objects kept by
 * SharedItemsIQ. The nested Provider walks a received query element with a pull parser. It starts
 * a new FileItem at each item tag and fills it from the child tags that follow, then sorts the
 * items before returning the IQ.
 */
package com.renrivik.extensions;

import com.renrivik.model.FileItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FilesIQ extends SharedItemsIQ<FileItem> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "http://renrivik.com/protocol/files";
	
	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(final XmlPullParser parser) throws Exception {
			boolean done = false;
			FilesIQ filesIQ = new FilesIQ();
			FileItem currentItem = null;

			while (!done) {
				int eventType = parser.next();
				// Parsing stops only at the closing query tag. End tags with other names and
				// unknown start tags are skipped.
				if ((eventType == XmlPullParser.END_TAG) && ELEMENT_NAME.equals(parser.getName())) {
					done = true;
				} else if (eventType == XmlPullParser.START_TAG) {
					// Each item tag appends a new FileItem at once, so later field tags fill the
					// most recent item. A field tag that comes before any item tag meets a null
					// currentItem and throws NullPointerException.
					if (parser.getName().equals("item")) {
						currentItem = new FileItem();
						filesIQ.getItems().add(currentItem);
					} else if (parser.getName().equals("id")) {
						currentItem.setId(parser.nextText());
					}  else if (parser.getName().equals("name")) {
						// The name tag sets the item's path. url and file_url both set the same
						// field, so whichever comes later wins.
						currentItem.setPath(parser.nextText());
					}  else if (parser.getName().equals("url") ||
							parser.getName().equals("file_url")) {

						currentItem.setUrl(parser.nextText());
					}  else if (parser.getName().equals("thumbnail")) {
						currentItem.setThumbnail(parser.nextText());
					}  else if (parser.getName().equals("thumb_url")) {
						currentItem.setThumbUrl(parser.nextText());
					}  else if (parser.getName().equals("authenticated")) {
						// Only the exact text "1" marks the item as authenticated; any other text,
						// such as "true", gives false.
						currentItem.setAuthenticated("1".equals(parser.nextText()));
					}  else if (parser.getName().equals("user_id")) {
						currentItem.setUserId(parser.nextText());
					}  else if (parser.getName().equals("bucket")) {
							currentItem.setBucket(parser.nextText());
					}  else if (parser.getName().equals("date")) {
						currentItem.setDate(parser.nextText());
					}
				}
			}
			
			// Sorting runs once, after every item has been read, so callers receive the list
			// already ordered.
			filesIQ.sortItems();
			
			return filesIQ;
		}
	}
}
