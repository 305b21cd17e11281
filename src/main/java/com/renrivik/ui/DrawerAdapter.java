/*
 * RecyclerView adapter that shows DrawerOption entries, one row per option, each inflated from
 * drawer_custom_row. onCreateViewHolder inflates a row and wraps it in a holder that adds ripples
 * and looks up the text and icon views once; onBindViewHolder then copies each option's title and
 * icon resource into those views.
 */
package com.renrivik.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.model.DrawerOption;
import com.renrivik.util.DrawableUtils;

import java.util.Collections;
import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerListItemViewHolder> {
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty default with the caller's list itself, not a copy, so
     * getItemCount and binding read whatever that list holds.
     */
    List<DrawerOption> data = Collections.emptyList();
    private Context context;

    public DrawerAdapter(Context context, List<DrawerOption> options) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        data = options;
    }

    @Override
    public DrawerListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.drawer_custom_row, parent, false);
        DrawerListItemViewHolder holder = new DrawerListItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DrawerListItemViewHolder holder, int position) {
        DrawerOption current = data.get(position);
        holder.title.setText(current.title);
        holder.icon.setImageResource(current.iconId);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class DrawerListItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public DrawerListItemViewHolder(View view) {
            super(view);
            // The holder is an inner class so it can reach the adapter's context for the ripple
            // effect.
            DrawableUtils.addRipplesToView(context, view);
            title = (TextView) view.findViewById(R.id.listText);
            icon = (ImageView) view.findViewById(R.id.listIcon);
        }
    }
}
