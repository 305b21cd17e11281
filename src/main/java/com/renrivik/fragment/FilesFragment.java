/*
 * Shows the files of one chat host as a list with an empty-state view, and opens a chat menu
 * dialog when the user long-presses a file that has a URL. newInstance stores the host in the
 * argument bundle. onCreate injects dependencies, and onCreateView binds the layout, reads the
 * host back and wires the list through afterViews. onDestroyView releases the view bindings, and
 * an analytics event is posted each time the tab is reported visible.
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
import com.renrivik.controls.FilesList;
import com.renrivik.model.ChatHost;
import com.renrivik.model.FileItem;
import com.renrivik.repositories.RepositoryManager;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class FilesFragment extends BaseDialogFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Bundle key shared by newInstance, which writes the host, and onCreateView, which reads it
     * back.
     */
    private static final String ARG_CHAT_HOST = "chatHost";

    @Inject ClipboardManager clipboard;
    @Inject public RepositoryManager repoManager;

    @BindView(R.id.filesView) FilesList list;
    @BindView(R.id.noFilesView) View noFilesView;
    ChatHost chatHost;


    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this.getContext()).inject(this);
    }

    /**
     * Needs the bound views and chatHost, so it may run only after ButterKnife.bind and the
     * argument read in onCreateView.
     */
    void afterViews() {
        list.setChatHost(chatHost);
        list.setEmptyView(noFilesView);
        list.setOnItemLongClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.files_list_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        // getArguments() is null unless the fragment was built through newInstance, so creating it
        // any other way fails here.
        chatHost = getArguments().getParcelable(ARG_CHAT_HOST);
        afterViews();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_FILES_VIEWED).post();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds only while this listener is attached to a FilesList whose items are
        // FileItem objects.
        FileItem item = (FileItem) ((FilesList) parent).getItemAtPosition(position);
        // Returning true consumes the long press; a null or blank URL returns false, leaves the
        // event unconsumed and opens no dialog.
        if (StringUtils.isNotBlank(item.getUrl())) {
            ChatMenuDialogFragment.newInstance(item.getUrl()).show(getFragmentManager(), "baseChatDialog");
            return true;
        } else {
            return false;
        }
    }
    public static FilesFragment newInstance(ChatHost chatHost) {
        FilesFragment frag = new FilesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_HOST, chatHost);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.files);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder comes from the matching onCreateView, and the binding throws if unbound a
        // second time without a new bind.
        unbinder.unbind();
    }

}
