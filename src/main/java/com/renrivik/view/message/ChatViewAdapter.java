/*
 * Pages a chat into four fragments in a fixed order: the message list, an info page, files and
 * links. The info page is a room page or a user page depending on the JID. A second list holds the
 * tab icons in the same order, so that a position selects both a page and its icon.
 */
package com.renrivik.view.message;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrivik.R;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.fragment.FilesFragment;
import com.renrivik.fragment.LinksFragment;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.RoomInfoFragment;
import com.renrivik.fragment.UserInfoFragment;
import com.renrivik.model.ChatHost;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatViewAdapter extends FragmentPagerAdapter {

    /**
     * Built once in the constructor. Index 0 is always the message list, which
     * getMessageListFragment depends on.
     */
    private final List<Fragment> mFragments;
    /**
     * Runs parallel to mFragments, position for position.
     */
    private final List<Integer> mImages;
    private final String mJid;

    public ChatViewAdapter(final FragmentManager fm,
                           final String jid,
                           final ChatHost chatHost,
                           MentionAutoCompleter.MentionAutoCompleterListener accountSwitcher) {
        super(fm);

        // A null JID is rejected before any fragment is created.
        if (jid == null) {
            throw new IllegalArgumentException("jid cannot be null");
        }
        mJid = jid;
        boolean isRoom = JIDUtils.isRoomJid(mJid);

        MessageListFragment messageListFragment = MessageListFragment.newInstance(chatHost, mJid);
        messageListFragment.setMentionAutoCompleterListener(accountSwitcher);
        // A room JID gets the room info page; any other JID gets the user info page.
        DialogFragment infoFragment = (isRoom) ? RoomInfoFragment.newInstance(chatHost)
                : UserInfoFragment.newInstance(chatHost);
        mFragments = new ArrayList<Fragment>();
        mFragments.addAll(Arrays.asList(new Fragment[] {messageListFragment, infoFragment, FilesFragment.newInstance(chatHost), LinksFragment.newInstance(chatHost)}));

        mImages = new ArrayList<Integer>();
        mImages.addAll(Arrays.asList(
                R.drawable.ic_chat_selector,
                R.drawable.ic_info_selector,
                R.drawable.ic_files_selector,
                R.drawable.ic_links_selector
        ));
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Valid positions are 0 to 3. Any other value throws from the list.
     */
    public int getTabResource(int position) {
        return mImages.get(position);
    }

    /**
     * The cast holds because the constructor always puts the message list first.
     */
    public MessageListFragment getMessageListFragment() {
        return (MessageListFragment) mFragments.get(0);
    }
}
