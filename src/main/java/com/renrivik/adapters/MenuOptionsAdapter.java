/*
 * Builds a simple menu list where each row shows a string from one array resource next to an icon
 * from a parallel typed array resource, matched by position.
 */
package com.renrivik.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrivik.R;

public class MenuOptionsAdapter extends BaseAdapter {
    private final String[] data;
    private final int[] icons;
    private Context context;

    public MenuOptionsAdapter(Context context, int stringsResId, int iconsResId) {
        this.context = context;
        Resources resources = context.getResources();
        data = resources.getStringArray(stringsResId);
        // Icon ids are copied out so the TypedArray can be recycled right away; an entry without a
        // resource becomes 0, which draws no icon.
        TypedArray iconsArray = resources.obtainTypedArray(iconsResId);
        icons = new int[iconsArray.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = iconsArray.getResourceId(i, 0);
        }
        iconsArray.recycle();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reused rows get their text, left icon and padding set again on each call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        int iconResId = icons[position];
        // Only the start slot gets the icon, at its intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.list_icon_padding);
        textView.setCompoundDrawablePadding(padding);
        textView.setText(data[position]);
        return view;
    }
}
