/*
 * Positions are counted across the pieces in the order they were added, and the adapter's observer
 * passes on their changes. For example, with pieces of 3 and 2 rows that have one view type each,
 * position 4 is row 1 of the second piece, with view type 1 after the offset.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CWAC merge adapter, which is not served: one list adapter over several adapters and single views,
 * shown one after the other.
 */
public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(final View view) {
        addAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }
        });
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public Object getItem(int position) {
        ListAdapter piece = pieceAt(position);
        return piece == null ? null : piece.getItem(localPosition(position));
    }

    @Override
    public long getItemId(int position) {
        ListAdapter piece = pieceAt(position);
        return piece == null ? -1 : piece.getItemId(localPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter piece = pieceAt(position);
        return piece != null && piece.isEnabled(localPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAdapter piece = pieceAt(position);
        return piece == null ? null : piece.getView(localPosition(position), convertView, parent);
    }

    private ListAdapter pieceAt(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece;
            }
            position -= piece.getCount();
        }
        return null;
    }

    private int localPosition(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return position;
            }
            position -= piece.getCount();
        }
        return position;
    }
}
