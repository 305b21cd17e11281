/*
 * Backs a list with at most one row: a fixed text set in the view with id textId inside the given
 * layout, optionally on a background color. The row exists only after enable() and is removed by
 * disable(), and the row can never be clicked.
 */
package com.renrivik.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;

public class SingleValueAdapter extends BaseAdapter {
    private static final String TAG = "SingleValueAdapter";
    private final String textToShow;
    private final long id;
    private final int layout;

    private final int textId;
    private int backgroundColor;
    /**
     * False by default, so the adapter reports no rows until enable() is called.
     */
    private boolean enabled;

    public SingleValueAdapter(final String textToShow, final long id, final int layout, final int textId) {
        this.textToShow = textToShow;
        this.id = id;
        // -1 marks that no background color is set; as an ARGB int it equals opaque white, so
        // white cannot be applied through the five-argument constructor.
        this.backgroundColor = -1;
        this.layout = layout;
        this.textId = textId;
    }
    public SingleValueAdapter(final String textToShow, final long id, final int layout, final int textId, final int backgroundColor) {
        this(textToShow, id, layout, textId);
        this.backgroundColor = backgroundColor;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView != null && convertView.findViewById(R.id.name) instanceof TextView) {
            // re-use is only for the same type of row.
            result = convertView;
        } else {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            try {
                // Inflation failures are logged and rethrown as unchecked exceptions, so the list
                // fails loudly instead of showing an empty row.
                result = li.inflate(this.layout, null);
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Could not inflate chat cell");
                throw new RuntimeException(e);
            }
        }

        TextView textView = (TextView) result.findViewById(this.textId);
        textView.setText(textToShow);

        if (backgroundColor != -1) {
            result.setBackgroundColor(backgroundColor);
        }
        return result;
    }

    /**
     * Every position maps to the same text and id; with one row, only position 0 is asked for.
     */
    @Override
    public Object getItem(int i) { return textToShow; }

    @Override
    public long getItemId(int i) { return id; }

    @Override
    public int getCount() { return enabled ? 1 : 0; }

    /**
     * The single row is never enabled, so it takes no clicks or selection.
     */
    @Override
    public boolean isEnabled(int position) { return false; }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isAdapterEnabled() {
        return enabled;
    }
}
