/*
 * Settings screen for a signed-in user. onCreate injects dependencies, sets the layout, binds the
 * toolbar and then calls addToolbar. addToolbar installs the toolbar as the action bar with an up
 * arrow and places a new SettingsFragment in the settings container. ButterKnife.bind must follow
 * setContentView, and addToolbar must follow binding, because the toolbar field is null until
 * then.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.fragment.SettingsFragment;
import com.renrivik.fragment.ShareChatListFragment;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

public class SettingsActivity extends BaseSignedInActivity {

    @Inject
    RenriVikApplication app;

    @Inject
    RenriVikPrefs prefs;

    @Inject
    RenriVikXmppService api;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RenriVikApplication.getComponent(this).inject(this);

        setContentView(R.layout.settings_layout);
        ButterKnife.bind(this);
        setTitle(R.string.renrivik_settings);
        addToolbar();

    }

    void addToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace swaps out whatever fragment the container holds, so each onCreate, including
        // after recreation, ends with a fresh SettingsFragment.
        SettingsFragment fragment = SettingsFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_fragment, fragment, ShareChatListFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public String getJid() {
        return null;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }
}
