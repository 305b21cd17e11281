package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.renrivik.RenriVikApplication;
import com.renrivik.fragment.ChatFragment;
import com.renrivik.services.AppStateManager;

import javax.inject.Inject;

/**
 * Single-pane chat screen: hosts a ChatFragment for the jid in its intent. The chat is remembered
 * as the latest one while it is shown.
 */
public class ChatActivity extends MediaPickableChatActivity {

    private static final String EXTRA_JID = "jid";
    private static final String KEY_JID = "jid";

    @Inject AppStateManager appState;

    private String jid;

    public static Intent buildIntent(Context context, String jid) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_JID, jid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        Fragment shown = getSupportFragmentManager()
                                .findFragmentById(android.R.id.content);
                        if (shown != null && shown.getTag() != null) {
                            jid = shown.getTag();
                            appState.setLatestJid(jid);
                        }
                    }
                });

        if (savedInstanceState != null) {
            // The fragment manager restores the chat fragment itself.
            jid = savedInstanceState.getString(KEY_JID);
        } else {
            jid = getIntent().getStringExtra(EXTRA_JID);
            if (TextUtils.isEmpty(jid)) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ChatFragment.newInstance(jid), jid)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (jid != null) {
            appState.setLatestJid(jid);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_JID, jid);
    }

    @Override
    public String getJid() {
        return jid;
    }

    /**
     * Swaps the shown chat in place; asking for the chat already shown does nothing.
     */
    @Override
    public void showChat(String jid, boolean addToBackStack) {
        if (jid == null || jid.equals(this.jid)) {
            return;
        }
        this.jid = jid;
        appState.setLatestJid(jid);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, ChatFragment.newInstance(jid), jid);
        if (addToBackStack) {
            transaction.addToBackStack(jid);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Closing the shown chat returns to the home screen, which shows why it closed.
     */
    @Override
    public void closeChat(String jid, String closerName) {
        if (jid != null && jid.equals(this.jid)) {
            startActivity(HomeActivity.createErrorIntent(this, closerName));
            finish();
        }
    }

    /**
     * Goes back to the home screen, starting it when this chat was opened on its own (from a
     * notification, a share or a link).
     */
    public void onUpButtonPressed() {
        if (isTaskRoot()) {
            startActivity(HomeActivity.createIntent(this));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (arePickersNotBeingShown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chat fragment forwards results to its message list.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
