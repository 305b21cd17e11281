/*
 * Keeps a sorted list of emoticons for an autocomplete list and narrows it by shortcut text.
 * subscribeToRepo listens to the emoticon Observable on an io thread and delivers each update on
 * the main thread, where populateEmoticons rebuilds the full and filtered lists.
 * updateShortcutNameFilter then filters that full list. Rows show each emoticon's text with its
 * image loaded by the EmoticonAutocompleteLoader, and onDestroy ends the subscription.
 */
package com.renrivik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.model.Emoticon;
import com.renrivik.repositories.StaticEmoticons;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EmoticonAdapter extends BaseAdapter {
    Scheduler mainThread = AndroidSchedulers.mainThread();
    Scheduler separateThread = Schedulers.io();

    private static final String TAG = "EmoticonAdapter";
    private List<Emoticon> allEmoticons = new ArrayList<>(0);
    private List<Emoticon> filteredEmoticons = new ArrayList<>(0);
    EmoticonAutocompleteLoader loader;
    /**
     * Collects every subscription made by subscribeToRepo so onDestroy can end them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private Observable<? extends Collection<Emoticon>> emoticons;

    public EmoticonAdapter(Observable<? extends Collection<Emoticon>> emoticons,
                           EmoticonAutocompleteLoader loader) {
        this.loader = loader;
        this.emoticons = emoticons;
    }

    public void subscribeToRepo() {
        Subscription subscription = emoticons
                .subscribeOn(separateThread)
                .observeOn(mainThread)
                .subscribe(new Action1<Collection<Emoticon>>() {
                               @Override
                               public void call(Collection<Emoticon> emoticons) {
                                   populateEmoticons(emoticons);
                               }
                           }, new LogErrorAction(TAG, "Error getting emoticon update.")
                );
        subscriptions.add(subscription);
    }

    /**
     * Filters from the full list each time, so both narrowing and widening work; "smi" keeps
     * "smile" and "SMIRK" by case-insensitive containment. An empty name keeps every emoticon with
     * a shortcut, while a null name keeps none.
     */
    public void updateShortcutNameFilter(String name) {
        Sawyer.d(TAG, "Filtering emoticon list with: %s", name);
        filteredEmoticons.clear();
        for (Emoticon emoticon : allEmoticons) {
            if (StringUtils.containsIgnoreCase(emoticon.shortcut, name)) {
                filteredEmoticons.add(emoticon);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each update replaces the full list and drops any filter applied before it, showing every
     * emoticon again.
     */
    private void populateEmoticons(Collection<Emoticon> emoticons) {
        // The static emoticons are added into the received collection itself before the delimited
        // check, so every update includes them.
        emoticons.addAll(StaticEmoticons.EMOTICONS);
        allEmoticons.clear();
        for (Emoticon emoticon : emoticons) {
            if (emoticon.isDelimited()) {
                allEmoticons.add(emoticon);
            }
        }
        // Sorted by Emoticon's natural order, which filtering then preserves.
        Collections.sort(allEmoticons);
        filteredEmoticons.clear();
        filteredEmoticons.addAll(allEmoticons);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredEmoticons.size();
    }

    @Override
    public Emoticon getItem(int position) {
        return filteredEmoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the shortcut's hash, so two emoticons with the same shortcut report the
        // same id.
        return filteredEmoticons.get(position).shortcut.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when none is recycled; its child views are kept in the tag
        // holder for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoticon_list_row, null);
            EmoticonViewHolder holder = new EmoticonViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.emoticon_preview);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }

        EmoticonViewHolder holder = (EmoticonViewHolder) convertView.getTag();
        Emoticon item = getItem(position);
        if (item != null) {
            holder.nameView.setText(item.toString());
            loader.loadEmoticonIntoView(item, holder.imageView);
        }
        return convertView;
    }

    /**
     * Ending the composite stops all further updates from the Observable.
     */
    public void onDestroy() {
        subscriptions.unsubscribe();
    }

    static class EmoticonViewHolder {
        ImageView imageView;
        TextView nameView;
    }
}
