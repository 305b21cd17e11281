package com.renrivik.activities;

import android.support.v4.app.Fragment;

import com.renrivik.fragment.AboutFragment;

/**
 * Phone screen for the about page; dual-pane layouts show AboutFragment as a dialog instead.
 */
public class AboutActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new AboutFragment();
    }

    @Override
    public String getJid() {
        return null;
    }
}
