/*
 * Shows rooms and users from a chat search in a RecyclerView and narrows them as the user types.
 * The constructor copies the items, builds a ChatItemSearcher over that copy and fills the shown
 * list with every item sorted and decorated for an empty query. Each filter pass matches and
 * sorts, then publishResults decorates the matches with a ChatItemHighlighter for the same query
 * and replaces the shown list. The OnItemClickListener handles clicks and decides check marks, so
 * it must be set before user rows are bound.
 */
package com.renrivik.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.search.ChatItemHighlighter;
import com.renrivik.search.ChatItemSearcher;
import com.renrivik.search.ChatItemSorter;
import com.renrivik.search.RoomSearchItem;
import com.renrivik.search.SearchResultDecorator;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.search.UserSearchItem;
import com.renrivik.services.AppStateManager;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChatSearchAdapter extends RecyclerView.Adapter<ChatSearchAdapter.SearchResultViewHolder>
        implements Filterable{

    private LayoutInflater inflater;
    /**
     * Copy of all items made in the constructor; the searcher is built over this same list.
     */
    List<SearchResultListItem> data = Collections.emptyList();
    /**
     * Decorated rows now on screen; binding, getItem and getItemCount all index into this list,
     * which each filter result replaces as a whole.
     */
    List <SearchResultDecorator> visibleData = Collections.emptyList();
    private Context context;
    private OnItemClickListener listener;
    private int bottomMargin;
    private Filter filter;
    private ChatItemSearcher searcher;
    private AvatarProvider avatarProvider;

    public ChatSearchAdapter(Context context, List<SearchResultListItem> data, AppStateManager appState, AvatarProvider avatars) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = new ArrayList<SearchResultListItem>(data);
        searcher = new ChatItemSearcher(this.data);
        // An empty query for both sorting and highlighting gives the unfiltered starting list
        // before any filter has run.
        visibleData = highlightItemsForQuery(new ChatItemSorter().sortSearchResults(this.data, ""),
                "");
        this.avatarProvider = avatars;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBottomMargin(int dimensionPixelSize) {
        bottomMargin = dimensionPixelSize;
        // A full rebind is needed because only the row at the last position applies this margin.
        this.notifyDataSetChanged();
    }

    @Override
    public ChatSearchAdapter.SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.search_custom_row, viewGroup, false);

        ChatSearchAdapter.SearchResultViewHolder holder = new ChatSearchAdapter.SearchResultViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ChatSearchAdapter.SearchResultViewHolder holder, int position) {
        final SearchResultDecorator current = visibleData.get(position);
        setUpViewHolder(holder, current);

        // Set again on every bind so a recycled row reports the item it shows now, not the one it
        // held before.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(current.getItem(), holder.itemView);
            }
        });

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.layout.getLayoutParams ();
        // Recycled holders keep their old layout params, so every row but the last is reset to 0;
        // with 5 rows only position 4 gets bottomMargin.
        if(position == visibleData.size() - 1) {
            layoutParams.bottomMargin = bottomMargin;
        } else {
            layoutParams.bottomMargin = 0;
        }
        DrawableUtils.addRipplesToView(context, holder.layout);
    }

    private void setUpViewHolder(ChatSearchAdapter.SearchResultViewHolder holder, SearchResultDecorator current) {

        SearchResultListItem listItem = current.getItem();
        avatarProvider.setAvatarOnImageView(listItem.getJid(), holder.avatar);
        holder.checked.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        holder.title.setText(current.getDisplayTitle());

        // Both branches set presence, check mark and subtext visibility because holders are reused
        // across rooms and users; other types get only avatar, tint and title.
        switch (listItem.getType()) {
            case 1: // room
                RoomSearchItem room = (RoomSearchItem) listItem;
                holder.presence.setVisibility(View.GONE);
                holder.checked.setVisibility(View.GONE);
                // A null or empty topic hides the subtext line rather than showing it blank.
                if(StringUtils.isNotEmpty(room.getTopic())) {
                    holder.subText.setText(room.getTopic());
                    holder.subText.setVisibility(View.VISIBLE);
                } else {
                    holder.subText.setVisibility(View.GONE);
                }
                break;

            case 2: // user
                UserSearchItem user = (UserSearchItem) listItem;
                holder.presence.setVisibility(View.VISIBLE);
                holder.presence.setImageResource(
                        DrawableUtils.getPresenceIcon(user.getStatus()));

                holder.subText.setText(user.getStatus().getAvailabilityText());
                holder.subText.setVisibility(View.VISIBLE);
                // Selection lives with the listener, so the check mark changes only when the row
                // is rebound.
                int visibility = listener.isItemSelected(listItem)?View.VISIBLE:View.GONE;
                holder.checked.setVisibility(visibility);
                break;
        }
    }

    public SearchResultDecorator getItem(int position) {
        return visibleData.get(position);
    }

    @Override
    public int getItemCount() {
        return visibleData.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if(filter == null) {
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence query) {
                    // Runs on the Filter's worker thread, so matching and sorting stay off the UI
                    // thread.
                    String queryStr = query.toString();

                    Filter.FilterResults filterResults = new Filter.FilterResults();

                    List<SearchResultListItem> matches = searcher.itemsMatchingQuery(queryStr);
                    List<SearchResultListItem> results = new ChatItemSorter().sortSearchResults(matches, queryStr);
                    filterResults.count = results.size();
                    filterResults.values = results;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence query, FilterResults results) {
                    // Runs on the UI thread and highlights with the same query text that produced
                    // the matches.
                    visibleData = highlightItemsForQuery((List<SearchResultListItem>) results.values, query.toString());
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * One highlighter serves the whole query; the result keeps the size and order of items.
     */
    private List<SearchResultDecorator> highlightItemsForQuery(List<SearchResultListItem> items, String query) {
        List<SearchResultDecorator> ret = new ArrayList<>(items.size());
        ChatItemHighlighter highlighter = new ChatItemHighlighter(query);
        for(SearchResultListItem item: items) {
            ret.add(highlighter.decorateItem(item));
        }
        return ret;
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subText;
        ImageView avatar;
        RelativeLayout layout;
        ImageView presence;
        ImageView checked;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
            subText = (TextView) itemView.findViewById(R.id.subtext);
            avatar = (ImageView) itemView.findViewById(R.id.icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.search_cell_layout);
            presence = (ImageView) itemView.findViewById(R.id.presence_icon);
            checked = (ImageView) itemView.findViewById(R.id.checked);
        }
    }

    /**
     * onItemClick receives the row's item and root view; isItemSelected decides whether a user row
     * shows its check mark.
     */
    public interface OnItemClickListener {
        void onItemClick(SearchResultListItem item, View view);
        boolean isItemSelected(SearchResultListItem item);
    }
}
