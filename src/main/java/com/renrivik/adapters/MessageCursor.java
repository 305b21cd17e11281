package com.renrivik.adapters;

import com.renrivik.hipstor.adapter.CursorRecyclerViewAdapter;
import com.renrivik.model.RenriVikMessage;

/**
 * Our cursor on top of the database to ease working with
 * RenriVik messages
 */
public interface MessageCursor extends CursorRecyclerViewAdapter.RecyclerViewCursor {
    /**
     * Get the physical message at the given position
     *
     * @param position Position of the message row in the database
     */
    RenriVikMessage getMessage(int position);

    /**
     * Get the RenriVikMessage in the current row
     */
    RenriVikMessage getMessage();

    /**
     * Get the previous message on the row before the current row
     */
    RenriVikMessage getPreviousMessage();
}
