/*
 * Shows web search results in a WebView, scoped to one room or user when a chat host is set. A
 * caller passes a query and host through setQueryAndChatHost, or the fragment rebuilds them from
 * saved state and looks the host up by JID. Both paths end in loadResultsInWebview, which loads
 * only once the view is bound and only when the query or host JID differs from the last load;
 * otherwise it restores the WebView state saved in onPause. SearchWebViewClient keeps search and
 * history pages in the WebView, adding auth cookies when they are missing, and sends other links
 * to external apps. It also toggles the host activity's spinner and cancel button while pages
 * load.
 */
package com.renrivik.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;

import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchHistoryFragment extends Fragment {
    final private static String TAG = "SearchHistoryFragment";
    private static final String QUERY_BUNDLE_KEY = "query";
    private static final String JID_BUNDLE_KEY = "jid";
    private static final String LAST_ACTIVE_QUERY_BUNDLE_KEY = "lastActiveQuery";
    private static final String LAST_ACTIVE_JID_BUNDLE_KEY = "lastActiveJid";
    /**
     * Not written to the instance state, so after recreation it stays null until onCreateView
     * fetches it again by jid.
     */
    private ChatHost chatHost;

    @Inject
    RenriVikApplication app;

    @Inject
    RoomRepository roomRepository;

    @Inject
    UserRepository userRepository;

    @Inject
    AuthenticationManager authManager;

    @BindView(R.id.webview)
    WebView webview;

    /**
     * True only between binding in onCreateView and onDestroyView. While it is false,
     * loadResultsInWebview does nothing, so a query set before the view exists loads nothing, and
     * neither does a host lookup that finishes after the view is gone.
     */
    private boolean viewsReady;
    private Unbinder unbinder;

    private String query;
    /**
     * Query of the last URL actually loaded; queryChangedSinceLastTime compares against it so the
     * same page is not loaded twice.
     */
    private String lastActiveQuery;
    private String jid;
    /**
     * Host JID of the last URL actually loaded, or null when that load was unscoped.
     */
    private String lastActiveJid;
    /**
     * WebView state captured in onPause; loadResultsInWebview restores it when there is nothing
     * new to load.
     */
    private Bundle webviewBundle;

    /**
     * Shared error handler for both host lookups in onCreateView; it logs the failure and the
     * WebView stays empty.
     */
    Action1<Throwable> onError = new LogErrorAction(TAG, " Failed to get user or room");


    public SearchHistoryFragment() {
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(getContext()).inject(this);
        // Nothing to restore on first creation. Restored here so onCreateView sees the query and
        // jid; the recreated WebView holds no page, so the first load runs again.
        if (savedInstanceState == null) {
            return;
        }

        query = savedInstanceState.getString(QUERY_BUNDLE_KEY);
        jid = savedInstanceState.getString(JID_BUNDLE_KEY);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View searchView = inflater.inflate(R.layout.fragment_search_history, container, false);
        unbinder = ButterKnife.bind(this, searchView);
        viewsReady = true;
        // The client is set before any load so link routing and cookie setup apply to the first
        // page. Its patterns read app, which is injected in onCreate before this runs.
        webview.setWebViewClient(new SearchWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);

        // Runs on the main thread once a lookup returns, keeping the host so the URL can carry its
        // search id.
        Action1<ChatHost> chatHostAction = new Action1<ChatHost>() {
            @Override
            public void call(ChatHost chatHost) {
                SearchHistoryFragment.this.chatHost = chatHost;
                loadResultsInWebview();
            }
        };

        // With no jid, a restored query loads unscoped; with no query, setQueryAndChatHost loads.
        if (jid != null) {
            // A fragment kept across a view rebuild still holds its host, so no lookup is needed.
            if (chatHost != null) {
                loadResultsInWebview();
            } else if (JIDUtils.isUserJid(jid)) {
                // The lookup runs on the io scheduler and the result is delivered on the main
                // thread, where the WebView must be used.
                userRepository
                        .getUserInfo(jid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(chatHostAction, onError);
            } else {
                roomRepository
                        .get(JIDUtils.bare(jid)) // This deals with resource being a user_id
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(chatHostAction, onError);
            }
        } else {
            loadResultsInWebview();
        }

        return searchView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the activity to rebuild its options menu now that this fragment, which adds no
        // items, is attached.
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            // A fresh bundle on each pause, so the saved state always reflects the latest page and
            // history.
            webviewBundle = new Bundle();
            webview.saveState(webviewBundle);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a fixed search JID as the app's current JID whenever this screen is resumed.
        app.setCurrentJid("search@chat.renrivik.com");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LAST_ACTIVE_QUERY_BUNDLE_KEY, lastActiveQuery);
        outState.putString(QUERY_BUNDLE_KEY, query);
        outState.putString(LAST_ACTIVE_JID_BUNDLE_KEY, lastActiveJid);
        outState.putString(JID_BUNDLE_KEY, jid);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewsReady = false;
        // Releases the ButterKnife binding, which clears the bound webview field; this is why
        // onPause and loadResultsInWebview check it for null.
        unbinder.unbind();
    }

    /**
     * Public entry point for a new search. jid is taken from the host so it survives recreation,
     * and a null host means an unscoped search. The load happens now if the view is ready;
     * otherwise onCreateView loads later.
     */
    public void setQueryAndChatHost(String query, ChatHost chatHost) {
        this.query = query;
        this.chatHost = chatHost;
        this.jid = chatHost == null ? null : chatHost.jid;
        loadResultsInWebview();
    }

    private void loadResultsInWebview() {
        if (!viewsReady) {
            return;
        }

        // Example: searching "foo" again with the same host leaves both comparisons equal, so
        // nothing reloads and the saved state is restored. Keeping "foo" but switching to another
        // room makes the JIDs differ, so the page reloads.
        if (query != null && webview != null && queryChangedSinceLastTime()) {
            StringBuilder url = new StringBuilder("https://")
                    .append(app.prefs.webHost().get())
                    .append("/search?q=")
                    .append(ChatTextUtils.urlEncode(query));

            if(chatHost !=null){
                url.append("&t=")
                        .append(chatHost.getSearchId());
            }
            webview.loadUrl(url.toString());
            // Recorded only after a real load, so the next call compares against what is actually
            // shown.
            lastActiveQuery = query;
            lastActiveJid = chatHost==null?null:chatHost.jid;
        } else if (webview != null && webviewBundle != null) {
            webview.restoreState(webviewBundle);
        }
    }

    private boolean queryChangedSinceLastTime() {
        // StringUtils.equals treats two nulls as equal, so an unscoped repeat counts as unchanged.
        // A change in either the query or the host JID returns true.
        return !StringUtils.equals(query, lastActiveQuery) || !StringUtils.equals(chatHost == null ? null : chatHost.jid, lastActiveJid);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so subtitle updates reach only a
        // started fragment.
        Event.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Event.eventBus.unregister(this);
    }

    public void onEventMainThread(XMPPConnectionEstablishedEvent event) {
        // Clear the subtitle for search.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setSubtitle(null);
        }
    }

    private class SearchWebViewClient extends WebViewClient {

        /**
         * Matches http or https URLs on the configured web host, or on any subdomain of the fixed
         * second domain, with path /history/room/ or /history/member/ and at least one more
         * character. Each dot in the host is escaped so it matches only a literal dot.
         */
        private Pattern chatHistoryPattern = Pattern
                .compile("https?://(" + app.prefs.webHost().get().replaceAll("\\.", "\\\\.") + "|[-a-zA-Z0-9.]*\\.hipchat\\.com)/history/(room|member)/.+");
        /**
         * Whole-URL match for /search, /search/, /search/ followed by a #fragment, or /search?
         * followed by at least one character.
         */
        private Pattern searchPagePattern = Pattern
                .compile("https?://(" + app.prefs.webHost().get().replaceAll("\\.", "\\\\.") + "|[-a-zA-Z0-9.]*\\.hipchat\\.com)/search(/(#.*)?|\\?.+)?");

        @Override
        public void onPageFinished (WebView view, String url){
            super.onPageFinished(view, url);
            // Loading has ended, so the cancel button returns in place of the spinner.
            setActionBarSpinnerVisible(false);
        }

        @Override
        public void onPageStarted ( WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            setActionBarSpinnerVisible(true);
        }

        private void setActionBarSpinnerVisible(boolean isVisible) {
            // The host must be a SearchHistoryActivity; the method returns early when the fragment
            // is detached and getActivity is null.
            SearchHistoryActivity activity = ((SearchHistoryActivity) getActivity());
            if (activity == null) {
                return;
            }

            getActivity().setProgressBarIndeterminate(isVisible);
            ProgressBar progressSpinner = ((SearchHistoryActivity) getActivity()).getProgressSpinner();
            ImageView btnCancel = ((SearchHistoryActivity) getActivity()).getBtnCancel();
            // The spinner and cancel button swap places: the spinner shows while loading, the
            // cancel button otherwise.
            if (isVisible) {
                btnCancel.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
                progressSpinner.setVisibility(View.GONE);

            }

        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is super smrt, because we have two versions of the search page, https://renrivik.com/search and https://renrivik.com/search/#!/
            if (chatHistoryPattern.matcher(url).matches() || searchPagePattern.matcher(url).matches()) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);

                // If any one of the three cookie names is missing, all three are set again from
                // the auth manager. For example, a cookie holding display-mode= and auth-token=
                // but no auth-uid= triggers the reset.
                if (StringUtils.isBlank(cookie)
                        || !cookie.contains("display-mode=")
                        || !cookie.contains("auth-token=")
                        || !cookie.contains("auth-uid="))
                {
                    cookieManager.setCookie(url, authManager.getAuthCookie());
                    cookieManager.setCookie(url, authManager.getUidCookie());
                    cookieManager.setCookie(url, authManager.getDisplayCookie());

                    // Flushes the new cookies so they are in place when the WebView requests the
                    // page.
                    CookieSyncManager.getInstance().sync();

                }

                // Returning false lets the WebView load the matched URL itself.
                return false;

            } else {
                // Any other link opens in an external app. Returning true stops the WebView from
                // loading it, even when no app can handle it and the error is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e){
                    Sawyer.e(TAG, e, e.getMessage());
                }
                return true;
            }
        }
    }

}
