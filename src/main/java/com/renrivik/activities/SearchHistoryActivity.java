/*
 * Runs a query against one chat's history through a SearchHistoryFragment. onCreate reads the jid
 * extra, sets up a title-less toolbar with an up arrow, and reuses or adds the fragment by tag. It
 * then wires the keyboard search action and the cancel button and starts loadChatHost. That lookup
 * runs on an io thread and stores its result in chatHost on the main thread. search later reads
 * chatHost there and passes it to the fragment with the trimmed query. The fragment can reach the
 * cancel button and spinner through the two getters.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Searches the message history of one chat on the server: the query typed in the toolbar is shown
 * by a SearchHistoryFragment. While a page loads the cancel button gives way to a spinner.
 */
public class SearchHistoryActivity extends BaseSignedInActivity {

    private static final String TAG = SearchHistoryActivity.class.getSimpleName();
    private static final String EXTRA_JID = "jid";
    /**
     * Tag used to find the fragment again after the activity is recreated.
     */
    private static final String FRAGMENT_TAG = "SearchHistoryFragment";

    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject InputMethodManager inputMethodManager;

    private EditText searchText;
    private ImageView btnCancel;
    private ProgressBar progressSpinner;
    private SearchHistoryFragment fragment;
    private String jid;
    /**
     * Null until loadChatHost delivers; it stays null when the jid is missing or the lookup fails,
     * since errors are only logged.
     */
    private ChatHost chatHost;

    public static Intent createIntent(FragmentActivity context, String jid) {
        Intent intent = new Intent(context, SearchHistoryActivity.class);
        intent.putExtra(EXTRA_JID, jid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.search_history_activity);

        jid = getIntent().getStringExtra(EXTRA_JID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        searchText = (EditText) findViewById(R.id.etSearch);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        progressSpinner = (ProgressBar) findViewById(R.id.spinner);

        // After recreation the fragment manager restores the fragment under its tag; adding a new
        // one every time would stack a second fragment in the container.
        fragment = (SearchHistoryFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SearchHistoryFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment, FRAGMENT_TAG)
                    .commit();
        }

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter sends both a down and an up event, so searching only on
                    // down runs one search per press; IME actions pass a null event and search at
                    // once.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text is cleared; the fragment is not told.
                searchText.setText("");
            }
        });

        loadChatHost();
    }

    /**
     * Looks up the chat so the search is limited to it; until it is found the search covers all
     * chats.
     */
    private void loadChatHost() {
        if (jid == null) {
            return;
        }
        Action1<ChatHost> onChatHost = new Action1<ChatHost>() {
            @Override
            public void call(ChatHost host) {
                chatHost = host;
            }
        };
        // User JIDs are looked up with the jid as given, and anything else as a room by its bare
        // jid.
        if (JIDUtils.isUserJid(jid)) {
            userRepository.getUserInfo(jid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onChatHost, new LogErrorAction(TAG, "Failed to get the user to search"));
        } else {
            roomRepository.get(JIDUtils.bare(jid))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onChatHost, new LogErrorAction(TAG, "Failed to get the room to search"));
        }
    }

    private void search() {
        // Trimmed, so "  cat " searches for "cat", while an all-blank query returns without hiding
        // the keyboard.
        String query = searchText.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        // chatHost is passed as it is at this moment, which may still be null if the lookup has
        // not finished.
        fragment.setQueryAndChatHost(query, chatHost);
    }

    public ImageView getBtnCancel() {
        return btnCancel;
    }

    public ProgressBar getProgressSpinner() {
        return progressSpinner;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes rather than navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The searched chat is not shown here, so this screen has no jid of its own.
     */
    @Override
    public String getJid() {
        return null;
    }
}
