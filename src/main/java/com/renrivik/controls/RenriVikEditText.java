/*
 * An EditText that passes selection changes to at most one listener, both when the framework
 * reports them and when code calls either setSelection overload. Setting a new listener replaces
 * the old one, and null turns reporting off.
 */
package com.renrivik.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Useful if you need to know when the user has changed the text selection of the underlying {@link EditText}.
 */
public class RenriVikEditText extends EditText
{
    private OnSelectionChangedListener selectionChangedListener;

    public RenriVikEditText(Context context)
    {
        super(context);
    }

    public RenriVikEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RenriVikEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);

        if (selectionChangedListener != null)
        {
            selectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setSelectionChangedListener(OnSelectionChangedListener selectionChangedListener)
    {
        this.selectionChangedListener = selectionChangedListener;
    }

    @Override
    public void setSelection(int start)
    {
        super.setSelection(start);
        if (selectionChangedListener != null)
        {
            // The single-position overload reports the start read back after the move, with the
            // requested position as the end.
            selectionChangedListener.onSelectionChanged(getSelectionStart(), start);
        }
    }

    @Override
    public void setSelection(int start, int stop)
    {
        super.setSelection(start, stop);
        if (selectionChangedListener != null)
        {
            // The two-position overload reports the requested range as given, not read back from
            // the view.
            selectionChangedListener.onSelectionChanged(start, stop);
        }
    }

    public interface OnSelectionChangedListener
    {
        void onSelectionChanged(int selStart, int selEnd);
    }

}
