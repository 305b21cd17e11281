/*
 * Shows chat-history search results in an embedded WebView and keeps in-app navigation limited to
 * search and history pages. A query and chat host come in through setQueryAndChatHost, or are
 * rebuilt from the saved jid in onActivityCreated. Both paths lead to loadResultsInWebview, which
 * does nothing until afterViews sets viewsReady. That method loads a new search URL when the
 * query/host pair differs from the last one loaded, or when onPause saved no page state; otherwise
 * it restores the saved page. The inner WebViewClient toggles the activity's spinner during loads,
 * sends other links to an outside viewer, and adds auth cookies before in-app pages load.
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
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RoomRegistry;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.JIDUtils;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@Instrumented
@EFragment(R.layout.history_search)
public class HistorySearchFragment extends Fragment implements TraceFieldInterface {
    private final static String TAG = "HistorySearchFragment";

    @ViewById
    WebView webview;
    @App
    RenriVikApplication app;
    @Bean
    RoomRegistry roomRegistry;

    /**
     * Saved as instance state so that chatHost, which is not saved, can be looked up again after
     * the fragment is recreated.
     */
    @InstanceState
    String jid;
    /**
     * Rebuilt from jid in onActivityCreated when it is lost.
     */
    ChatHost chatHost;
    @InstanceState
    String query;
    /**
     * Together with lastActiveQuery, this records the pair that was last loaded, so
     * queryChangedSinceLastTime can tell whether a reload is needed.
     */
    @InstanceState
    String lastActiveJid;
    @InstanceState
    String lastActiveQuery;

    /**
     * True only between afterViews and onDestroyView, so loads are never attempted before the
     * webview is injected or after it is gone.
     */
    boolean viewsReady;
    /**
     * Holds the page state saved in onPause; non-null means a restore is possible. It is not
     * instance state, so it does not outlive this fragment object.
     */
    private Bundle webviewBundle;

    public HistorySearchFragment() {
        setHasOptionsMenu(false);
    }

    /**
     * Returns true when the WebView's own history consumed the back press, so the caller can skip
     * its default back handling.
     */
    public boolean handleBackButtonPress() {
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when jid was restored but chatHost is missing. User jids resolve through the
        // app's user info; any other jid is treated as a room and looked up by its bare form.
        if (jid != null && chatHost == null) {
            if (JIDUtils.isUserJid(jid)) {
                chatHost = app.getUserInfo(jid);
            } else {
                chatHost = roomRegistry.get(JIDUtils.bare(jid));
            }
            loadResultsInWebview();
        }
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            // A fresh bundle each pause, so only the latest page state is kept.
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
        // While this screen is resumed, the app's current jid is a fixed search address rather
        // than a chat.
        app.setCurrentJid("search@chat.renrivik.com");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewsReady = false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    void afterViews() {
        // Set before loading, because loadResultsInWebview ignores calls while this flag is false.
        viewsReady = true;
        webview.setWebViewClient(new SearchWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        loadResultsInWebview();
    }

    public void setQueryAndChatHost(String query, ChatHost chatHost) {
        this.query = query;
        this.chatHost = chatHost;
        // Keeps jid in step with chatHost so the instance-state copy matches what is shown.
        this.jid = chatHost == null ? null : chatHost.getJid();
        loadResultsInWebview();
    }

    private void loadResultsInWebview() {
        if (viewsReady) {
            // Example: the first search "deploy" for room A finds lastActiveQuery null, so it
            // loads. After a pause and view recreation with the same pair, the bundle is non-null
            // and nothing changed, so the else branch restores the page instead.
            if (query != null && webview != null  && (queryChangedSinceLastTime() || webviewBundle == null)) {
                StringBuilder searchUrl = new StringBuilder("https://").append(app.prefs.webHost().get())
                        .append("/search?q=");
                searchUrl.append(ChatTextUtils.urlEncode(query));
                if (chatHost != null) {
                    searchUrl.append("&t=").append(chatHost.getSearchId());
                }
                webview.loadUrl(searchUrl.toString());

                // Recorded after loading, so a repeated call with the same pair, such as
                // afterViews when the view is recreated and a saved page exists, restores the
                // page rather than reloading it.
                lastActiveQuery = query;
                lastActiveJid = chatHost == null ? null : chatHost.getJid();
                // if query or chatHost didn't change, don't reload page
            } else if (webview != null && webviewBundle != null) {
                webview.restoreState(webviewBundle);
            }
        }
    }

    /**
     * StringUtils.equals treats two nulls as equal. For example, query "x" with last "x" and no
     * host on either side returns false, so no reload happens.
     */
    private boolean queryChangedSinceLastTime() {
        return !StringUtils.equals(query, lastActiveQuery) ||
                // jid can be null while chatHost is null too, in this case both null values are equal
                !StringUtils.equals((chatHost == null ? null : chatHost.getJid()), lastActiveJid);
    }

    private class SearchWebViewClient extends WebViewClient {

        /**
         * Matches history room or member URLs on the configured web host, or on any subdomain of
         * the fixed second domain. Dots in the host are escaped so they match only literal dots.
         */
        private Pattern chatHistoryPattern = Pattern.compile("https?://("
                + app.prefs.webHost().get().replaceAll("\\.", "\\\\.")
                + "|[-a-zA-Z0-9.]*\\.hipchat\\.com)/history/(room|member)/.+");

        /**
         * Matches /search, /search/, /search/#..., or /search?..., but not a bare /search? with nothing after it.
         */
        private Pattern searchPagePattern = Pattern.compile("https?://("
                + app.prefs.webHost().get().replaceAll("\\.", "\\\\.")
                + "|[-a-zA-Z0-9.]*\\.hipchat\\.com)/search(/(#.*)?|\\?.+)?");


        public SearchWebViewClient() {
        }

        @Override
		public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setActionBarSpinnerVisible(false);
        }

        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setActionBarSpinnerVisible(true);
        }

        /**
         * getActivity is null once the fragment is detached, so the update is skipped then. The
         * spinner and the cancel button are shown one at a time, never together.
         */
        private void setActionBarSpinnerVisible(boolean isVisible) {
            SearchHistoryActivity activity = ((SearchHistoryActivity) getActivity());
            if (activity != null) {
                getActivity().setProgressBarIndeterminate(isVisible);
                ProgressBar spinner = ((SearchHistoryActivity) getActivity()).getProgressSpinner();
                ImageView btnCancel = ((SearchHistoryActivity) getActivity()).getBtnCancel();
                if (isVisible) {
                    btnCancel.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    btnCancel.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }
            }
        }

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            boolean handled;
            // A URL matching neither pattern is handed to an external ACTION_VIEW intent and
            // reported as handled. If no app can open it, the error is only logged.
            if (!chatHistoryPattern.matcher(urlString).matches() &&
                    !searchPagePattern.matcher(urlString).matches()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(urlString));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                handled = true;
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(urlString);
                // Cookies are set again only if the cookie string is blank or lacks any of the
                // three names. The sync then writes them out before the WebView loads the page
                // itself.
                if (StringUtils.isBlank(cookie) ||
                        !cookie.contains("display-mode=") ||
                        !cookie.contains("auth-token=") ||
                        !cookie.contains("auth-uid=")) {
					cookieManager.setCookie(urlString, app
							.getAuthCookie());
					cookieManager.setCookie(urlString, app
							.getUidCookie());
					cookieManager.setCookie(urlString, app
							.getDisplayCookie());
					CookieSyncManager.getInstance().sync();
                }
                // Returning false lets the WebView load history and search pages in place.
                handled = false;
            }
            return handled;
        }
    }

    @Override
    public void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        // Registration lasts from onStart to onStop, so onEventMainThread receives events only
        // while the fragment is started.
        Event.eventBus.register(this);
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
        Event.eventBus.unregister(this);
    }

    /**
     * Clears the action bar subtitle once an XMPP connection is established, as long as an
     * activity with an action bar is present.
     */
    public void onEventMainThread(final XMPPConnectionEstablishedEvent event) {
        // unset subtitle
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setSubtitle(null);
        }
    }
}
