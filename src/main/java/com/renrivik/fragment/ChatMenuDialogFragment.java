/*
 * Builds a one-item dialog titled with the url given to newInstance. The url is passed through the
 * fragment arguments, which Android keeps when it recreates the fragment. Picking the item puts
 * the url on the clipboard as plain text.
 */
package com.renrivik.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.renrivik.R;

/**
 * Long-press menu of a shared file or link: copies its url to the clipboard.
 */
public class ChatMenuDialogFragment extends DialogFragment {

    private static final String ARG_URL = "url";

    public static ChatMenuDialogFragment newInstance(String url) {
        ChatMenuDialogFragment fragment = new ChatMenuDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This requires creation through newInstance, because a fragment without arguments gets
        // null from getArguments().
        final String url = getArguments().getString(ARG_URL);
        return new AlertDialog.Builder(getActivity())
                .setTitle(url)
                .setItems(new CharSequence[] {getString(R.string.action_copy_link)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // "URL" is only the clip's label; the copied text is the url alone.
                        clipboard.setPrimaryClip(ClipData.newPlainText("URL", url));
                    }
                })
                .create();
    }
}
