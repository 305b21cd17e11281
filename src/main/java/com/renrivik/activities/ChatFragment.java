/*
 * Shows one chat, either a room or a single user, chosen by the jid argument. A WebView renders
 * messages by running JavaScript strings that come from the application's ChatListener for that
 * jid. Event-bus events, registered in onStart and unregistered in onStop, drive history loading,
 * presence, upload progress and call-button state. History runs only once three flags agree:
 * initialHistoryLoaded is false, _pageFinishedLoading is true and the listener reports its HTML
 * ready. A file upload shares pendingFileUri, pendingFile, fileUploadInProgress and pendingMessage
 * between sendMessage and the FINISHED upload event. That event sends the file and then the stored
 * text.
 */
package com.renrivik.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.SearchView;
import com.addlive.platform.DeviceSupportLevel;
import com.renrivik.ChatListener;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.controls.ChatHostCellAdapter;
import com.renrivik.controls.FilePreviewDialog;
import com.renrivik.controls.FilesList;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.controls.SharedChatItemList;
import com.renrivik.controls.UserInfoView;
import com.renrivik.events.ChatOpenedEvent;
import com.renrivik.events.ChatUIUpdatedEvent;
import com.renrivik.events.FileUploadEvent;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.HistoryLoadErrorEvent;
import com.renrivik.events.HistoryLoadingEvent;
import com.renrivik.events.HistoryMessagesLoadedEvent;
import com.renrivik.events.HistoryReadyEvent;
import com.renrivik.events.HistorySearchRequestedEvent;
import com.renrivik.events.HtmlReadyEvent;
import com.renrivik.events.InitialHistoryLoadFailedEvent;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.PresenceErrorEvent;
import com.renrivik.events.RoomDestroyedEvent;
import com.renrivik.events.RoomTopicChangedEvent;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.events.ShareTargetSelectedEvent;
import com.renrivik.events.VideoCallEvent;
import com.renrivik.events.VideoRequestedEvent;
import com.renrivik.events.VideoSupportDeterminedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.FileItem;
import com.renrivik.model.PendingShare;
import com.renrivik.model.Room;
import com.renrivik.model.SharedChatItem;
import com.renrivik.model.User;
import com.renrivik.util.FileUploader;
import com.renrivik.util.Helpers;
import com.renrivik.video.VideoMedium;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

@EFragment(R.layout.chat_layout)
public class ChatFragment extends SherlockFragment implements View.OnKeyListener,
		View.OnFocusChangeListener, SwipeRefreshLayout.OnRefreshListener, IActionBarTitleContext {
	private static final String TAG = "ChatActivity";

	@App
	RenriVikApplication app;

	/**
	 * Bare jid of the chat, taken from the fragment arguments; initializeChat tests it with
	 * app.helpers to decide whether _room or _user gets filled.
	 */
	@FragmentArg
	String jid;

	/**
	 * Kept across recreation; onResume passes it to switchTab so the same bottom-bar tab is shown
	 * again.
	 */
	@InstanceState
	Tab currentTab = Tab.CHAT;

	@ViewById(R.id.upload_file_button)
	ImageButton uploadFileButton;

	/**
	 * Item ids of the upload PopupMenu; the pre-Honeycomb dialog uses list positions 0 to 3 in the
	 * same order instead.
	 */
	private static final int UPLOAD_CAPTURE_PHOTO = 1;
	private static final int UPLOAD_SELECT_IMAGE = 2;
	private static final int UPLOAD_SELECT_VIDEO = 3;
	private static final int UPLOAD_SELECT_FILE = 4;

	/**
	 * Item ids of the context menu built for long-pressed files and links.
	 */
	private static final int CONTEXT_ITEM_OPEN = 1;
	private static final int CONTEXT_ITEM_COPY_URL = 2;

	/**
	 * Request codes for startActivityForResult; the three chooser codes go through FileInfo, while
	 * the capture code reuses the fixed photo file.
	 */
	private static final int EXISTING_IMAGE_REQUESTCODE = 1;
	private static final int IMAGE_CAPTURE_REQUESTCODE = 2;
	private static final int EXISTING_VIDEO_REQUESTCODE = 3;
	private static final int EXISTING_FILE_REQUESTCODE = 4;

	/**
	 * Listener owned by the application for this jid; onStop drops it, and checkChatListener
	 * fetches it again from onResume.
	 */
	private ChatListener _chatListener;
	private Room _room;
	private User _user;

	/**
	 * Handler on the UI thread that delays the mention lookup, so a burst of typing runs only one
	 * search.
	 */
	private Handler _autoCompleteHandler = new Handler();
	private ArrayList<ChatHost> _autoCompleteList = new ArrayList<ChatHost>();

	/**
	 * One map per match with the keys name, firstNameMatch, mentionMatch, isInRoom and user; the
	 * background search and the UI update both lock on it.
	 */
	private ArrayList<HashMap<String, Object>> _autoCompleteMatches = new ArrayList<HashMap<String, Object>>();

	/**
	 * Word typed after '@' up to the cursor, possibly empty; null when the cursor is not inside a
	 * mention.
	 */
	private String _mentionSearch = null;

	private Runnable _mentionUpdateRunnable = null;
	private ListView mentionList;
	private ChatHostCellAdapter userAdapter = null;

	/**
	 * Fixed file the camera writes into; set in onActivityCreated.
	 */
	private String photoFilePath;

	/**
	 * Static, so the raw HTML resource is read only once per process and shared by every chat
	 * fragment.
	 */
	private static String initialHTML;
	private WebView chatView;
	private SwipeRefreshLayout chatViewWrapper;
	/**
	 * Uptime in milliseconds of the next scheduled loadHistory retry; a new retry is scheduled
	 * only after this time has passed.
	 */
	private long nextLoadHistoryAttempt;

	/**
	 * Set once the listener's scripts have run in the WebView; cleared on view creation, listener
	 * setup and connection loss so history is loaded again.
	 */
	@InstanceState
	boolean initialHistoryLoaded = false;
	/**
	 * Set by onPageFinished; loadHistory waits for it so scripts never run against a page that is
	 * still loading.
	 */
	private boolean _pageFinishedLoading = false;

	private EditText messageInput;
	private boolean _inputHasFocus = false;

	/**
	 * The first setup loads the HTML straight away; later setups only set the pending flag, and
	 * loadHistory reloads the page before running scripts.
	 */
	private boolean chatViewContentInitialized = false;
	private boolean chatViewContentPendingReinitialization = false;

	/**
	 * Makes an unforced updateVideoAvailability act at most once.
	 */
	private boolean videoAvailabilityDetermined = false;

	// Bottom bar stuff
	@ViewById
	View tabbar;
	@ViewById
	ImageButton chatButton, infoButton, filesButton, linksButton, videoButton;

	// Info tab
	@ViewById
	RoomInfoView roomInfoView;
	@ViewById
	UserInfoView userInfoView;

	// Files tab
	@ViewById
	TextView noFilesView;
	@ViewById
	SharedChatItemList filesView;
	@ViewById
	FrameLayout filesFrame;

	// Links tab
	@ViewById
	TextView noLinksView;
	@ViewById
	SharedChatItemList linksView;
	@ViewById
	FrameLayout linksFrame;

	// Video tab
	@ViewById
	RelativeLayout videoFrame;
	@ViewById
	Button startVideoButton, startAudioButton, callInProgressButton;

	@ViewById
	TextView offlineText;

	@ViewById
	ProgressBar uploadProgressBar;

	@ViewById
	View attachmentSection;
	@ViewById
	TextView fileNameTextView;
	@ViewById
	ImageButton cancelAttachmentButton;

	@ViewById
	ImageButton cancelUploadButton;

	@Bean
	FileUploader fileUploader;

	@SystemService
	InputMethodManager imm;

	/**
	 * Sorts mention matches best first by summing a score: first-name match 2, in room 3, and
	 * mention-name match 4, which counts only when there is no first-name match. For example, a
	 * mention-name match of someone in the room scores 7. A first-name match of someone in the
	 * room scores 5. A plain first-name match of someone outside scores 2. Equal scores fall back
	 * to case-sensitive name order.
	 */
	public class AutoCompleteComparator implements
			Comparator<HashMap<String, Object>> {
		@Override
		public int compare(HashMap<String, Object> aInfo,
				HashMap<String, Object> bInfo) {
			String aName = (String) aInfo.get("name");
			int aIsFirstNameMatch = (boolean) (Boolean) aInfo
					.get("firstNameMatch") ? 2 : 0;
			int aIsInRoom = (boolean) (Boolean) aInfo.get("isInRoom") ? 3 : 0;
			int aIsMentionMatch = 0 == aIsFirstNameMatch
					&& (boolean) (Boolean) aInfo.get("mentionMatch") ? 4 : 0;

			String bName = (String) bInfo.get("name");
			int bIsFirstNameMatch = (boolean) (Boolean) bInfo
					.get("firstNameMatch") ? 2 : 0;
			int bIsInRoom = (boolean) (Boolean) bInfo.get("isInRoom") ? 3 : 0;
			int bIsMentionMatch = 0 == bIsFirstNameMatch
					&& (boolean) (Boolean) bInfo.get("mentionMatch") ? 4 : 0;

			int aMatchRating = aIsFirstNameMatch + aIsInRoom + aIsMentionMatch;
			int bMatchRating = bIsFirstNameMatch + bIsInRoom + bIsMentionMatch;

			// A negative result puts a before b, so higher ratings come first in the sorted list.
			return aMatchRating > bMatchRating ? -1
					: bMatchRating > aMatchRating ? 1 : aName.compareTo(bName);
		}

	}

	/**
	 * Without this the action bar never calls onCreateOptionsMenu for this fragment.
	 */
	public ChatFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared for every new view, so the history scripts run again into the fresh WebView.
		initialHistoryLoaded = false;
		return null; // the layout is inflated by the generated subclass
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first, because setupChatView and setupAutoComplete use chatView, mentionList
		// and messageInput.
		setupViewReferences(getView());
		setupChatView();
		setupAutoComplete();
		if (savedInstanceState != null) {
			// Restores the WebView's own back/forward state from the bundle that
			// onSaveInstanceState filled.
			chatView.restoreState(savedInstanceState);
		}

		final FragmentActivity activity = getActivity();
		// The refresh listener is attached here but stays disabled; loadHistory enables it once
		// the initial history is shown.
		initPullRefresh();
		disablePullRefresh();

		// Uses software rendering on API 11 and up, as the inline comment requires.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			chatView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); /*
																 * Need
																 * hardware
																 * accel off
																 */

		this.initWithJid(jid);
		// Gets or joins the chat listener, then starts loading the page and its history.
		setUpChatListenerAndInitializeChatView();

		// Path under the app's folder on external storage; the name is fixed, so each capture
		// overwrites the previous photo.
		photoFilePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separatorChar + "Android/data/"
				+ activity.getPackageName() + "/files/" + "photo.jpg";

		// 120 dp in pixels, used as the input's left padding while the attachment bar covers that
		// space.
		textInputPaddingForAttachment = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 120,
				getResources().getDisplayMetrics());

		// Shows the attachment bar again for a file URI restored from instance state; a null URI
		// changes nothing.
		this.setPendingFileUri(pendingFileUri);

		// Clears tabs and navigation left by other screens, then rebuilds the options menu so
		// chat_menu is inflated.
		getSherlockActivity().getSupportActionBar().removeAllTabs();
		getSherlockActivity().getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
		ActivityCompat.invalidateOptionsMenu(getSherlockActivity());

		// Each bottom-bar button switches to its own tab; the listener ignores clicks on the tab
		// already shown.
		chatButton.setOnClickListener(new TabButtonClickListener(Tab.CHAT));
		infoButton.setOnClickListener(new TabButtonClickListener(Tab.INFO));
		filesButton.setOnClickListener(new TabButtonClickListener(Tab.FILES));
		linksButton.setOnClickListener(new TabButtonClickListener(Tab.LINKS));
		videoButton.setOnClickListener(new TabButtonClickListener(Tab.VIDEO));

		// Button labels are HTML strings, so fromHtml turns their markup into styled text.
		startAudioButton.setText(Html
				.fromHtml(getString(R.string.start_audio_call)));
		startVideoButton.setText(Html
				.fromHtml(getString(R.string.start_video_call)));
	}

	private void initPullRefresh() {
		chatViewWrapper.setOnRefreshListener(this);
		// The four colours cycle in the swipe-refresh spinner.
		chatViewWrapper.setColorScheme(R.color.bright_blue_1,
				R.color.lime_green, R.color.orange, R.color.red);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the raw resource line by line and appends "\n" to each line. If an IOException
		// occurs, whatever was read so far is kept as initialHTML.
		if (initialHTML == null) {
			// read shared initial HTML once
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(getResources()
								.openRawResource(R.raw.initial_chat_html),
								"UTF-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.wtf(TAG, "Dafuq just happened here?" + e.getMessage());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.w(TAG, "Could not close initial HTML reader", e);
					}
				}
			}
			initialHTML = builder.toString();
		}
	}

	@UiThread
	void setUpChatListenerAndInitializeChatView() {
		// Reuses the application's listener for this jid, or joins the chat to create one.
		_chatListener = app.getChatListener(jid);
		if (_chatListener == null) {
			_chatListener = app.joinChat(jid, false);
		}

		// Without a view there is no WebView or info view to update, so only the listener is
		// fetched.
		if (getView() != null) {
			initialHistoryLoaded = false;
			if (!chatViewContentInitialized)
				initializeChatViewContent();
			else
				chatViewContentPendingReinitialization = true;
			// With the HTML already prepared, history can load now. Otherwise the listener is told
			// the screen is ready, and a later HtmlReadyEvent calls loadHistory.
			if (_chatListener.isHtmlReady()) {
				loadHistory();
			} else {
				_chatListener.setActivityReady();
			}
			// Fills _room or _user and the info, files and links views, then updates the action
			// bar.
			initializeChat();
		}
	}

	private void initializeChatViewContent() {
		chatViewContentInitialized = true;
		// The asset base URL lets relative references in the initial HTML load from the app's
		// assets; onPageFinished fires when it is done.
		chatView.loadDataWithBaseURL("file:///android_asset/", initialHTML,
				null, "UTF-8", null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration also hands over the last posted sticky event of each subscribed
		// type, so state posted while stopped is not missed.
		app.eventBus.registerSticky(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		app.eventBus.unregister(this);

		// Dropped so a stopped fragment holds no listener; onResume's checkChatListener fetches it
		// again.
		_chatListener = null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v instanceof SharedChatItemList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// A long-click on a file without a thumbnail calls showContextMenu, which gives null
			// menuInfo, so that path uses lastSelectedPosition instead.
			int position = lastSelectedPosition;
			if (info != null) {
				position = info.position;
			}
			SharedChatItemList itemList = (SharedChatItemList) v;
			final SharedChatItem item = (SharedChatItem) itemList
					.getItemAtPosition(position);

			if (item != null) {
				MenuItem openMenuItem = menu.add(Menu.NONE, CONTEXT_ITEM_OPEN,
						Menu.NONE, "Open");
				// Open starts the item's own intent directly when chosen.
				openMenuItem.setIntent(item.createOpenIntent());

				MenuItem copyUrlMenuItem = menu.add(Menu.NONE,
						CONTEXT_ITEM_COPY_URL, Menu.NONE, "Copy URL");
				copyUrlMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// Copy URL places the item's URL on the clipboard through the application
						// context.
						item.copyUrl(app);
						return true;
					}
				});
			}
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	/* Inflates the chat menu and wires up history search */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items left by a previous menu are not duplicated.
		menu.clear();
		inflater.inflate(R.menu.chat_menu, menu);

		final com.actionbarsherlock.view.MenuItem searchItem = menu
				.findItem(R.id.chat_search_option);
		// Both callbacks return true so the search view may expand and collapse.
		searchItem
				.setOnActionExpandListener(new com.actionbarsherlock.view.MenuItem.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionCollapse(
							com.actionbarsherlock.view.MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(
							com.actionbarsherlock.view.MenuItem item) {
						return true;
					}
				});

		final SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submitted query is posted as a search request for this chat's host, and the
				// search view closes.
				app.eventBus.post(new HistorySearchRequestedEvent(query,
						getChatHost()));
				searchItem.collapseActionView();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean queryTextFocused) {
				// Losing focus closes the search and empties it without submitting.
				if (!queryTextFocused) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the message input's focus is tracked; appendMentionToMessage inserts at the
		// selection when it has focus and at the end otherwise.
		if (v == messageInput) {
			_inputHasFocus = hasFocus;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Enter sends the message and is consumed, so the input never receives a newline from the
		// key.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			sendMessage();
			handled = true;
		}
		return handled;
	}

	@Click(R.id.send_button)
	void onSendButtonClick() {
		sendMessage();
	}

	@Click(R.id.upload_file_button)
	void onUploadFileButtonClick() {
		// PopupMenu exists only from Honeycomb on, so older devices get an AlertDialog list.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			showUploadDialog();
		} else {
			showUploadPopup();
		}
	}

	@SuppressLint("NewApi")
	private void showUploadPopup() {
		PopupMenu popupMenu = new PopupMenu(getSherlockActivity(),
				uploadFileButton);
		android.view.Menu menu = popupMenu.getMenu();
		menu.add(Menu.NONE, UPLOAD_CAPTURE_PHOTO, Menu.NONE,
				R.string.capture_photo);
		// Order values 0 to 3 keep the items in the same sequence as the dialog list.
		menu.add(Menu.NONE, UPLOAD_SELECT_IMAGE, 1, R.string.send_image);
		menu.add(Menu.NONE, UPLOAD_SELECT_VIDEO, 2, R.string.send_video);
		menu.add(Menu.NONE, UPLOAD_SELECT_FILE, 3, R.string.send_file);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();
				if (itemId == UPLOAD_CAPTURE_PHOTO) {
					startImageCapture();
				} else if (itemId == UPLOAD_SELECT_IMAGE) {
					startImageSelection();
				} else if (itemId == UPLOAD_SELECT_VIDEO) {
					startVideoSelection();
				} else if (itemId == UPLOAD_SELECT_FILE) {
					startFileSelection();
				}
				return true;
			}

		});
		popupMenu.show();
	}

	private void showUploadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle(R.string.send_file);

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.select_dialog_item, Arrays.asList(getActivity()
						.getString(R.string.capture_photo), getActivity()
						.getString(R.string.send_image), getActivity()
						.getString(R.string.send_video), getActivity()
						.getString(R.string.send_file))) {
		};
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions follow the order of the adapter's strings: capture, image, video,
				// file.
				if (which == 0) {
					startImageCapture();
				} else if (which == 1) {
					startImageSelection();
				} else if (which == 2) {
					startVideoSelection();
				} else if (which == 3) {
					startFileSelection();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void startFileSelection() {
		startChooser("*/*", R.string.choose_file_from,
				EXISTING_FILE_REQUESTCODE);
	}

	private void startVideoSelection() {
		startChooser("video/*", R.string.choose_video_from,
				EXISTING_VIDEO_REQUESTCODE);
	}

	private void startImageSelection() {
		startChooser("image/*", R.string.choose_image_from,
				EXISTING_IMAGE_REQUESTCODE);
	}

	@SuppressLint("InlinedApi")
	private void startChooser(String mimeType, int titleRes, int reqCode) {
		// CATEGORY_OPENABLE limits results to content that can be opened as a stream, and
		// EXTRA_LOCAL_ONLY asks for data already on the device. The chooser shows the given title.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.setType(mimeType);
		Intent chooser = Intent.createChooser(intent,
						getSherlockActivity().getString(titleRes));
		startActivityForResult(chooser, reqCode);
	}

	@SuppressLint("InlinedApi")
	private void startImageCapture() {
		Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes straight into the fixed photo file, so onActivityResult can use the
		// same URI without reading the result intent.
		Uri fileUri = getPhotoFileUri();
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(captureIntent, IMAGE_CAPTURE_REQUESTCODE);
	}

	@Click(R.id.cancel_upload_button)
	void onCancelUploadClick() {
		// The same event reaches this fragment's onEventMainThread, which hides the progress bar
		// and clears the upload flag.
		app.eventBus.post(new FileUploadEvent(FileUploadEvent.Type.CANCEL_REQUESTED));
	}

	private Uri getPhotoFileUri() {
		// Creates the parent folders and an empty file if missing; if creation fails, the URI is
		// still returned.
		File photoFile = new File(photoFilePath);

		try {
			if (!photoFile.exists()) {
				photoFile.getParentFile().mkdirs();
				photoFile.createNewFile();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not create file.", e);
		}

		return Uri.fromFile(photoFile);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes the attachment, so a cancelled pick keeps any current one. For
		// the chooser codes, a null intent leaves source null, which setPendingFileUri ignores.
		if (resultCode == Activity.RESULT_OK) {
			Uri source = null;
			if ((requestCode == EXISTING_IMAGE_REQUESTCODE
					|| requestCode == EXISTING_VIDEO_REQUESTCODE || requestCode == EXISTING_FILE_REQUESTCODE)
					&& data != null) {
				source = new FileUploader.FileInfo(data.getData(), getActivity())
						.getUri();
			} else if (requestCode == IMAGE_CAPTURE_REQUESTCODE) {
				// The camera wrote the photo to our own file
				source = getPhotoFileUri();
			}

			// Shows the attachment bar for the chosen file; nothing is sent until the user presses
			// send.
			setPendingFileUri(source);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Kept across recreation; onActivityCreated passes it to setPendingFileUri to restore the bar.
	 */
	@InstanceState
	Uri pendingFileUri;
	/**
	 * Input margin and padding saved by setPendingFileUri and put back by clearPendingFileUri.
	 */
	private int normalMargin;
	private int normalPadding;
	private int textInputPaddingForAttachment;
	
	@UiThread
	void setPendingFileUri(Uri source) {
		// Reads the name and size from the URI, shows them in the attachment bar, and moves the
		// input's left space from margin to padding so text starts after the bar.
		if (source != null) {
			pendingFileUri = source;
			FileUploader.FileInfo fileInfo = new FileUploader.FileInfo(source, getActivity());
			this.pendingFile = fileInfo;

			// Update the text of the file name and size:
			final long fileSize = fileInfo.getSize();
			// Sizes above 1 MiB use one decimal, e.g. 1572864 bytes gives "1.5 MB". Above 1 KiB,
			// integer division is used, so 1536 bytes gives "1 KB". Exactly 1024 is not above 1024
			// and shows as "1024 bytes".
			if (fileSize>1024*1024) {
				this.fileNameTextView.setText(String.format("%s  %.1f MB", fileInfo.getName(), fileSize/(1024.0*1024.0)));
			}
			else if (fileSize>1024) {
				this.fileNameTextView.setText(String.format("%s  %d KB", fileInfo.getName(), fileSize/1024));
			}
			else {
				this.fileNameTextView.setText(String.format("%s  %d bytes", fileInfo.getName(), fileSize));
			}
			// Selected state lets a marquee-style label scroll a long file name.
			fileNameTextView.setSelected(true);
			
			// Modify the margin of the input text view and add padding:
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.messageInput.getLayoutParams();
			normalMargin = params.leftMargin;
			params.leftMargin = 0;
			this.messageInput.setLayoutParams(params);
			normalPadding = this.messageInput.getPaddingLeft();
			// Top, right and bottom padding are set to 0 along with the wider left padding.
			this.messageInput.setPadding(textInputPaddingForAttachment, 0, 0, 0);
			
			// Make the attachment bar visible and turn off the upload button:
			attachmentSection.setVisibility(View.VISIBLE);
			// Hidden while a file is attached, so only one attachment can be chosen at a time.
			uploadFileButton.setVisibility(View.GONE);
		}
	}

	@Click(R.id.cancel_attachment_button)
	@UiThread
	void clearPendingFileUri() {
		// Clear everything:
		pendingFileUri = null;
		pendingFile = null;
		fileNameTextView.setText("");
		attachmentSection.setVisibility(View.GONE);
		// During an upload the button stays hidden, even though the attachment has been cleared.
		if (!fileUploadInProgress)
			uploadFileButton.setVisibility(View.VISIBLE);
		
		// Restore the margin of the message text input:
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.messageInput.getLayoutParams();
		params.leftMargin = normalMargin;
		this.messageInput.setLayoutParams(params);
		this.messageInput.setPadding(normalPadding, 0, 0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Closes the chat in the application and removes this fragment from the activity.
		case (R.id.close_chat):
			app.closeChat(jid);
			((SignedInActivity) getActivity()).popJidFragment(jid);
			handled = true;
			break;
		case R.id.settings_option:
			SettingsActivity_.intent(getActivity()).start();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();

		// No jid is current while paused; the action-bar spinner from indicateLoadingMessages is
		// turned off.
		app.setCurrentJid(null);
		ActionBarSherlock sherlock = ((SignedInActivity) getSherlockActivity())
				.getActionBarSherlock();
		sherlock.setProgressBarIndeterminate(false);
		sherlock.setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks this chat as current in the application and activity, then announces it with
		// ChatOpenedEvent.
		app.setCurrentJid(jid);
		SignedInActivity activity = (SignedInActivity) getActivity();
		activity.showContent();
		activity.setCurrentFragment(this);
		activity.setCurrentFragmentTag(jid);
		app.eventBus.post(new ChatOpenedEvent(jid));

		// Restores the listener dropped in onStop, or rebuilds it when the application replaced or
		// closed it.
		checkChatListener();

		if (app.isFullyConnected)
			this.useOnlineBottomBarColor();
		else
			this.useOfflineBottomBarColor();

		// Re-applies the saved tab and tab-bar visibility.
		switchTab(currentTab);
		tabbar.setVisibility(tabbarShowing ? View.VISIBLE : View.GONE);

		// The call buttons matter only when the video tab button is shown.
		if (videoButton.getVisibility() == View.VISIBLE)
			refreshVideoCallButtonVisibility();

		if (app.hasPendingShare())
			processPendingShare();
	}

	public void processPendingShare() {
		PendingShare share = app.getPendingShare();
		// A share is used only by the chat it targets and is cleared first, so it is applied once.
		// A stream becomes an attachment. Text goes into the input, with any non-blank subject on
		// a first line.
		if (StringUtils.equals(jid, share.getTargetJid())) {
			app.setPendingShare(null);
			if (share.isStream())
				this.setPendingFileUri(share.getStreamUri());
			else {
				if (StringUtils.isNotBlank(share.getSubject())) {
					messageInput.setText(share.getSubject() + "\n"
							+ share.getText());
				} else {
					messageInput.setText(share.getText());
				}
			}
		}
	}

	@UiThread
	void checkChatListener() {
		// Sets up again when there is no listener, when the application now holds a different one
		// for this jid, or when the current one is closed.
		if (_chatListener == null || _chatListener != app.getChatListener(jid)
				|| _chatListener.isClosed()) {
			setUpChatListenerAndInitializeChatView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (chatView != null) {
			// Stores the WebView's state in the same bundle that onActivityCreated later hands to
			// restoreState.
			chatView.saveState(outState);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setupChatView() {
		// we have to enable JavaScript on the chat window
		chatView.getSettings().setJavaScriptEnabled(true);
		chatView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Marks the page ready, then tries history; loadHistory still waits for the
				// listener's HTML to be ready.
				_pageFinishedLoading = true;
				loadHistory();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// App preferences decide whether certificate errors are ignored; otherwise the
				// WebView's default handling applies.
				if (Helpers.shouldIgnoreSSLErrors(app.prefs))
					handler.proceed();
				else
					super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				if (url != null) {
					// Links of the form "android:action?argument" are commands from the page. For
					// example, "android:resend?42" splits on ':' and '?' into ["android",
					// "resend", "42"]. "android:load_history" becomes ["android", "load_history"].
					// All other URLs open in an external app through ACTION_VIEW.
					String[] parts = url.split("[:?]");
					if (parts.length >= 1 && parts[0].equals("android")) {
						final String action = (parts.length >= 2) ? parts[1]
								: "";
						if (action.equals("resend")
								&& _chatListener != null) {
							final String msgId = parts[2];
							_chatListener.resendUnconfirmedMessage(msgId);
						} else if (action.equals("load_history")
								&& _chatListener != null) {
							_chatListener.requestPreviousHistory();
						} else if (action.equals("mention")) {
							// A mention link without a jid part is consumed and does nothing.
							if (parts.length < 3) {
								return true;
							}
							final String jid = parts[2];
							User u = app.getUserInfo(jid);
							if (u != null) {
								appendMentionToMessage(u.mentionName);
							}
						}
						// Every "android:" link is consumed, even one with an unknown action, so
						// the WebView never navigates to it.
						handled = true;
					} else if (url != null) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						try {
							startActivity(browserIntent);
						} catch (ActivityNotFoundException anfe) {
							// No app can open the link; the error is logged and the link still
							// counts as handled.
							Log.e(TAG, anfe.getMessage(), anfe);
						}
						handled = true;
					}
				}
				return handled;
			}
		});
	}

	protected void setupAutoComplete() {
		// The adapter shows _autoCompleteList directly; afterUpdateAutoComplete refills that list
		// and notifies the adapter.
		userAdapter = new ChatHostCellAdapter(getActivity(), _autoCompleteList);
		mentionList.setAdapter(userAdapter);
		mentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// The view's tag holds the user's jid. Picking a user inserts the mention and
				// brings the chat view back.
				String jid = (String) view.getTag();
				User u = app.getUserInfo(jid);
				appendMentionToMessage(u.mentionName);
				mentionList.setVisibility(View.GONE);
				chatView.setVisibility(View.VISIBLE);
				mentionListShowing = false;
			}
		});

		_mentionUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				updateAutoComplete();
			}
		};

		messageInput.setOnKeyListener(this);
		messageInput.setOnFocusChangeListener(this);

		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit cancels the pending lookup, so the search runs 200 ms after the last
				// keystroke.
				_autoCompleteHandler.removeCallbacks(_mentionUpdateRunnable);
				int selStart = messageInput.getSelectionStart();
				int selEnd = messageInput.getSelectionEnd();
				// Mentions are looked for only with a bare cursor not at position 0; a selection
				// hides the list.
				if (selStart == selEnd && selEnd != 0) {
					String textBeforeCursor = s.subSequence(0, selEnd)
							.toString();
					// Matches an '@' at the start of the text or after whitespace, followed by
					// word characters up to the cursor. "hi @jo" captures "jo" and "hi @" captures
					// an empty search. "a@b" has no match, because the '@' follows a letter.
					Pattern p = Pattern.compile(".*(?<=\\s|^)@(\\w*)$");
					Matcher m = p.matcher(textBeforeCursor);
					if (m.matches()) {
						_mentionSearch = m.group(1);
						_autoCompleteHandler.postDelayed(_mentionUpdateRunnable,
								200);
					} else {
						_mentionSearch = null;
						mentionList.setVisibility(View.GONE);
						chatView.setVisibility(View.VISIBLE);
						mentionListShowing = false;
					}
				} else {
					_mentionSearch = null;
					mentionList.setVisibility(View.GONE);
					chatView.setVisibility(View.VISIBLE);
					mentionListShowing = false;
				}
			}
		});
	}

	protected void setupViewReferences(View view) {
		// Found by id here rather than injected, so they are ready before the rest of
		// onActivityCreated.
		mentionList = (ListView) view.findViewById(R.id.mention_list);

		chatView = (WebView) view.findViewById(R.id.webview);
		chatView.setFocusable(true);
		chatViewWrapper = (SwipeRefreshLayout) view
				.findViewById(R.id.pull_to_refresh_wrapper);
		messageInput = (EditText) view.findViewById(R.id.message_input);
	}

	public String getJid() {
		return jid;
	}

	public ChatHost getChatHost() {
		// Returns the room when set, else the user, and null when neither is set; the event
		// handlers compare against this host.
		return (ChatHost) ObjectUtils.defaultIfNull(_room, _user);
	}

	/**
	 * May be delivered on the posting thread; loadHistory is itself run on the UI thread.
	 */
	public void onEvent(HtmlReadyEvent e) {
		if (ObjectUtils.equals(e.getChatHost(), this.getChatHost())) {
			this.loadHistory();
		}
	}

	/**
	 * Runs page updates posted for this chat only.
	 */
	public void onEventMainThread(ChatUIUpdatedEvent e) {
		if (ObjectUtils.equals(e.getChatHost(), this.getChatHost())) {
			this.loadScriptInChatView(e.getJs());
		}
	}

	public void onEventMainThread(FullyConnectedEvent e) {
		this.useOnlineBottomBarColor();

		// Re-reads the room or user after connecting and refreshes the header.
		initializeChat();

		startVideoButton.setEnabled(true);
		startAudioButton.setEnabled(true);

		// An unforced check; it acts only the first time it finds a connection and a known video
		// support level.
		updateVideoAvailability(false);
	}

	public void onEventMainThread(VideoSupportDeterminedEvent e) {
		updateVideoAvailability(true);
	}

	public void onEventMainThread(VideoCallEvent e) {
		refreshVideoCallButtonVisibility();
	}

	private void refreshVideoCallButtonVisibility() {
		// Only user chats have call buttons. An offline user whose mobile field starts with
		// neither "iphone" nor "android" gets an offline notice instead. Otherwise "call in
		// progress" shows when the active call is with this jid, and the start buttons show when
		// it is not.
		if (this.getChatHost() instanceof User) {
			User user = (User) this.getChatHost();
			if (user.presenceType == Presence.Type.unavailable
					&& !StringUtils.startsWith(user.mobile, "iphone")
					&& !StringUtils.startsWith(user.mobile, "android")) {
				this.offlineText.setText(getString(R.string.user_offline, user
						.getName()));
				this.offlineText.setVisibility(View.VISIBLE);
				this.callInProgressButton.setVisibility(View.GONE);
				this.startAudioButton.setVisibility(View.GONE);
				this.startVideoButton.setVisibility(View.GONE);
			} else {
				boolean activeCallForThisJid = jid.equals(app
						.getCurrentVideoJid());

				this.offlineText.setVisibility(View.GONE);
				this.callInProgressButton
						.setVisibility(activeCallForThisJid ? View.VISIBLE
								: View.GONE);
				this.startAudioButton
						.setVisibility(!activeCallForThisJid ? View.VISIBLE
								: View.GONE);
				this.startVideoButton
						.setVisibility(activeCallForThisJid ? View.GONE
								: View.VISIBLE);
			}
		}
	}

	public void onEventMainThread(XMPPConnectionLostEvent e) {
		// Cleared so history reloads after the reconnect; the header and bar show the offline
		// state.
		initialHistoryLoaded = false;
		updateHeader();
		this.useOfflineBottomBarColor();

		disablePullRefresh();

		startVideoButton.setEnabled(false);
		startAudioButton.setEnabled(false);
	}

	private void disablePullRefresh() {
		if (chatViewWrapper != null) {
			// setRefreshing can throw IllegalStateException; that is logged and the wrapper is
			// disabled anyway.
			try {
				chatViewWrapper.setRefreshing(false);
			} catch (IllegalStateException ise) {
				Log.w(TAG,
						"Couldn't stop indeterminate spinner on pull refresh control",
						ise);
			}
			chatViewWrapper.setEnabled(false);
		}
	}

	public void onEvent(XMPPConnectionEstablishedEvent e) {
		// Joins the chat again after the new connection, then rebuilds the listener and view
		// content.
		app.joinChat(jid, false);
		setUpChatListenerAndInitializeChatView();

	}

	public void onEvent(PresenceErrorEvent e) {
		// Equal hosts, including both null, mean the error belongs to this chat.
		if (!ObjectUtils.notEqual(getChatHost(), e.getChatHost())) {
			Presence pres = e.getPresence();
			XMPPError.Type errorType = pres.getError().getType();
			String errorText = pres.getError().getMessage();
			if (errorText != null && errorText.length() > 0) {
				toast(errorText, Toast.LENGTH_SHORT);
			}
			// Errors of type CANCEL also close the chat in the application.
			if (errorType == XMPPError.Type.CANCEL) {
				app.closeChat(jid);
			}
		}
	}

	public void onEventMainThread(PresenceChangedEvent e) {
		if (ObjectUtils.equals(e.getBareJid(), this.jid)) {
			updateHeader();
			refreshVideoCallButtonVisibility();
		}
	}

	public void onEventMainThread(RosterUpdatedEvent e) {
		// Reloads the user and header only for a user chat whose jid is among the jids of an
		// UPDATES roster change.
		if (_user != null
				&& RosterUpdatedEvent.RosterUpdateType.UPDATES.equals(e.getType())
				&& e.getAffectedJids().contains(this.getJid())) {

			_user = app.getUserInfo(this.getJid());
			updateHeader();
		}
	}

	public void onEvent(RoomDestroyedEvent e) {
		// Leaves the screen once its room no longer exists.
		if (_room != null && _room.equals(e.getRoom())) {
			((SignedInActivity) getActivity()).popJidFragment(jid);
		}
	}

	public void onEventMainThread(ShareTargetSelectedEvent e) {
		if (StringUtils.equals(e.getJid(), this.getJid())) {
			this.processPendingShare();
		}
	}

	/**
	 * Text typed together with a file; kept until the upload finishes, then sent after the file.
	 */
	@InstanceState
	String pendingMessage;
	FileUploader.FileInfo pendingFile;

	/**
	 * Set and tested inside synchronized(fileUploader) in sendMessage, so one send starts at most
	 * one upload.
	 */
	private boolean fileUploadInProgress;

	public void onEventMainThread(FileUploadEvent e) {
		if (FileUploadEvent.Type.PROGRESS.equals(e.getType())) {
			uploadProgressBar.setProgress(e.getProgress());
			// At 100 percent the bar turns indeterminate until FINISHED arrives.
			if (e.getProgress() == 100) {
				uploadProgressBar.setIndeterminate(true);
			} else {
				uploadProgressBar.setIndeterminate(false);
			}
		} else if (FileUploadEvent.Type.FAILED.equals(e.getType())) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("File upload failed");
			// Prefers the event's message and falls back to the exception's message.
			if (StringUtils.isNotEmpty(e.getErrorMessage())) {
				builder.setMessage(e.getErrorMessage());
			} else {
				builder.setMessage(e.getException().getMessage());
			}
			builder.show();

			fileUploadInProgress = false;
			hideUploadProgress();
			updateHeader(); //reset title if upload failed

		} else if (FileUploadEvent.Type.CANCELED.equals(e.getType())
				|| FileUploadEvent.Type.CANCEL_REQUESTED.equals(e.getType())) {

			hideUploadProgress();
			fileUploadInProgress = false;
			updateHeader(); //reset title if upload cancelled
		} else if (FileUploadEvent.Type.FINISHED.equals(e.getType())) {

			// The file message goes first and clears the attachment, then the stored text follows
			// as its own message.
			this.doSendFileMessage(e.getFileId());
			this.doSendMessage(pendingMessage);

			hideUploadProgress();
			fileUploadInProgress = false;
			updateHeader();
		} else if (FileUploadEvent.Type.STARTED.equals(e.getType())) {
			this.showUploadProgress();

			//Update the chat header if an upload has been initiated
			if (pendingFileUri != null) {
				// pendingFile is not saved with instance state, so it is rebuilt from the URI when
				// missing.
				if (pendingFile == null) {
					pendingFile = new FileUploader.FileInfo(pendingFileUri, getActivity());
				}
				setSubtitle("Uploading file " + pendingFile.getName());
			}

		}

	}

	@Override
	public void setTitle(String title) {
		// Either the activity or its action bar may be missing, e.g. while detached, so both are
		// checked.
		if (getSherlockActivity() != null
				&& getSherlockActivity().getSupportActionBar() != null) {
			getSherlockActivity().getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public void setSubtitle(String subtitle) {
		if (getSherlockActivity() != null
				&& getSherlockActivity().getSupportActionBar() != null) {
			getSherlockActivity().getSupportActionBar().setSubtitle(subtitle);
		}
	}

	/**
	 * Takes a string resource id rather than text.
	 */
	protected void setSubtitle(int subtitle) {
		if (getSherlockActivity() != null
				&& getSherlockActivity().getSupportActionBar() != null) {
			getSherlockActivity().getSupportActionBar()
					.setSubtitle(subtitle);
		}
	}

	private void showUploadProgress() {
		// Starts indeterminate until the first PROGRESS event reports a value.
		uploadProgressLayout.setVisibility(View.VISIBLE);
		uploadProgressBar.setIndeterminate(true);
	}

	private void hideUploadProgress() {
		uploadProgressBar.setIndeterminate(true);
		uploadProgressLayout.setVisibility(View.GONE);
	}

	@ViewById
	ViewGroup uploadProgressLayout;

	public void onEventMainThread(HistoryLoadErrorEvent e) {
		// Stops the spinner and re-enables pull-to-refresh only when fully connected, then shows
		// the error.
		if (e.getChatHost().equals(this.getChatHost())) {
			chatViewWrapper.setRefreshing(false);
			chatViewWrapper.setEnabled(app.isFullyConnected);
			Toast.makeText(getSherlockActivity(), e.getError().getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onEventMainThread(HistoryMessagesLoadedEvent e) {
		if (e.getChatHost().equals(this.getChatHost())) {
			chatViewWrapper.setRefreshing(false);
			// A load of zero messages means no older history is left, so pulling is disabled for
			// good.
			if (e.getMessageCount() > 0) {
				chatViewWrapper.setEnabled(true);
			} else {
				disablePullRefresh();
				Toast.makeText(getActivity(), "All history has been loaded",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onEventMainThread(HistoryLoadingEvent e) {
		if (e.getChatHost().equals(this.getChatHost())) {
			// Only the initial load shows the loading subtitle and spinner.
			if (e.isInitialHistory()) {
				indicateLoadingMessages();
			}
		}
	}

	public void onEventMainThread(HistoryReadyEvent e) {
		// Hides the spinner and runs any history scripts now waiting.
		if (e.getChatHost().equals(this.getChatHost())
				&& getSherlockActivity() != null) {
			((SignedInActivity) getSherlockActivity()).getActionBarSherlock()
					.setProgressBarIndeterminateVisibility(false);
			this.loadPreviousHistory();
		}
	}

	public void onEventMainThread(final RoomTopicChangedEvent e) {
		if (e.getRoom().equals(this.getChatHost())) {
			setSubtitle(e.getNewTopic());
		}
	}

	@UiThread
	void useOfflineBottomBarColor() {
		// Greys the bottom bar while offline; useOnlineBottomBarColor removes the filter.
		if (getView() != null) {
			RelativeLayout bar = (RelativeLayout) getView().findViewById(
					R.id.chat_bottom_bar);
			if (bar != null)
				bar.getBackground().setColorFilter(Helpers.GRAYSCALE_FILTER);
		}
	}

	@UiThread
	void useOnlineBottomBarColor() {
		if (getView() != null) {
			RelativeLayout bar = (RelativeLayout) getView().findViewById(
					R.id.chat_bottom_bar);
			if (bar != null)
				bar.getBackground().clearColorFilter();
		}
	}

	/**
	 * Null until evaluateJavascript has been tried, then TRUE or FALSE; static, so one result
	 * covers all fragments.
	 */
	private static Boolean confirmedAPI19 = null;

	@SuppressLint("NewApi")
	@UiThread
	void loadScriptInChatView(String script) {
		// Apparently android's version reporting can be unreliable. We'll
		// keep trying according to reported API level but after single failure
		// we'll assume it won't work and avoid future attempts
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
				&& confirmedAPI19 != Boolean.FALSE) {

			// This is the correct, official way to call JavaScript on Android
			// 4.4+. Once we've verified it works we can stop trying other
			// options.
			if (confirmedAPI19 == Boolean.TRUE) {
				chatView.evaluateJavascript(script, null);
			}

			else {
				try {
					chatView.evaluateJavascript(script, null);
					confirmedAPI19 = Boolean.TRUE;
				} catch (IllegalStateException ise) {
					Log.w(TAG, "Device incorrectly reported API level", ise);
					// Fallback to old version
					chatView.loadUrl("javascript:" + script);
					confirmedAPI19 = Boolean.FALSE;
				}
			}
		} else {
			// Old way to call Javascript for prior versions of Android
			chatView.loadUrl("javascript:" + script);
		}
	}

	@UiThread
	void toast(CharSequence text, int length) {
		// Uses the application context, so the toast still works while the fragment is detached.
		Toast.makeText(app, text, length).show();
	}

	public void initWithJid(final String jid) {
		// With no jid, a dialog explains the problem and its OK button removes this fragment.
		if (jid == null) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.create();
			alertDialog.setTitle("Error loading chat");
			alertDialog.setMessage("No JID available - cannot load chat");
			final ChatFragment fragment = this;
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((SignedInActivity) fragment.getActivity())
									.popJidFragment(fragment.jid);
						}
					});
			alertDialog.show();
		} else {
			this.jid = jid;
		}
	}

	/**
	 * Fills _room or _user from the application, binds the info view and the files and links lists
	 * to the host, registers their context menus and updates the header. Any exception is logged,
	 * not thrown.
	 */
	private void initializeChat() {
		try {
			if (app.helpers.isRoomJid(jid)) {
				_room = app.getRoomInfo(jid);
				roomInfoView.setRoom(_room);
			} else if (app.helpers.isUserJid(jid)) {
				_user = app.getUserInfo(jid);
				userInfoView.setUser(_user);
			} else {
				Log.e(TAG, "Unknown jid type - cannot initialize chat");
			}

			filesView.setChatHost(this.getChatHost());
			filesView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> adapterView, View v,
								int position, long id) {
							FilesList listView = (FilesList) adapterView;
							FileItem file = (FileItem) listView
									.getItemAtPosition(position);
							// Files with a thumbnail open a preview dialog. Others remember their
							// position and open the context menu, which then reads
							// lastSelectedPosition.
							if (file != null && StringUtils.isNotBlank(file.getThumbnail())) {
								final FilePreviewDialog filePreview = new FilePreviewDialog();
								filePreview.setFile(file);
								filePreview.show(getFragmentManager(),
										"filePreview");
								return true;
							} else if (file != null) {
								lastSelectedPosition = position;
								listView.showContextMenu();
								return true;
							}
							return false;
						}
					});
			registerForContextMenu(filesView);
			filesView.setEmptyView(noFilesView);

			linksView.setChatHost(this.getChatHost());
			registerForContextMenu(linksView);
			linksView.setEmptyView(noLinksView);

			updateHeader();
		} catch (Exception e) {
			Log.e(TAG, "Exception while initializing chat", e);
		}
	}

	private int lastSelectedPosition;

	/* Video calling button */
	@SuppressLint("NewApi")
	private void updateVideoAvailability(boolean force) {
		// Unforced calls stop if already decided, if not fully connected, or if the support level
		// is unknown. Forced calls skip only those guards.
		if (!force && (videoAvailabilityDetermined || !app.isFullyConnected
				|| app.getVideoSupportLevel() == null))
			return;

		videoAvailabilityDetermined = true;

		// Only show the video-calling button for user chats on devices whose
		// video support is functional
		if (!app.helpers.isUserJid(jid)
				|| app.getVideoSupportLevel().equals(
						DeviceSupportLevel.NOT_FUNCTIONAL)) {
			videoButton.setVisibility(View.GONE);
		} else {
			videoButton.setVisibility(View.VISIBLE);
			refreshVideoCallButtonVisibility();
		}
	}

	// -------------
	// AutoComplete
	// -------------

	private void appendMentionToMessage(String mention) {
		// Inserts "@mention " at the cursor when the input has focus, else at the end. A partial
		// "@word" before the cursor is replaced, e.g. "hi @jo" with "john" gives "hi @john ".
		// Otherwise a space is added when needed, e.g. "hi" gives "hi @john ".
		int startIdx;
		int endIdx;
		int selectionCursor;
		CharSequence msgText = messageInput.getText();
		if (_inputHasFocus) {
			startIdx = messageInput.getSelectionStart();
		} else {
			startIdx = msgText.length();
		}
		if (_inputHasFocus) {
			endIdx = messageInput.getSelectionEnd();
		} else {
			endIdx = msgText.length();
		}

		CharSequence newText;
		CharSequence textBeforeCursor = msgText.subSequence(0, startIdx);
		CharSequence textAfterCursor = msgText
				.subSequence(endIdx, msgText.length());
		char lastChar;
		if (textBeforeCursor.length() > 0) {
			Pattern p = Pattern.compile(".*@(\\S*)$");
			Matcher m = p.matcher(textBeforeCursor);
			if (m.matches()) {
				// startIdx now points just after the '@'; for "hi @jo" that is 4.
				startIdx = m.start(1);
				newText = msgText.subSequence(0, startIdx) + mention + " "
						+ textAfterCursor;
			} else {
				if (msgText.length() > 0) {
					lastChar = msgText.charAt(textBeforeCursor.length() - 1);
				} else {
					lastChar = ' ';
				}
				String separator = (lastChar == ' ') ? "" : " ";
				startIdx += separator.length();
				newText = textBeforeCursor + separator + "@" + mention + " "
						+ textAfterCursor;
			}
		} else {
			newText = "@" + mention + " " + textAfterCursor;
		}

		messageInput.setText(newText);
		messageInput.requestFocusFromTouch();
		imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);

		// For "hi @jo" with "john", the new text has length 9 and 9 is not greater than 4 + 4 + 1.
		// The cursor therefore goes to 9, just after the added space.
		if (newText.length() > mention.length() + startIdx + 1) {
			selectionCursor = mention.length() + startIdx + 2;
		} else {
			selectionCursor = mention.length() + startIdx + 1;
		}

		messageInput.setSelection(selectionCursor);
	}

	/* Start section that talks to the chat listener and javascript pipeline */

	@UiThread
	void loadHistory() {
		// Runs until the initial history is shown, and counts each call. When ready it reloads the
		// page if flagged and returns; onPageFinished calls again. Otherwise it runs the
		// listener's scripts, scrolls to the bottom and enables pull-to-refresh. When not ready,
		// it posts a failure event at 20 attempts. Before that it schedules one retry 3 s ahead: a
		// call at uptime 1000 sets the retry to 4000, so a call at 2000 adds none.
		if (!initialHistoryLoaded) {

			++loadHistoryAttempts;

			if (_chatListener == null) {
				_chatListener = app.getChatListener(jid);
			}

			if (_chatListener == null) {
				Log.w(TAG,
						"Tried loading history before chat listener was set up: "
								+ getJid());
			} else {
				if ((_chatListener.isHtmlReady() && _pageFinishedLoading)
						&& getView() != null) {
					// Locking on the listener makes concurrent calls see initialHistoryLoaded set
					// and return without running the scripts twice.
					synchronized (_chatListener) {
						if (initialHistoryLoaded) {
							return;
						}
						if (chatViewContentPendingReinitialization) {
							// Reload the chat view content before running
							// the history scripts
							initializeChatViewContent();
							chatViewContentPendingReinitialization = false;
							--loadHistoryAttempts; // don't count this attempt
							return;
						}
						List<String> scripts = _chatListener.getJavascripts();
						for (String js : scripts) {
							loadScriptInChatView(js);
						}

						// Pending history scripts are cleared once the full script list has run.
						_chatListener.clearHistoryJavascripts();
						loadScriptInChatView("scrollToBottom()");
						initialHistoryLoaded = true;
						loadHistoryAttempts = 0;

						((SignedInActivity) getSherlockActivity())
								.getActionBarSherlock()
								.setProgressBarIndeterminateVisibility(false);

						// Don't enable pull refresh until history has loaded
						chatViewWrapper.setEnabled(true);
						updateHeader();
					}
					return;
				} else {
					if (loadHistoryAttempts >= 20) {
						// Give up after too many attempts
						app.eventBus
								.post(new InitialHistoryLoadFailedEvent(jid));
					} else if (nextLoadHistoryAttempt <= SystemClock
							.uptimeMillis()) {
						// Retry in 3 seconds unless a retry is already scheduled
						nextLoadHistoryAttempt = SystemClock.uptimeMillis()
								+ 3000;
						new Handler().postAtTime(new Runnable() {
							public void run() {
								loadHistory();
							}
						}, nextLoadHistoryAttempt);
					}
				}
			}
		}

	}

	private void showChatLoadToastError() {
		Toast.makeText(app,
				"There was an error loading the chat - please try again",
				Toast.LENGTH_SHORT).show();
	}

	// Runs the pending history scripts of the chat listener in the chat view
	void loadPreviousHistory() {
		// With no listener the chat cannot show history, so the user is told and the fragment is
		// removed. Otherwise waiting history scripts run only once the page and HTML are ready.
		if (getActivity() != null) {
			if (_chatListener == null) {
				showChatLoadToastError();
				try {
					((SignedInActivity) getActivity()).popJidFragment(jid);
				} catch (IllegalStateException ise) {
					Log.e(TAG, "Couldn't pop chat fragment: ", ise);
				}
			} else if (_chatListener.isHtmlReady() && _pageFinishedLoading) {
				List<String> scripts = _chatListener.getHistoryJavascripts();
				for (String script : scripts) {
					loadScriptInChatView(script);
					scrollChat();
				}
				_chatListener.clearHistoryJavascripts();
			}
		}
	}

	private void scrollChat() {
		// Scrolls only if the view is already at the bottom, so someone reading older messages is
		// not moved.
		loadScriptInChatView("if (scrollAtBottom()) { scrollToBottom(); }");
	}

	private void sendMessage() {
		// Needs non-blank text or an attachment. CRLF and CR become LF. Text starting with '/' is
		// offered to the listener as a command and is not sent if handled. With a file, the upload
		// starts and the text waits in pendingMessage; otherwise the text is sent now. The input
		// is cleared in both cases.
		String text = messageInput.getText().toString();
		if (!StringUtils.isBlank(text) || this.pendingFileUri != null) {
			if (StringUtils.isNotBlank(text)) {
				text = text.replaceAll("(\r\n|\r)", "\n");
				if (text.charAt(0) == '/') {
					if (_chatListener.runSlashCommand(text)) {
						messageInput.setText("");
						return; //command executed
					}
				}
			}
			if (pendingFileUri != null) {
				synchronized (fileUploader) {
					if (!this.fileUploadInProgress) {
						this.fileUploadInProgress = true;
						this.pendingMessage = text;
						fileUploader.uploadFile(
								pendingFileUri, this.jid);
					}
				}
			} else {
				doSendMessage(text);
			}

			messageInput.setText("");
		}
	}

	private void doSendFileMessage(String fileId) {
		// A file message carries the uploaded file id and no text.
		_chatListener.sendMessage(null, fileId);
		clearPendingFileUri();
	}

	private void doSendMessage(String text) {
		// Blank text is not sent, but pendingMessage is still cleared.
		if (_chatListener != null) {
			if (StringUtils.isNotBlank(text)) {
				_chatListener.sendMessage(text, null);
			}
			pendingMessage = null;
		}
	}

	/*
	 * End section that talks to the chat listener and javascript pipeline
	 */

	private void updateAutoCompleteMatches() {
		// Searches only in room chats with a loaded room: occupants for private rooms, the app's
		// user list otherwise. The fake "all" and "here" users go in front. The regex needs a word
		// boundary before the search and ignores case. For "jo", "John" matches at 0 and counts as
		// a first-name match, while "Mary Jones" matches at 5.
		Log.i(TAG, "Updating autoComplete matches");
		_autoCompleteMatches.clear();
		if (_mentionSearch != null && (app.helpers.isRoomJid(jid))
				&& _room != null) {
			boolean isPrivate = _room.isPrivate();
			List<User> users;
			if (isPrivate) {
				users = _room.getOccupants();
			} else {
				users = app.getUserList();
			}
			users.add(0, RenriVikApplication.FAKE_HERE_USER);
			users.add(0, RenriVikApplication.FAKE_ALL_USER);
			Log.i(TAG, "Mention search string: " + _mentionSearch);
			Pattern p = Pattern.compile(".*\\b(?i)("
					+ (_mentionSearch != null ? _mentionSearch : "") + ").*");
			for (User u : users) {
				Matcher nameMatcher = p.matcher(u.name);
				Matcher mentionMatcher = p.matcher(u.mentionName);
				if (nameMatcher.matches() || mentionMatcher.matches()) {
					Boolean firstNameMatch = nameMatcher.matches() ? (nameMatcher
							.start(1) == 0) : false;
					Boolean mentionMatch = mentionMatcher.matches() ? (mentionMatcher
							.start(1) == 0) : false;

					HashMap<String, Object> matchInfo = new HashMap<String, Object>();
					matchInfo.put("name", u.name);
					matchInfo.put("firstNameMatch",
							(Boolean) (boolean) firstNameMatch);
					matchInfo
							.put("mentionMatch", (boolean) (Boolean) mentionMatch);
					matchInfo.put("isInRoom", (Boolean) (boolean) u.isInRoom(_room));
					matchInfo.put("user", u);
					_autoCompleteMatches.add(matchInfo);
				}
			}
			Collections.sort(_autoCompleteMatches, new AutoCompleteComparator());
			Log.i(TAG,
					"Updated autocomplete with " + _autoCompleteMatches.size()
							+ " users");
		}
	}

	@UiThread
	void updateHeader() {
		// The title is the host's name. A room shows its topic once history is loaded and the
		// loading indicator before that while connected. A user chat shows an offline icon while
		// disconnected; once connected, it shows the loading indicator until history is loaded.
		// After that the subtitle is the status text, else away for away and xa, do-not-disturb
		// for dnd, and none for the rest.
		if (getSherlockActivity() != null) {
			ActionBar bar = getSherlockActivity().getSupportActionBar();
			if (bar != null) {

				if (this.getChatHost() != null) {
					bar.setTitle(this.getChatHost().getName());
				}

				if (_room != null) {
					if (initialHistoryLoaded) {
						bar.setSubtitle(_room.topic);
					} else if (app.isConnected() && !initialHistoryLoaded) {
						indicateLoadingMessages();
					}

					bar.setIcon(_room.getIconResourceId(true));
				} else if (_user != null) {
					if (!app.isConnected()) {
						bar.setIcon(R.drawable.icon_offline);
					} else {
						bar.setIcon(_user.getIconResourceId());
						if (!initialHistoryLoaded) {
							indicateLoadingMessages();
						} else if (StringUtils.isNotBlank(_user.status)) {
							bar.setSubtitle(_user.status);
						} else if (_user.show != null) {
							switch (_user.show) {
							case available:
								bar.setSubtitle(null);
								break;
							case away:
								bar.setSubtitle(R.string.away);
								break;
							case chat:
								bar.setSubtitle(null);
								break;
							case dnd:
								bar.setSubtitle(R.string.do_not_disturb);
								break;
							case xa:
								bar.setSubtitle(R.string.away);
								break;
							default:
								bar.setSubtitle(null);
								break;
							}
						} else {
							bar.setSubtitle(null);
						}
					}
				}
			}
		}
	}

	private void indicateLoadingMessages() {
		// Subtitle and spinner stay until loadHistory, a HistoryReadyEvent, onPause or the next
		// header update replaces them.
		getSherlockActivity().getSupportActionBar().setSubtitle(
				R.string.loading_messages);
		ActionBarSherlock sherlock = ((SignedInActivity) getSherlockActivity())
				.getActionBarSherlock();
		sherlock.setProgressBarIndeterminate(true);
		sherlock.setProgressBarIndeterminateVisibility(true);
	}

	@Background
	void updateAutoComplete() {
		// Runs on a background thread; the lock keeps the UI thread from reading the matches while
		// they are rebuilt.
		synchronized (_autoCompleteMatches) {
			updateAutoCompleteMatches();
		}
		afterUpdateAutoComplete();
	}

	@UiThread
	void afterUpdateAutoComplete() {
		// Copies the sorted users into the adapter's list under the same lock the background
		// search uses.
		synchronized (_autoCompleteMatches) {
			_autoCompleteList.clear();
			for (HashMap<String, Object> info : _autoCompleteMatches) {
				_autoCompleteList.add((User) info.get("user"));
			}

			// The list replaces the chat view only when there are matches and a search is still
			// active; typing may have ended it meanwhile.
			if (!_autoCompleteList.isEmpty() && _mentionSearch != null) {
				mentionList.setVisibility(View.VISIBLE);
				chatView.setVisibility(View.GONE);
				mentionListShowing = true;
			} else {
				mentionList.setVisibility(View.GONE);
				chatView.setVisibility(View.VISIBLE);
				mentionListShowing = false;
			}
			userAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Saved so switchTab and onResume can restore the mention list and the tab bar after
	 * recreation.
	 */
	@InstanceState
	boolean mentionListShowing;
	@InstanceState
	boolean tabbarShowing;

	// Call on main thread only
	@OptionsItem(R.id.more)
	void onMoreClicked() {
		// Toggles the bottom tab bar and records the choice for onResume.
		if (tabbar.getVisibility() == View.VISIBLE) {
			tabbar.setVisibility(View.GONE);
			tabbarShowing = false;
		} else {
			tabbar.setVisibility(View.VISIBLE);
			tabbarShowing = true;
		}
	}

	@Click(R.id.audio_call)
	void onStartAudioClicked() {
		// Audio-only request.
		requestVideo(EnumSet.of(VideoMedium.AUDIO));
	}

	@Click(R.id.video_call)
	void onStartVideoClicked() {
		// Requests both audio and video.
		requestVideo(EnumSet.of(VideoMedium.AUDIO, VideoMedium.VIDEO));
	}

	@Click(R.id.call_in_progress)
	void onCallInProgressClicked() {
		app.eventBus.post(new VideoRequestedEvent(jid, null, null,
				VideoRequestedEvent.RequestType.RESUME_CALL));
	}

	private void requestVideo(final EnumSet<VideoMedium> media) {
		// Does nothing unless fully connected. A call with this jid is resumed. A call with
		// another jid first asks for confirmation and then switches. With no call, a new one
		// starts as caller.
		if (app.isFullyConnected) {
			if (jid.equals(app.getCurrentVideoJid())) {
				app.eventBus.post(new VideoRequestedEvent(jid, null, null,
						VideoRequestedEvent.RequestType.RESUME_CALL));
			} else if (app.getCurrentVideoJid() != null) {
				new AlertDialog.Builder(getSherlockActivity())
						.setMessage(R.string.new_call_will_end_previous_warning)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										app.eventBus
												.post(new VideoRequestedEvent(
														jid, VideoRequestedEvent.Role.CALLER, media,
														VideoRequestedEvent.RequestType.SWITCH_CALL));
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setCancelable(true).show();
			} else {
				app.eventBus.post(new VideoRequestedEvent(jid,
						VideoRequestedEvent.Role.CALLER, media, VideoRequestedEvent.RequestType.NEW_CALL));
			}
		}
	}

	/* Bottom bar tabs */

	private void switchTab(Tab tab) {
		// Exactly one content area is visible. In the chat tab the mention list takes the
		// WebView's place while showing, and the info tab shows the room or user view, whichever
		// host is set.
		this.currentTab = tab;

		chatView.setVisibility(tab.equals(Tab.CHAT) && !mentionListShowing ? View.VISIBLE
				: View.GONE);
		mentionList.setVisibility(tab.equals(Tab.CHAT) && mentionListShowing ? View.VISIBLE
				: View.GONE);
		roomInfoView.setVisibility(tab.equals(Tab.INFO) && _room != null ? View.VISIBLE
				: View.GONE);
		userInfoView.setVisibility(tab.equals(Tab.INFO) && _user != null ? View.VISIBLE
				: View.GONE);
		filesFrame.setVisibility(tab.equals(Tab.FILES) ? View.VISIBLE
				: View.GONE);
		linksFrame.setVisibility(tab.equals(Tab.LINKS) ? View.VISIBLE
				: View.GONE);
		videoFrame.setVisibility(tab.equals(Tab.VIDEO) ? View.VISIBLE
				: View.GONE);

		// Selected state highlights the button of the active tab.
		chatButton.setSelected(tab.equals(Tab.CHAT));
		infoButton.setSelected(tab.equals(Tab.INFO));
		filesButton.setSelected(tab.equals(Tab.FILES));
		linksButton.setSelected(tab.equals(Tab.LINKS));
		videoButton.setSelected(tab.equals(Tab.VIDEO));
	}

	// Number of tries to load the initial history; gives up after 20
	private int loadHistoryAttempts = 0;

	private class TabButtonClickListener implements View.OnClickListener {
		private final Tab tab;

		public TabButtonClickListener(Tab tab) {
			this.tab = tab;
		}

		@Override
		public void onClick(View v) {
			// Clicking the tab already shown does nothing.
			if (!this.tab.equals(currentTab)) {
				switchTab(tab);
			}
		}
	}

	enum Tab {
		CHAT, INFO, FILES, LINKS, VIDEO
	}

	@Override
	public void onRefresh() {
		// Asks for older history and disables pulling until a loaded or error event re-enables it.
		if (_chatListener != null) {
			_chatListener.requestPreviousHistory();
			chatViewWrapper.setEnabled(false);
		}
	}

}
