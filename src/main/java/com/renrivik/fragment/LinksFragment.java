/*
 * Shows the links of one chat host as a list with an empty-state view, and opens a chat menu
 * dialog when the user long-presses a link that has a URL. newInstance stores the host in the
 * arguments. onCreate injects dependencies and reads the host back before any view exists, and
 * onCreateView binds the layout and wires the list through afterViews. onDestroyView releases the
 * bindings, and an analytics event is posted each time the tab is reported visible.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.controls.LinksList;
import com.renrivik.model.ChatHost;
import com.renrivik.model.LinkItem;
import com.renrivik.repositories.RepositoryManager;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class LinksFragment extends BaseDialogFragment {

    private static final String ARG_CHAT_HOST = "chatHost";

    @Inject public RepositoryManager repoManager;
    @Inject ClipboardManager clipboard;

    @BindView(R.id.linksView) LinksList list;
    @BindView(R.id.noLinksView) View noLinksView;

    ChatHost chatHost;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this.getContext()).inject(this);
        // Reading the host here, before onCreateView, makes it ready when afterViews passes it to
        // the list; getArguments() is null unless newInstance built the fragment.
        chatHost = getArguments().getParcelable(ARG_CHAT_HOST);
    }

    void afterViews() {
        list.setChatHost(chatHost);
        list.setEmptyView(noLinksView);
        // The anonymous listener reaches the fragment's getFragmentManager() to show the dialog.
        // Returning true consumes the long press, while a null or blank URL returns false and
        // opens nothing.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast assumes the listener is attached to a LinksList whose items are
                // LinkItem objects.
                LinkItem item = (LinkItem)((LinksList)adapterView).getItemAtPosition(i);

                if (StringUtils.isNotBlank(item.getUrl())) {
                    ChatMenuDialogFragment.newInstance(item.getUrl()).show(getFragmentManager(), "baseChatDialog");
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.links_list_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        afterViews();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_LINKS_VIEWED).post();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.links);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must follow the bind made in onCreateView, because the binding rejects a second unbind.
        unbinder.unbind();
    }

    public static LinksFragment newInstance(ChatHost chatHost) {
        LinksFragment frag = new LinksFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_HOST, chatHost);
        frag.setArguments(args);
        return frag;
    }

}
