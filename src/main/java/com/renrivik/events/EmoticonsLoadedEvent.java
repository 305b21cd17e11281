/*
 * Sticky event carrying the loaded emoticons and the path prefix that goes with them, read-only to
 * receivers.
 */
package com.renrivik.events;

import com.renrivik.model.Emoticon;

import java.util.Collection;
import java.util.Collections;

public class EmoticonsLoadedEvent extends StickyEvent {
    private final String pathPrefix;
    private final Collection<Emoticon> emoticons;

    public EmoticonsLoadedEvent(Collection<Emoticon> emoticons, String pathPrefix) {
        this.pathPrefix = pathPrefix;
        // Wraps rather than copies, so later changes to the caller's collection still show
        // through; a null collection throws NullPointerException.
        this.emoticons = Collections.unmodifiableCollection(emoticons);
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public Collection<Emoticon> getAllEmoticons() {
        return emoticons;
    }
}
