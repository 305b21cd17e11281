package com.renrivik.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

/**
 * Signed-in screen made of one fragment, which fills the content view. The fragment is created
 * once; after a configuration change the restored one is used. Up closes the screen.
 */
public abstract class SingleFragmentActivity extends BaseSignedInActivity {

    private static final String FRAGMENT_TAG = "SingleFragment";

    public abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
