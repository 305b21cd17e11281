package com.renrivik.controls;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.model.ChatHost;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link ArrayAdapter} subclass which can display {@link ChatHost} objects.
 */
public class ChatHostCellAdapter extends ArrayAdapter<ChatHost> implements SectionIndexer
{
    private static final String TAG = "ChatHostCellAdapter";

    private final AppStateManager appStateManager;
    private final Typeface regularTypeface;
    private final Typeface mediumTypeface;
    private final Typeface boldTypeface;

    private AvatarProvider avatarProvider;
    private PresenceTracker presenceTracker;
    private UnreadTracker unreadTracker;
    private boolean unreadEnabled = false;
    private boolean isAutoComplete = false;
    private int roomOwnerId;
    private boolean fastScrollEnabled = false;
    private int staticSection = -1;
    private boolean badgeCountShouldAnimate = true;
    private boolean currentBadgeCountState;

    private List<String> sections = new ArrayList<>();
    private SparseIntArray sectionToPositionMap = new SparseIntArray();
    private SparseIntArray positionToSectionMap = new SparseIntArray();

    public ChatHostCellAdapter(Context context,
                               AppStateManager appStateManager,
                               PresenceTracker presenceTracker,
                               List<ChatHost> objects,
                               AvatarProvider avatarProvider)
    {
        // Layout id 0 is never used: getView is overridden and inflates chat_cell itself.
        super(context, 0, objects);
        this.presenceTracker = presenceTracker;
        this.appStateManager = appStateManager;
        // Typefaces are created once here and shared by every row.
        this.regularTypeface = Typeface.create("sans-serif-regular", Typeface.NORMAL);
        this.mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Bold fallback that boldLabel uses before Lollipop.
        this.boldTypeface = Typeface.create("sans-serif-regular", Typeface.BOLD);
        this.avatarProvider = avatarProvider;
    }

    public void setUnreadTracker(UnreadTracker unreadTracker)
    {
        this.unreadTracker = unreadTracker;
    }

    public void setAvatarUtils(AvatarProvider avatarProvider)
    {
        this.avatarProvider = avatarProvider;
    }

    public void setUnreadEnabled(boolean unreadEnabled)
    {
        this.unreadEnabled = unreadEnabled;
    }

    public void setAutocomplete(boolean showStatus)
    {
        this.isAutoComplete = showStatus;
    }

    public boolean isFastScrollEnabled()
    {
        return fastScrollEnabled;
    }

    public void setFastScrollEnabled(boolean enabled)
    {
        fastScrollEnabled = enabled;
    }

    public void setStaticSection(int staticSection)
    {
        this.staticSection = staticSection;
    }

    public void setRoomOwnerId(int roomOwnerId)
    {
        this.roomOwnerId = roomOwnerId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused only if it has a TextView with id name. Any other row layout
        // is replaced by a fresh chat_cell.
        if (convertView == null || !(convertView.findViewById(R.id.name) instanceof TextView))
        {
            final LayoutInflater inflater = LayoutInflater.from(getContext());

            try
            {
                convertView = inflater.inflate(R.layout.chat_cell, parent, false);
            }
            catch (Exception e)
            {
                Sawyer.e(TAG, e, "Could not inflate chat cell");
                // The failure is logged and then rethrown, so the list cannot show a row without
                // this layout.
                throw new RuntimeException(e);
            }
        }

        final ChatHost chat = getItem(position);
        // A null item gets an empty jid, so the equals call and the JID checks below never see
        // null.
        final String chatJid = chat != null ? chat.jid : "";

        // A row is highlighted only in dual-pane layouts, and only when it is the focused chat.
        convertView.setActivated(getContext().getResources().getBoolean(R.bool.is_dual_pane) &&
                                 chatJid.equals(appStateManager.getFocusedJid()));

        final TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
        final ImageView avatarImageView = (ImageView) convertView.findViewById(R.id.icon);
        final TextView subtextTextView = (TextView) convertView.findViewById(R.id.subtext);
        final ImageView presenceIconImageView = (ImageView) convertView.findViewById(R.id.presence_icon);

        // These early returns skip the rest of the binding and the setTag at the end.
        if (nameTextView == null)
        {
            Sawyer.w(TAG, "A ChatHost cell was created without a valid name label. Returning blank row.");
            return convertView;
        }

        if (avatarImageView == null)
        {
            Sawyer.w(TAG, "A ChatHost cell was created without a valid icon label. Returning blank row");
            return convertView;
        }

        if (chat == null)
        {
            Sawyer.w(TAG, "A ChatHost cell was created for a null chat. Returning blank row.");
            return convertView;
        }

        if (isAutoComplete)
        {
            nameTextView.setText(chat.getAutocompleteName());
        }
        else
        {
            nameTextView.setText(chat.name);
        }

        // Without an avatar provider, or for the special @all/@here entries, fall back to fixed avatars or none.
        if (avatarProvider != null && (JIDUtils.isRoomJid(chatJid) || JIDUtils.isUserJid(chatJid)))
        {
            avatarProvider.setAvatarOnImageView(chatJid, avatarImageView);
        }
        else if (UserRepository.FAKE_ALL_USER == chat)
        {
            avatarImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.avatar_all_here));
        }
        else if (UserRepository.FAKE_HERE_USER == chat)
        {
            avatarImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.avatar_all_here));
        }
        else
        {
            // Cleared so a recycled row does not keep another chat's avatar.
            avatarImageView.setImageBitmap(null);
        }

        if (JIDUtils.isRoomJid(chatJid))
        {
            // The cast assumes that every room JID is backed by a Room object.
            final Room room = (Room) chat;
            subtextTextView.setText(room.topic);


            if (StringUtils.isNotEmpty(room.topic))
            {
                subtextTextView.setText(room.topic);
                subtextTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                subtextTextView.setVisibility(View.GONE);
            }
        }
        else if (JIDUtils.isUserJid(chatJid))
        {
            final User user = (User) chat;
            // Presence is looked up by the numeric chat id, not by JID.
            UserStatus userStatus = presenceTracker.getUserStatus(chat.id);
            presenceIconImageView.setImageDrawable(DrawableUtils.getPresenceIcon(getContext(), userStatus));
            subtextTextView.setText(userStatus.getAvailabilityText());
        }
        else
        {
            // Both are cleared so a recycled row does not show another chat's status.
            subtextTextView.setText(null);
            presenceIconImageView.setImageBitmap(null);
        }

        // setUnreadTracker must be called before the first bind. The tracker is used for every
        // row, even when unread display is off.
        int unreadCount = unreadTracker.getUnreadCount(chatJid);
        boolean hasUnreadMentions = unreadTracker.hasUnreadMentions(chatJid);
        boolean hasMessages = unreadCount > 0;
        final int backgroundBoxId;
        final int labelTextColorId;

        // Blue styling needs both a mention and a positive count; a mention with zero unread gets
        // the black style. The wide box starts at 10, which covers two-digit counts and "99+".
        if (hasMessages && hasUnreadMentions)
        {
            labelTextColorId = R.color.unread_message;
            backgroundBoxId = unreadCount >= 10 ? R.drawable.unread_blue_box_extra : R.drawable.unread_blue_box;
        }
        else
        {
            labelTextColorId = R.color.black;
            backgroundBoxId = unreadCount >= 10 ? R.drawable.unread_box_extra : R.drawable.unread_box;
        }

        int labelTextColor = ContextCompat.getColor(getContext(), labelTextColorId);

        nameTextView.setTextColor(labelTextColor);
        // Rows without unread messages are reset to regular, because a recycled view may still
        // have a bold face.
        if (unreadEnabled && hasMessages)
        {
            boldLabel(nameTextView);
            boldLabel(subtextTextView);
        }
        else
        {
            nameTextView.setTypeface(regularTypeface);
            subtextTextView.setTypeface(regularTypeface);
        }

        // roomOwnerId defaults to 0, so this check stays off until setRoomOwnerId gets a positive
        // id. When it matches, the owner's name is bolded whatever the unread state.
        if (roomOwnerId > 0 && roomOwnerId == JIDUtils.getJidUserId(chatJid))
        {
            boldLabel(nameTextView);
        }

        if (unreadEnabled)
        {
            TextView unreadCountTextView = (TextView) convertView.findViewById(R.id.unread_count_text);
            if (hasMessages)
            {
                // The badge is capped at two digits. For example, 150 shows as "99+".
                String unreadCountString = unreadCount > 99 ? "99+" : Integer.toString(unreadCount);
                unreadCountTextView.setText(unreadCountString);
                unreadCountTextView.setTextColor(labelTextColor);
                unreadCountTextView.setBackgroundResource(backgroundBoxId);
                unreadCountTextView.setVisibility(View.VISIBLE);
                boldLabel(unreadCountTextView);
            }
            else
            {
                unreadCountTextView.setVisibility(View.GONE);
            }
            // Alpha is changed only when it disagrees with the sync state, so rebinding a row does
            // not restart its fade.
            if (countAlphaNeedsUpdated(unreadCountTextView))
            {
                renderCountAlpha(unreadCountTextView);
            }
        }

        convertView.setTag(chatJid);
        return convertView;
    }

    /**
     * Badges sit at 0.3 alpha before counts are synchronized and at 1 after. Returns true when the
     * current alpha is on the wrong side for the current state.
     */
    private boolean countAlphaNeedsUpdated(TextView textView)
    {
        return (textView.getAlpha() < 1f && unreadTracker.hasSynchronizedCounts()) ||
               (textView.getAlpha() > 0.3f && !unreadTracker.hasSynchronizedCounts());
    }

    private void renderCountAlpha(final TextView textView)
    {
        // This is the target alpha for the fade, not the value it starts from.
        final float startingAlpha = unreadTracker.hasSynchronizedCounts() ? 1f : 0.3f;
        // Catches a sync change that did not arrive through setCountSyncState and arms one fade
        // for it.
        if (unreadTracker.hasSynchronizedCounts() != currentBadgeCountState)
        {
            currentBadgeCountState = unreadTracker.hasSynchronizedCounts();
            badgeCountShouldAnimate = true;
        }

        if (badgeCountShouldAnimate)
        {
            textView.animate()
                    .alpha(startingAlpha)
                    .setListener(new SimpleAnimatorListener()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            // The first fade to finish clears the flag for the whole adapter. Rows
                            // bound after that jump straight to the target alpha.
                            badgeCountShouldAnimate = false;
                        }
                    })
                    .setDuration(300).start();
        }
        else
        {
            textView.setAlpha(startingAlpha);
        }
    }

    /**
     * Arms the fade and refreshes the list only when the state really changes. Calling again with
     * the same value does nothing.
     */
    public void setCountSyncState(boolean currentBadgeCountState)
    {
        this.badgeCountShouldAnimate = currentBadgeCountState != this.currentBadgeCountState;
        this.currentBadgeCountState = currentBadgeCountState;
        if (badgeCountShouldAnimate)
        {
            notifyDataSetChanged();
        }
    }

    private void boldLabel(TextView textView)
    {
        // Uses the medium face on Lollipop and later, and synthetic bold before that.
        if (VersionUtils.isBuildVersionLollipopOrLater())
        {
            textView.setTypeface(mediumTypeface);
        }
        else
        {
            textView.setTypeface(boldTypeface);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    public void refreshFastScrollSections()
    {
        // Does nothing unless fast scroll is on. It must be called again after the data changes,
        // because the maps are not updated on their own.
        if (!isFastScrollEnabled()) { return; }

        sections.clear();
        sectionToPositionMap.clear();
        positionToSectionMap.clear();

        int sectionIndex = -1;
        final int count = getCount();
        for (int i = 0; i < count; i++)
        {
            // getItem(i) must not be null here. A null name gives a null section entry.
            String chatHostName = getItem(i).name;

            String section = StringUtils.upperCase(StringUtils.left(chatHostName, 1));
            // Each row gets its own section, not one per distinct letter, so section i maps to
            // position i. For example, "alice", "adam", "bob" give sections A, A, B.
            sectionIndex++;
            sections.add(section);
            sectionToPositionMap.append(sectionIndex, i);
            positionToSectionMap.append(i, sectionIndex);
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        // With a static section, every position reports that one section and every section jumps
        // to position 0.
        if (staticSection >= 0)
        {
            return 0;
        }
        // SparseIntArray.get returns 0 for unknown keys, so an out-of-range index maps to 0.
        return sectionToPositionMap.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position)
    {
        if (staticSection >= 0)
        {
            return staticSection;
        }
        return positionToSectionMap.get(position);
    }

    @Override
    public Object[] getSections()
    {
        if (staticSection >= 0)
        {
            return new Object[] { staticSection };
        }
        return sections.toArray();
    }
}
