/*
 * Serves as the shared-item list for links: it supplies a LinksIQ from createIq and, on a
 * LinkAddedEvent for this list's own chat host, flags that new items are pending.
 */
package com.renrivik.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.renrivik.events.LinkAddedEvent;
import com.renrivik.extensions.LinksIQ;
import com.renrivik.extensions.SharedItemsIQ;
import com.renrivik.model.SharedChatItem;

public class LinksList extends SharedChatItemList {
    public LinksList(Context c, AttributeSet attrs){
        super(c, attrs);
    }

    public void onEvent(LinkAddedEvent e) {
        if (e.getChatHostJid().equals(getChatHost().jid))
            setNewItemsPending(true);
    }

    @Override
    public SharedItemsIQ<? extends SharedChatItem> createIq() {
        return new LinksIQ();
    }
}
