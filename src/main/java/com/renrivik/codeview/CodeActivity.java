/*
 * Hosts a CodeFragment full screen for one message. The message is identified by a JID and a cache
 * id passed as intent extras. createIntent writes both extras, onCreate reads them before calling
 * super, and the options menu is delegated to the fragment.
 */
package com.renrivik.codeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.renrivik.activities.SingleFragmentActivity;

public class CodeActivity extends SingleFragmentActivity {

    private static final String EXTRA_JID =  "jid";
    private static final String EXTRA_CACHE_ID = "cacheId";
    private String jid;
    private String msgCacheId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with an intent from createIntent.
        Bundle extras = getIntent().getExtras();
        jid = extras.getString(EXTRA_JID);
        msgCacheId = extras.getString(EXTRA_CACHE_ID);

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getJid() {
        return this.jid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment inflates the menu items, and returning true makes the menu show.
        getFragment().onCreateOptionsMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getFragment().onOptionsItemSelected(item);
    }

    public static Intent createIntent(Context context, String jid, String cacheId) {
        Intent intent = new Intent(context, CodeActivity.class);
        intent.putExtra(EXTRA_JID, jid);
        intent.putExtra(EXTRA_CACHE_ID, cacheId);

        return intent;
    }

    @Override
    public Fragment createFragment() {
        // Only the cache id reaches the fragment; the JID is exposed separately through getJid.
        return CodeFragment.newInstance(msgCacheId);
    }
}
