/*
 * Shows one message's code in a WebView that loads a bundled prettify page, and offers a share
 * action. onCreate checks the cache id and creates a CodePresenter, and onCreateView binds views
 * and starts the page load. When the page finishes, the presenter fetches the message and calls
 * renderCode. That call stores the escaped code in a JavaScript bridge object and runs the page's
 * renderCode function, which reads the code back through getCode. Sharing goes through the
 * presenter, which calls shareCode or the not-ready error.
 */
package com.renrivik.codeview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.fragment.BaseDialogFragment;
import com.renrivik.util.IntentUtils;

/**
 * Shows a code message in a web view; the logic lives in {@link CodePresenter},
 * this fragment passes data to it and acts on its callbacks.
 */
public class CodeFragment extends BaseDialogFragment implements CodeView {

	private static final String TAG = "CodeFragment";

	@BindView(R.id.code_view) WebView codeView;
	private final static String PARAM_CACHE_ID = "cacheId";
	private final static String CODE_VIEW_FILEPATH = "file:///android_asset/prettify/view.html";

    private Unbinder unbinder;
	private CodePresenter presenter;
	private CodeContentProvider codeContentProvider = new CodeContentProvider();

	public static CodeFragment newInstance(String msgCacheId) {
		CodeFragment fragment = new CodeFragment();

		Bundle params = new Bundle(1);
		params.putString(PARAM_CACHE_ID, msgCacheId);

		fragment.setArguments(params);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fragment injection runs first; the presenter injects its own fields from the same
		// component.
		RenriVikApplication.getComponent(getContext()).inject(this);

		String msgCacheId = getArguments().getString(PARAM_CACHE_ID);

		// A missing or empty id fails fast here, so the presenter always receives a non-empty id.
		if ((msgCacheId == null) || msgCacheId.isEmpty())
		{
			throw new IllegalArgumentException("Message id was not found!");
		}

		presenter = new CodePresenter(this, msgCacheId, RenriVikApplication.getComponent(getContext()));
		presenter.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.code_fragment, container, false);

		// The unbinder is kept so onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, view);

		initializeCodeView();
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.chat_code_menu, menu);

		// tint the share icon
		MenuItem shareAction = menu.findItem(R.id.action_share);
		// Wrapping the icon lets DrawableCompat apply the tint on every API level.
		Drawable drawable = DrawableCompat.wrap(shareAction.getIcon());
		DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.white));
		shareAction.setIcon(drawable);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Home leaves through the activity's back handling.
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
			case R.id.action_share:
				presenter.onShareRequest();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	private void initializeCodeView() {
		WebSettings settings = codeView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// LOAD_NO_CACHE makes the page load from the asset each time instead of from the WebView
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Fires once the page has loaded, so the presenter's fetch starts only when the
				// page's renderCode function exists.
				presenter.onCodeViewReady();
			}
		};

		codeView.setWebViewClient(webViewClient);
		// "CodeContentProvider" is the name the page's JavaScript uses to reach this object, so
		// renaming it means changing the page too.
		codeView.addJavascriptInterface(codeContentProvider, "CodeContentProvider");
		codeView.loadUrl(CODE_VIEW_FILEPATH);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unsubscribing before unbinding stops a pending fetch from calling renderCode after
		// codeView is released.
		presenter.onCodeViewDestroyed();
		unbinder.unbind();
	}

	@Override
	protected String getTitle()
	{
		return getContext().getString(R.string.full_screen_code_view_title);
	}

	public void renderCode(String code) {
		// The code is stored for the page to pull through getCode, and only a fixed call goes into
		// the javascript: URL.
		codeContentProvider.setCode(code);
		codeView.loadUrl("javascript:renderCode();");
	}

	public void shareCode(String code) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, code);

		// With no app able to handle the send intent, startActivity would throw, so a toast is
		// shown instead.
		if (IntentUtils.canIntentBeHandled(getActivity(), sendIntent))
		{
			startActivity(sendIntent);
		}
		else
		{
			Toast.makeText(getContext(), R.string.no_app_share_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showSharingNotReadyError() {
		Toast.makeText(getContext(), "Sharing isn't ready ", Toast.LENGTH_SHORT).show();
	}

	private class CodeContentProvider {
		/**
		 * renderCode writes this on the main thread, while getCode is called from the WebView's
		 * JavaScript thread.
		 */
		String code;

		/**
		 * Called from the web-view's JavaScript to fetch the code to render.
		 */
		@JavascriptInterface
		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
