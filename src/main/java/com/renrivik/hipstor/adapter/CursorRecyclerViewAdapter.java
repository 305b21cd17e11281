package com.renrivik.hipstor.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * Convenience {@link RecyclerView.Adapter RecyclerView.Adapter&lt;VH&gt;} that makes it easy to bind data from a {@link Cursor} to views inside
 * {@link RecyclerView RecyclerView&lt;VH&gt;}
 *
 * @param <RC>
 *     Implementation of {@link RecyclerViewCursor} that supplies the rows to bind
 * @param <VH>
 *     Implementation of {@link RecyclerView.ViewHolder} to wrap the inner view for best recycling of views
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, RC extends CursorRecyclerViewAdapter.RecyclerViewCursor> extends
        RecyclerView.Adapter<VH> {

    /**
     * With a header, it sits at adapter position 0 and every cursor row is shifted down by one
     * position.
     */
    public static final int HEADER_COUNT = 1;

    protected RC cursor;
    protected int rowIdColumn;
    protected boolean isDataValid;
    protected CursorChangedListener cursorChangedListener;

    private final String idColumnName;

    public CursorRecyclerViewAdapter(final RC cursor, final String idColumnName) {
        this.cursor = cursor;
        // A null cursor is allowed. The adapter then reports zero rows and rowIdColumn -1 until a
        // cursor is swapped in.
        this.isDataValid = cursor != null;
        this.idColumnName = idColumnName;
        this.rowIdColumn = isDataValid ? cursor.getColumnIndex(idColumnName) : -1;
    }

    public RecyclerViewCursor getCursor() {
        return cursor;
    }

    protected void setCursor(RC newCursor) {
        final RC oldCursor = this.cursor;
        this.cursor = newCursor;
        // Unlike the constructor, this throws if the new cursor lacks the id column.
        this.rowIdColumn = newCursor.getColumnIndexOrThrow(idColumnName);
        this.isDataValid = true;
        if (cursorChangedListener != null) {
            // Runs after the fields are updated and before swapCursor calls notifyDataSetChanged.
            // oldCursor may be null.
            cursorChangedListener.onCursorChanged(newCursor, oldCursor);
        }
    }

    protected void setCursorChangedListener(CursorChangedListener cursorChangedListener) {
        this.cursorChangedListener = cursorChangedListener;
    }

    public int getRowIdColumn() {
        return rowIdColumn;
    }

    @Override
    public int getItemCount() {
        // A header plus 5 cursor rows gives 6 items.
        return (hasHeader() ? HEADER_COUNT : 0) + getCount();
    }

    public boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }

    @Override
    public long getItemId(int position) {
        int offset = (hasHeader() ? HEADER_COUNT : 0);
        // With a header, position 3 reads cursor row 2. The header, a missing cursor and
        // unreachable rows all return -1. Ids are string hash codes, so two distinct ids can share
        // one.
        if (isDataValid && !isHeader(position) && cursor.moveToPosition(position - offset)) {
            return cursor.getString(rowIdColumn).hashCode();
        }
        else {
            return -1;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) { // we require this to be true!
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Throws rather than binding stale data. Subclasses get a cursor already moved to the row.
        if (!isDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // just renders the bound view with all the data.
        onBindViewHolder(holder, cursor);
    }

    public abstract void onBindViewHolder(VH holder, RecyclerViewCursor cursor);

    /**
     * Swap in a new Cursor and close the old one, if there was one.
     */
    public void changeCursor(RC cursor) {
        // Only the replaced cursor is closed. Passing the current cursor closes nothing, because
        // swapCursor returns null for it.
        final RecyclerViewCursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. The returned old Cursor is <em>not</em> closed.
     */
    protected RecyclerViewCursor swapCursor(RC newCursor) {
        // Re-setting the same cursor changes nothing and sends no notification.
        if (newCursor == cursor) {
            return null;
        }
        RC oldCursor = this.cursor;
        if (newCursor != null) {
            this.setCursor(newCursor);
        }
        else {
            // Clearing to null leaves the old cursor open; the caller owns it.
            this.rowIdColumn = -1;
            this.isDataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Closes only the current cursor, and only if it is still open.
     */
    public void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Every count goes through isDataValid, so a missing cursor counts as 0.
     */
    public final int getCount() {
        if (isDataValid) {
            return cursor.getCount();
        }
        else {
            return 0;
        }
    }

    /**
     * @return true if the list starts with a header view, false otherwise
     */
    public abstract boolean hasHeader();

    /**
     * The cursor operations the adapter and its subclasses rely on. getRawCursor exposes the
     * underlying Cursor for row mappers.
     */
    public interface RecyclerViewCursor {

        int getCount();

        int getPosition();

        boolean moveToPosition(int position);

        String getString(int position);

        String getFirstId();

        int getColumnIndex(String columnName);

        int getColumnIndexOrThrow(String columnName);

        boolean moveToNext();

        boolean moveToPrevious();

        boolean isClosed();

        void close();

        Cursor getRawCursor();
    }

    public interface CursorChangedListener<RC extends RecyclerViewCursor> {

        void onCursorChanged(RC newCursor, RC oldCursor);
    }
}
