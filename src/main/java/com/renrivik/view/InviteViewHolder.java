/*
 * Holds the views for one invited user: an optional small avatar and an optional chip showing a
 * larger avatar and the name, each inflated only when its parent is passed in. A delete chip with
 * name, mention, avatar and a delete control is built on the first toggle, then added to or
 * removed from the chip, with showingDelete tracking which. Call setOnClickListeners before the
 * first toggle, because the delete control takes onDeleteClick at that moment. destroyDeleteChip
 * drops the cached chip so the next toggle builds it afresh.
 */
package com.renrivik.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.search.UserSearchItem;
import com.renrivik.util.AvatarProvider;

public class InviteViewHolder {
    public UserSearchItem item;
    public ImageView smallAvatar, largeAvatar;
    public TextView name;
    public ViewGroup chip;
    private ViewGroup deleteChip;
    private boolean showingDelete;
    private View.OnClickListener onDeleteClick;

    public static InviteViewHolder from(Context context, UserSearchItem item, AvatarProvider avatarProvider, ViewGroup smallAvatarParent, ViewGroup chipParent) {
        InviteViewHolder holder = new InviteViewHolder();
        holder.item = item;

        if (smallAvatarParent != null) {
            // Inflated with attachToRoot false, so the caller must add smallAvatar to its parent.
            holder.smallAvatar = (ImageView) LayoutInflater.from(context)
                    .inflate(R.layout.small_avatar, smallAvatarParent, false);
            avatarProvider.setAvatarOnImageView(item.getJid(), holder.smallAvatar);
        }

        if (chipParent != null) {
            // Also not attached: the caller adds holder.chip to chipParent.
            holder.chip = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.invite_chip, chipParent, false);
            holder.largeAvatar = (ImageView) holder.chip.findViewById(R.id.avatar);
            holder.name = (TextView) holder.chip.findViewById(R.id.name);
            avatarProvider.setAvatarOnImageView(item.getJid(), holder.largeAvatar);
            holder.name.setText(item.getNormalizedTitle());
        }

        return holder;
    }

    public void setOnClickListeners(View.OnClickListener inviteItemClick, View.OnClickListener onDeleteClick) {
        if (chip != null) {
            chip.setOnClickListener(inviteItemClick);
        }

        this.onDeleteClick = onDeleteClick;
    }

    /**
     * Needs chip, so from must have been given a chipParent. Example: the first call builds the
     * delete chip and adds it at the top of chip; the second removes it but keeps it cached for
     * the third.
     */
    public void toggleDeleteChip(Context c, AvatarProvider avatarProvider) {
        if (deleteChip == null) {
            deleteChip = (ViewGroup) LayoutInflater.from(c)
                    .inflate(R.layout.delete_chip, chip, false);
            TextView name = (TextView) deleteChip.findViewById(R.id.delete_name);
            TextView mention = (TextView) deleteChip.findViewById(R.id.delete_mention);
            ImageView avatar = (ImageView) deleteChip.findViewById(R.id.delete_avatar);
            View deleteX = deleteChip.findViewById(R.id.delete_x);
            name.setText(item.getTitle());
            mention.setText("@" + item.mentionName);
            avatarProvider.setAvatarOnImageView(item.getJid(), avatar);
            deleteX.setOnClickListener(onDeleteClick);
        }

        if (showingDelete) {
            chip.removeView(deleteChip);
            showingDelete = false;
        } else {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            chip.addView(deleteChip, params);
            showingDelete = true;
        }
    }

    /**
     * Removes and forgets the delete chip whether or not it was showing; the next toggle inflates
     * a new one wired to the current onDeleteClick.
     */
    public void destroyDeleteChip() {
        chip.removeView(deleteChip);
        showingDelete = false;
        deleteChip = null;
    }
}
