/*
 * Carries extra message data in an x element under either the base or the MUC room namespace,
 * chosen through the two factory methods. The nested Provider reads guest_url, metadata, admins,
 * file and card children into dedicated fields. It stores every other simple child element as a
 * name-to-text pair, which getValue and isSystemAnnouncement read back. toXML writes a different
 * set of fields, only echo, fileId and the mentions list, so parsed data is not sent back out.
 */
package com.renrivik.extensions;

import android.annotation.SuppressLint;

import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class RenriVikExtension implements PacketExtension {

    public final static String NAMESPACE = "http://renrivik.com";
    public final static String MUC_NAMESPACE = "http://renrivik.com/protocol/muc#room";
    public final static String ELEMENT_NAME = "x";

    public String guest_url = null;
    public boolean echo = false;
    public String fileId = null;

    /**
     * Maps child element names to their text; a later element with the same name overwrites the
     * earlier value, and empty elements map to an empty string.
     */
    private Map<String, String> simpleValues;
    private Collection<String> admins;
	private String card;

	private Collection<String> mentions;

    private ArrayList<DefaultPacketExtension> metadata;

    private FileExtension file = null;

    /**
     * Fixed at construction, so an extension stays in the namespace of the factory or provider
     * that created it.
     */
    private final String namespace;

    private RenriVikExtension() {
    	this(NAMESPACE);
    }

    private RenriVikExtension(String namespace) {
    	this.namespace = namespace;
        simpleValues = new HashMap<String, String>();
        metadata = new ArrayList<DefaultPacketExtension>();
        admins = new ArrayList<String>();
		mentions = new ArrayList<String>();
		card = null;
    }

    public static RenriVikExtension mucExtension() {
    	return new RenriVikExtension(MUC_NAMESPACE);
    }

    public static RenriVikExtension newExtension() {
    	return new RenriVikExtension(NAMESPACE);
    }
    
    @Override
    public String getNamespace() {
    	return namespace;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @SuppressLint("DefaultLocale")
	@Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // The root is written with the namespace this instance reports.
        buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(namespace).append("\">");

        if (echo) {
            buf.append("<echo />");
        }

        if (fileId != null) {
            buf.append("<file id=\"" + fileId + "\" />");
        }

		// Each mentioned JID is reduced to a user ID with JIDUtils.getJidUserId; the list keeps
		// duplicates, so a JID added twice gives two user_id elements.
		if(mentions.size() > 0) {
			buf.append("<mentions>");
			for(String jid : mentions) {
				buf.append("<user_id>").append(JIDUtils.getJidUserId(jid)).append("</user_id>");
			}
			buf.append("</mentions>");
		}

        buf.append("</").append(ELEMENT_NAME).append(">");
        String xml = buf.toString();

        return xml;
    }

    public void setValue(String key, String value) {
        simpleValues.put(key, value);
    }

    public void addMetadata(DefaultPacketExtension metadata) {
        this.metadata.add(metadata);
    }

    public ArrayList<DefaultPacketExtension> getMetadata() {
        return metadata;
    }

    public void addAdmin(String jid) {
        admins.add(jid);
    }

	public void addMention(String jid) {
		mentions.add(jid);
	}

	public void addMentions(Collection<String> jids) {
		mentions.addAll(jids);
	}

    public Collection<String> getAdmins() {
        return admins;
    }

    public FileExtension getFile() {
        return file;
    }

	public String getCard() {
		return card;
	}

	public String setCard() {
		return card;
	}

	public String getValue(String key) {
        return simpleValues.get(key);
    }

    public void setFile(FileExtension file) {
        this.file = file;
    }

    public boolean isSystemAnnouncement() {
        String type = this.getValue("type");
        // True only when the simple value stored under type is exactly system or announcement; for
        // example, a <type>system</type> child parsed by the provider makes this true.
        return (type != null && type.length() > 0 && ("system".equals(type) || "announcement".equals(type)));
    }

    public static class Provider implements PacketExtensionProvider {

    	private String rootElement = RenriVikExtension.ELEMENT_NAME;
    	private final String namespace;

    	public static Provider newProvider() {
    		return new Provider(ELEMENT_NAME, NAMESPACE);
    	}

    	public static Provider mucProvider() {
    		return new Provider(ELEMENT_NAME, MUC_NAMESPACE);
    	}

    	//creates a new provider that will match on the given root and namespace
    	public Provider(String root, String namespace) {
    		this.rootElement = root;
    		this.namespace = namespace;
    	}

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            boolean done = false;
            // Built with the provider's namespace, so mucProvider yields extensions that report
            // the MUC namespace.
            RenriVikExtension renrivikExtension = new RenriVikExtension(namespace);
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG && "guest_url".equals(parser.getName())) {
                    renrivikExtension.guest_url = parser.nextText();
                } else if (eventType == XmlPullParser.START_TAG && "metadata".equals(parser.getName())) {
                    // The cast holds when parsePacketExtension returns a DefaultPacketExtension,
                    // which Smack does when no provider is registered for that element and
                    // namespace.
                    DefaultPacketExtension metadata = (DefaultPacketExtension) PacketParserUtils.parsePacketExtension(parser.getName(), parser.getNamespace(), parser);
                    renrivikExtension.addMetadata(metadata);
                } else if (eventType == XmlPullParser.START_TAG && "admins".equals(parser.getName())) {
                    // Moves past the admins start tag and scans until any event named admins,
                    // which is its end tag. A jid start tag directly followed by text adds that
                    // text, so <jid>one</jid><jid>two</jid> adds two admins, and an empty jid adds
                    // none.
                    eventType = parser.next();
                    while (!"admins".equals(parser.getName())) {
                        if (XmlPullParser.START_TAG == eventType && "jid".equals(parser.getName())) {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT) {
                                renrivikExtension.addAdmin(parser.getText());
                            }
                        }
                        eventType = parser.next();
                    }
                } else if (eventType == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
                    // A new FileExtension provider consumes events through the file end tag, so
                    // the file's children never reach the branches below.
                    renrivikExtension.setFile((FileExtension)(new FileExtension.Provider()).parseExtension(parser));
                } else if (eventType == XmlPullParser.START_TAG && "card".equals(parser.getName())) {
					// The raw element must be the very next event after the card start tag;
					// otherwise card stays null.
					eventType = parser.next();

					if(eventType == XmlPullParser.START_TAG && "raw".equals(parser.getName())) {
						renrivikExtension.card = parser.nextText();
					}
				} else if (eventType == XmlPullParser.START_TAG) {
					String elementName = parser.getName();
					if (parser.isEmptyElementTag()) { //<EMPTY/>
						renrivikExtension.setValue(elementName, "");
					}
					else {
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT) {
							renrivikExtension.setValue(elementName, parser.getText());
						}
					}
                } else if (eventType == XmlPullParser.END_TAG && rootElement.equals(parser.getName())) {
                    done = true;
                }
            }
            return renrivikExtension;
        }

		public String getNamespace() {
			return namespace;
		}

		public String getRootElement() {
			return rootElement;
		}
    }
    
}
