package com.renrivik.extensions;

/**
 * Implementers expose their raw XML so it can be read and replaced.
 */
public interface AnonymizableStanza {
    /** @return The raw xml of the stanza. */
    String getRawXml();

    /** @param rawXml The raw xml of the stanza. */
    void setRawXml(String rawXml);
}
