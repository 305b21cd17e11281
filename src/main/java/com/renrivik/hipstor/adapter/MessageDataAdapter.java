/*
 * Cursor adapter keyed on the "id" column that decodes the current cursor row into MessageData.
 * This works once the base class has moved the cursor to the bound position.
 */
package com.renrivik.hipstor.adapter;

import android.support.v7.widget.RecyclerView;

import com.renrivik.hipstor.model.MessageData;

public abstract class MessageDataAdapter<VH extends RecyclerView.ViewHolder, RC extends CursorRecyclerViewAdapter.RecyclerViewCursor> extends
        CursorRecyclerViewAdapter<VH, RC> {

    public MessageDataAdapter(RC cursor) {
        super(cursor, "id");
    }

    protected MessageData getMessageData() {
        return MessageData.CURSOR_MAP.call(cursor.getRawCursor());
    }

}
