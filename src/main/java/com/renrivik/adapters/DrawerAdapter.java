/*
 * Backs the navigation drawer's RecyclerView with a list of DrawerOption entries.
 * onCreateViewHolder inflates a row and wraps it in a holder that adds a ripple and looks up its
 * text and icon views once. onBindViewHolder fills that holder from the option at the bound
 * position, and getItemCount reports the list size.
 */
package com.renrivik.adapters;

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
    private Context context;
    /**
     * The constructor replaces this empty default with the caller's list object itself. Later
     * changes to that list show up only after the adapter is notified, and a null list would make
     * getItemCount throw.
     */
    List<DrawerOption> data = Collections.emptyList();

    public DrawerAdapter(Context context, List<DrawerOption> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }


    @Override
    public DrawerListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params resolve.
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

    /**
     * Inner (non-static) class so it can reach the adapter's context when adding the ripple.
     */
    class DrawerListItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public DrawerListItemViewHolder(View itemView) {
            super(itemView);
            // Done when the holder is created, so each recycled row keeps its ripple without
            // re-applying it on every bind.
            DrawableUtils.addRipplesToView(context, itemView);

            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.listIcon);
        }
    }
}
