package com.renrivik.adapters;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.renrivik.hipstor.adapter.CursorRecyclerViewAdapter;
import com.renrivik.hipstor.adapter.MessageDataAdapter;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.MessageListHeaderView;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.RetryMessageListener;
import com.renrivik.view.message.StatefulMessageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter position 0 is always the header, because hasHeader is true. Adapter position p maps to
 * cursor row p - 1, e.g. position 5 shows row 4.
 */
public class MessageAdapter extends MessageDataAdapter<MessageListViewHolder, MessageCursor> implements MessageViewStateListManager {
    static Map<String, StatefulMessageView.ViewState> viewStates; //cache of view states by message id, so image preview state survives a scroll
    private final MessageListViewFactory viewFactory;
    private final RenriVikPrefs prefs;
    private final RetryMessageListener retryMessageListener;
    private View.OnClickListener retryHistoryClickListener;
    private MessageListHeaderView.State headerState;
    private final CodeSnippetMessageView.CodeSnippetClickListener codeClickListener;


    public MessageAdapter(MessageListViewFactory viewFactory,
                          RenriVikPrefs prefs, RetryMessageListener retryMessageListener,
                          View.OnClickListener retryHistoryListener,
                          CursorRecyclerViewAdapter.CursorChangedListener listener,
                          CodeSnippetMessageView.CodeSnippetClickListener codeClickListener) {
        // Starts without a cursor; rows arrive through changeCursor.
        super(null);
        // The cache is static, so it is shared by every instance and outlives any one adapter. It
        // is created only by the first constructor.
        if(viewStates == null) {
            viewStates = new HashMap<String, StatefulMessageView.ViewState>();
        }
        this.viewFactory = viewFactory;
        this.prefs = prefs;
        this.retryMessageListener = retryMessageListener;
        this.retryHistoryClickListener = retryHistoryListener;
        this.headerState = MessageListHeaderView.State.HIDDEN;
        this.codeClickListener = codeClickListener;
        setHasStableIds(true);
        setCursorChangedListener(listener);
    }

    @Override
    public void onBindViewHolder(MessageListViewHolder holder, int position) {
        if(isHeader(position)) {
            if(holder instanceof MessageListHeaderViewHolder) {
                MessageListHeaderViewHolder headerHolder = (MessageListHeaderViewHolder) holder;
                headerHolder.view.setState(headerState);
                headerHolder.view.setOnRetryClickListener(retryHistoryClickListener);
            } else {
                // A header position bound to any other holder type fails immediately.
                throw new RuntimeException("Unknown header ViewHolder");
            }
        } else {
            //zero position should be the header, so 1 will be first message in list
            super.onBindViewHolder(holder, position - 1);
        }
    }

    /**
     * Header changes rebind only position 0, the header.
     */
    public void showLoadingHistory() {
        headerState = MessageListHeaderView.State.LOADING;
        notifyItemChanged(0);
    }

    public void showHistoryFailed() {
        headerState = MessageListHeaderView.State.RETRY;
        notifyItemChanged(0);
    }

    public void hideHeader() {
        headerState = MessageListHeaderView.State.HIDDEN;
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(MessageListViewHolder holder, CursorRecyclerViewAdapter.RecyclerViewCursor cursor) {
        if(holder instanceof MessageViewHolder) {
            MessageViewHolder messageHolder = (MessageViewHolder) holder;
            // Reads the row the cursor is on now, plus the row before it, which is null at row 0.
            RenriVikMessage message = this.cursor.getMessage();
            RenriVikMessage previousItem = this.cursor.getPreviousMessage();
            messageHolder.setMessage(message);
            messageHolder.setPreviousImage(previousItem);
            messageHolder.setStateListManager(this);
            messageHolder.restoreState(getState(message));
        } else {
            throw new RuntimeException("Unknown ViewHolder type!");
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isHeader(position)) {
            return viewFactory.getHeaderViewType();
        } else {
            RenriVikMessage message = getItem(position - 1);
            return viewFactory.getMessageViewType(message);
        }
    }

    @Override
    public MessageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewFactory.createViewForType(parent.getContext(), viewType, retryMessageListener, codeClickListener);

        // The holder type follows the class of the created view, not the viewType number.
        if(view instanceof MessageListHeaderView) {
            return new MessageListHeaderViewHolder(view);
        } else {
            return new MessageViewHolder(view);
        }
    }

    /**
     * Takes an adapter position, so it subtracts one for the header.
     */
    private StatefulMessageView.ViewState getState(int position) {
        return getState(getItem(position - 1));
    }

    /**
     * A null message, such as when data is invalid, gives null, and callers then do nothing. A new
     * state takes its first flag from the negated hide-previews preference and starts unrevealed.
     * While that preference is on, a cached state is replaced with first flag false but keeps its
     * revealed flag. While it is off, the cached state is returned unchanged.
     */
    private StatefulMessageView.ViewState getState(RenriVikMessage hcm) {
        if(hcm == null) {
            return null;
        }
        StatefulMessageView.ViewState state = viewStates.get(hcm.messageId);
        if(state == null) {
            state = new StatefulMessageView.ViewState(!prefs.defaultHideImagePreviews().get(), false);
            viewStates.put(hcm.messageId, state);
        } else {
            if(prefs.defaultHideImagePreviews().get()) {
                state = new StatefulMessageView.ViewState(false, state.isRevealed());
                viewStates.put(hcm.messageId, state);
            }
        }
        return state;
    }

    @Override
    public void onRevealChanged(int position, boolean f) {
        StatefulMessageView.ViewState vs = getState(position);
        if(vs != null) {
            vs.setRevealed(f);
        }
    }

    @Override
    public void onShowMoreChanged(int position, boolean f) {
        StatefulMessageView.ViewState vs = getState(position);
        if(vs != null) {
            vs.setShowMore(f);
        }
    }

    public RenriVikMessage getItem(int position) {
        // Returns null while the cursor is invalid.
        if(isDataValid) {
            return cursor.getMessage(position);
        } else {
            return null;
        }
    }


    @Override
    public void changeCursor(MessageCursor cursor) {
        super.changeCursor(cursor);

    }

    @Override
    protected CursorRecyclerViewAdapter.RecyclerViewCursor swapCursor(MessageCursor newCursor) {
        // A closed incoming cursor is refused: it is returned and the current one stays. Two empty
        // cursors both have a null first id, which counts as equal, so they take the final branch.
        if(newCursor.isClosed()) {
            return newCursor;
        } else if(cursor != null && cursor.isClosed()) {
            //there can be times where the DataAdapter can hang onto a closed cursor.  if this is the case
            //we should allow our cursor to replace that dead one
            return super.swapCursor(newCursor);
        } else if(cursor != null && !StringUtils.equals(cursor.getFirstId(), newCursor.getFirstId())) {
            //if our first ids are different the messages at the bottom of our list have changed,
            //we need to animate those changes.

            //find out if our new cursor has more rows.  if it does, then the items have
            //shifted and our items in the bottom have index to the right
            int diff = newCursor.getCount() - cursor.getCount();
            // Example: old 50 rows, new 53 rows with a different first id. That gives 3 insertions
            // at position 1 and a change at 4, not a full rebind. No growth falls back to a full swap.
            if(diff > 0) {
                //we have more items at the bottom, meaning a shift to the right
                CursorRecyclerViewAdapter.RecyclerViewCursor oldCursor = cursor;
                int oldCursorCount = oldCursor.getCount();
                setCursor(newCursor);
                int newCursorCount = newCursor.getCount();
                int itemCount = newCursorCount - oldCursorCount;
                notifyItemRangeInserted(1, itemCount);
                notifyItemChanged(itemCount + 1);
                return oldCursor;
            } else {
                //there was a change that didnt affect the entire set.  most likely
                //an edit, or deletion
                return super.swapCursor(newCursor);
            }
        } else {
            //either the first message id is the same, meaning we added a new message, or our current cursor
            //isnt set, meaning this is the very first set of messages
            return super.swapCursor(newCursor);
        }
    }

    /**
     * Wraps a raw Android Cursor so the swap logic above can use it.
     */
    public void changeCursor(Cursor c) {
        changeCursor(new AndroidMessageCursor(c));
    }


    @Override
    public boolean hasHeader() {
        return true;
    }

    /**
     * Simple RecyclerViewCursor adapter for converting AndroidCursors into RenriVik-ready MessageCursor
     */
    private class AndroidMessageCursor implements MessageCursor {
        Cursor cursor;

        public AndroidMessageCursor(Cursor c) {
            this.cursor = c;
        }

        /**
         * Reads another row without losing the current one: save the position, move, read,
         * restore. Binding relies on the cursor staying where it was.
         */
        @Override
        public RenriVikMessage getMessage(int position) {
            int currentPosition = cursor.getPosition();
            cursor.moveToPosition(position);
            RenriVikMessage hcm = getMessage();
            cursor.moveToPosition(currentPosition);
            return hcm;
        }

        @Override
        public RenriVikMessage getMessage() {
            return MessageDataMapper.fromData(getMessageData());
        }

        /**
         * Steps back, reads and steps forward, leaving the position unchanged. Row 0 has no
         * previous message.
         */
        @Override
        public RenriVikMessage getPreviousMessage() {
            if(cursor.getPosition() == 0) {
                return null;
            } else {
                cursor.moveToPrevious();
                RenriVikMessage msg = getMessage();
                cursor.moveToNext();
                return msg;
            }
        }

        /**
         * Leaves the cursor on row 0. An empty cursor gives null.
         */
        @Override
        public String getFirstId() {
            if(cursor.moveToFirst()) {
                return cursor.getString(getRowIdColumn());
            }
            return null;
        }

        @Override
        public boolean isClosed() {
            return cursor.isClosed();
        }

        @Override
        public void close() {
            cursor.close();
        }

        @Override
        public int getColumnIndex(String columnName) {
            return cursor.getColumnIndex(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) {
            return cursor.getColumnIndexOrThrow(columnName);
        }

        @Override
        public boolean moveToPosition(int position) {
            return cursor.moveToPosition(position);
        }

        @Override
        public String getString(int column) {
            return cursor.getString(column);
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public boolean moveToPrevious() {
            return cursor.moveToPrevious();
        }

        @Override
        public boolean moveToNext() {
            return cursor.moveToNext();
        }

        @Override
        public int getPosition() {
            return cursor.getPosition();
        }

        @Override
        public Cursor getRawCursor() {
            return cursor;
        }
    }
}
