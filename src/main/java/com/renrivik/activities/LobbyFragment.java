/*
 * Shows the lobby's two chat listings, rooms and people, either one at a time chosen by two tab
 * buttons or side by side when the screen is at least 840 dp wide on API 13 or later.
 * setCurrentItem switches the visible list and records currentSelection, while switchToWideFormat
 * and switchToStandardFormat flip usingWideFormat, and the standard path reapplies the remembered
 * tab. The chosen tab is stored in preferences, and onActivityCreated restores it from there.
 * Between onStart and onStop the fragment listens on the application's event bus for connection
 * changes, and its search menu posts queries and cancellations onto that same bus.
 */
package com.renrivik.activities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.controls.ChatListingView;
import com.renrivik.events.ChatOpenedEvent;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.SearchCanceledEvent;
import com.renrivik.events.SearchSubmittedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.util.Helpers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.lobby_layout)
public class LobbyFragment extends SherlockFragment implements IActionBarTitleContext {

	private static final String TAG = "LobbyFragment";

	@App
	RenriVikApplication app;
	
	@Pref
	RenriVikPrefs_ prefs;
	
	@ViewById
	ChatListingView roomsList;	

	@ViewById
	ChatListingView usersList;
	
	@ViewById
	View listSeparator;
	
	@ViewById
	Button roomsButton;
	
	@ViewById
	Button peopleButton;

	@InstanceState
	String loggedInUser;
	
	Drawable icon;
	
	/**
	 * Tab index requested before the views were injected; afterViews applies it.
	 */
	private int initialSelection = 0;
	/**
	 * Last tab shown in standard format, with 0 for rooms and 1 for people. It is kept while wide,
	 * so the standard layout can restore it.
	 */
	private int currentSelection = 0;
	
	private boolean usingWideFormat;

	public LobbyFragment() {
		// Without this, onCreateOptionsMenu would never be called and the search item would not
		// appear.
		setHasOptionsMenu(true);
	}

	/**
	 * Index 0 shows rooms and any other index shows people. Only index 1 also requests presences
	 * and marks the people button. For example, index 2 shows the people list with neither button
	 * selected.
	 */
	public void setCurrentItem(int index) {

		// Both lists stay visible in wide format, so the request is dropped and currentSelection
		// keeps the tab chosen before going wide.
		if (usingWideFormat) {
			return;
		}

		// Views not injected yet; remember the selection for afterViews()
		if (roomsList == null || usersList == null) {
			initialSelection = index;
			return;
		}

		roomsList.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		usersList.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
		
		if (index == 1) {
			// Presences are fetched only once the people list is actually visible.
			app.requestRemainingUserPresences();
		}
		
		currentSelection = index;
		
		if (roomsButton != null && peopleButton != null) {
			roomsButton.setSelected(index == 0);
			peopleButton.setSelected(index == 1);
		}
	}
	
	@AfterViews
	void afterViews() {
		// Runs before the format check, so a wide screen overrides these visibilities right after.
		setCurrentItem(initialSelection);

		int white = getResources().getColor(android.R.color.white);
		roomsList.setBackgroundColor(white);
		usersList.setBackgroundColor(white);

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// Width in dp is pixels divided by density. For example, 1280 px at density 1.5 gives 853
		// dp and the wide layout, while 1200 px gives 800 dp and the standard one.
		if (Build.VERSION.SDK_INT >= 13 && (metrics.widthPixels / metrics.density) >= 840) {
			switchToWideFormat();
		} else {
			switchToStandardFormat();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// screenWidthDp exists only from API 13, hence the version check and the lint suppression.
		// The layout is switched only when the mode actually changes, so presences are not
		// re-requested on every rotation.
		if (Build.VERSION.SDK_INT >= 13 && newConfig.screenWidthDp >= 840) {
			if (!usingWideFormat) {
				switchToWideFormat();
			}
		} else if (usingWideFormat) {
			switchToStandardFormat();
		}
	}

	private void switchToWideFormat() {		
		usingWideFormat = true;
		// The people list becomes visible here, so its presences are needed immediately.
		app.requestRemainingUserPresences();
		
		roomsList.setVisibility(View.VISIBLE);
		usersList.setVisibility(View.VISIBLE);
		listSeparator.setVisibility(View.VISIBLE);
		
		// With both lists shown, the tabs are meaningless, so they are disabled and deselected.
		roomsButton.setEnabled(false);
		peopleButton.setEnabled(false);
		roomsButton.setSelected(false);
		peopleButton.setSelected(false);
	}

	private void switchToStandardFormat() {
		
		listSeparator.setVisibility(View.GONE);
		usingWideFormat = false;
		roomsButton.setEnabled(true);
		peopleButton.setEnabled(true);

		// This call must come after usingWideFormat is cleared, or setCurrentItem would return
		// early and both lists would stay visible.
		setCurrentItem(currentSelection);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Event handlers below only run while the fragment is started.
		app.eventBus.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		app.eventBus.unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setTitle(R.string.lobby);
		bar.setSubtitle(null);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Kept so the offline grayscale filter can be applied; both icon helpers do nothing while
		// this is null.
		icon = getResources().getDrawable(R.drawable.renrivik);
		
		if (app.isConnected()) {
			useOnlineIcon();
		}
		else {
			useOfflineIcon();
		}
		
		// Falls back to the rooms tab when nothing is stored.
		int selectedTabIndex = prefs.lastSelectedTabIndex().getOr(0);
				
		// Any nonzero stored value opens the people tab.
		if (selectedTabIndex == 0) {
			onRoomsButtonClick();
		}
		else {
			onPeopleButtonClick();
		}
		
		prefs.lastSelectedTabIndex().put(selectedTabIndex);
		
		// Rebuilds the menu so the lobby search item replaces any earlier items.
		ActivityCompat.invalidateOptionsMenu(getSherlockActivity());
	}

	@Click(R.id.lobby_tab_rooms)
	void onRoomsButtonClick() {
		setCurrentItem(0);
		prefs.lastSelectedTabIndex().put(0);
	}

	@Click(R.id.lobby_tab_people)
	void onPeopleButtonClick() {
		setCurrentItem(1);
		prefs.lastSelectedTabIndex().put(1);
	}
	
	private void useOfflineIcon() {
		if (icon != null) {
			// A grayscale copy of the app icon marks the offline state.
			icon.setColorFilter(Helpers.GRAYSCALE_FILTER);
			getSherlockActivity().getSupportActionBar().setIcon(icon);
		}
	}
	
	private void useOnlineIcon() {
		if (icon != null) {
			icon.clearColorFilter();
			// Sets the icon from the resource id rather than reusing the filtered instance.
			getSherlockActivity().getSupportActionBar().setIcon(R.drawable.renrivik);
		}
	}
	
	public void onEvent(FullyConnectedEvent e) {
		// Presences are requested only when the people list is visible, either as the selected tab
		// or in wide format.
		if (currentSelection == 1 || usingWideFormat) {
			app.requestRemainingUserPresences();
		}
	}
	
	public void onEventMainThread(XMPPConnectionEstablishedEvent e) {
		
		useOnlineIcon();
		
		// The fragment may be detached when the event arrives.
		if (getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null) {
			getSherlockActivity().getSupportActionBar().setSubtitle(null);
		}
	}
	
	public void onEventMainThread(XMPPConnectionLostEvent e) {
		useOfflineIcon();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (app.firstInteraction) {
			// On first interaction, the side menu is opened after a 500 ms delay instead of
			// showing the content.
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					// By the time the delayed task runs, the fragment may no longer be attached.
					if (getActivity() != null) {
						((SignedInActivity)getActivity()).showMenu();
						app.registerInteraction();
					}
				}
			}, 500);
		}
		else {
			((SignedInActivity)getActivity()).showContent();
		}
		
		SignedInActivity sia = ((SignedInActivity)getActivity());
		// Registers itself with the activity as the current fragment, under the tag "lobby".
		sia.setCurrentFragment(this);
		sia.setCurrentFragmentTag("lobby");

		app.eventBus.post(ChatOpenedEvent.LOBBY_OPENED);
		
		if (app.isConnected()) {
			useOnlineIcon();
			sia.getSupportActionBar().setSubtitle(null);
		}
		else {
			useOfflineIcon();
		}
		
		app.setCurrentJid("lobby@chat.renrivik.com");

		// A different account signed in since the lists were filled
		if (loggedInUser == null) {
			// On the first resume, the current account is simply recorded.
			loggedInUser = app.getEmail();
		} else if (!loggedInUser.equals(app.getEmail())) {
			roomsList.clear();
			usersList.clear();
			loggedInUser = app.getEmail();
		}

		if (app.isConnected()) {
			getSherlockActivity().getSupportActionBar().setIcon(R.drawable.renrivik);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears existing items so the lobby menu is not stacked onto items already added.
		menu.clear();

		inflater.inflate(R.menu.lobby_menu, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.lobby_search_option);
		// Collapsing the search view tells listeners that filtering has ended; returning true
		// allows both the expand and the collapse to proceed.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {			

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				app.eventBus.post(new SearchCanceledEvent());
				return true;
			}
		});
		
		final SearchView searchView = (SearchView)searchItem.getActionView();
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				app.eventBus.post(new SearchSubmittedEvent(query));
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Each text change is also posted as a submission, so listeners filter as the user
				// types, including on empty text.
				app.eventBus.post(new SearchSubmittedEvent(newText));
				return true;
			}
		});
		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the search field and clears the query without submitting
				// it.
				if (!hasFocus) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}
		});
	}	
	
    @Override
    public void setTitle(String title) {
    	getSherlockActivity().getSupportActionBar().setTitle(title);
    }
    
    @Override
    public void setSubtitle(String subtitle) {
    	getSherlockActivity().getSupportActionBar().setSubtitle(subtitle);
    }
}
