/*
 * Lists the active rooms and users through ChatListFragment and adds a floating action button
 * that, when the account may create rooms, opens a set of smaller buttons over a scaling overlay.
 * Dependencies are injected in onCreate, the buttons and overlay are found in onViewCreated, and
 * the undo snack bar is anchored once the activity exists and cleaned up with the view. The show
 * and hide animators move the button layout up or down depending on whether the home activity's
 * connection state view is visible. The first finished load of rooms and the first of users
 * together trigger one report of the list size to the performance monitor.
 */
package com.renrivik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.CreateRoomActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.view.FABLayout;
import com.renrivik.view.SnackBarAnimationProvider;
import com.renrivik.view.UndoRemoveChatHostSnackBar;

/**
 * Fragment that shows currently active conversations.
 *
 * @see ChatListFragment
 */
public class OpenChatsFragment extends ChatListFragment implements
        FABLayout.OnFABTappedListener, SnackBarAnimationProvider {

    /**
     * Other methods use fabLayout and fabOverlay without checking this flag, so they depend on it
     * being true, which makes onViewCreated fill those fields.
     */
    private static final boolean ENABLE_MINI_FABS = true;

    FloatingActionButton mainFab;
    FABLayout fabLayout;
    View fabOverlay;

    AccountFeatureManager featureManager;
    PerfAnalyticsMonitor perfMonitor;
    UndoRemoveChatHostSnackBar undoRemoveChatHostSnackBar;

    /**
     * Set once by the first roomsLoaded call and never reset, so later reloads do not report
     * again.
     */
    private boolean initalRoomsLoaded;
    /**
     * The users counterpart of initalRoomsLoaded; checkAnalytics reports only when both flags are
     * true.
     */
    private boolean initalUsersLoaded;

    /**
     * Tracks the overlay's target state. It flips when an overlay animation starts, not when it
     * ends, so a second toggle during an animation sees the new state.
     */
    private boolean fabOverlayVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and fills featureManager, perfMonitor and
        // undoRemoveChatHostSnackBar, which onActivityCreated and the button handlers use later.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.current_chats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ENABLE_MINI_FABS) {
            fabLayout = (FABLayout) view.findViewById(R.id.fab_layout);
            fabOverlay = view.findViewById(R.id.fab_overlay);
            fabOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFabs();
                }
            });
        }

        // Found here so that onActivityCreated, which runs after onViewCreated, can anchor the
        // snack bar to it.
        mainFab = (FloatingActionButton) view.findViewById(R.id.fab_main);

        if (ENABLE_MINI_FABS) {
            fabLayout.setOnFABTappedListener(this);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        undoRemoveChatHostSnackBar.setAnchorView(mainFab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super.onDestroyView, so the snack bar is cleaned up every time the view is
        // torn down, even if the fragment itself survives.
        undoRemoveChatHostSnackBar.cleanup();
    }

    @Override
    public Animator getAnimatorForShow(float yTranslation) {
        // In dual pane the button layout never moves, and the snack bar anchor is left as it is.
        if (isDualPane()) {
            return null;
        }
        // The anchor moves to the root view before the connection state check, so it changes even
        // when no animator is returned.
        undoRemoveChatHostSnackBar.setAnchorView(getView());
        // If the team connection state view is visible do not animate the FABs
        if (getHomeActivity().isConnectionStateViewVisible()) {
            return null;
        }
        // Slides the layout up from its resting place, e.g. yTranslation 48 animates translationY
        // from 0 to -48.
        return ObjectAnimator.ofFloat(fabLayout, View.TRANSLATION_Y, 0F, -yTranslation);
    }

    @Override
    public Animator getAnimatorForHide(float yTranslation) {
        if (isDualPane()) {
            return null;
        }
        // The mirror of getAnimatorForShow: the snack bar is re-anchored to the button layout
        // before the connection state check.
        undoRemoveChatHostSnackBar.setAnchorView(fabLayout);

        // If the team connection state view is not visible do not animate the FABs
        if (!getHomeActivity().isConnectionStateViewVisible()) {
            return null;
        }
        // Moves the layout back from -yTranslation to 0, so it ends at rest whatever offset
        // getAnimatorForShow gave it.
        return ObjectAnimator.ofFloat(fabLayout, View.TRANSLATION_Y, -yTranslation, 0F);
    }

    @Override
    public void onFABTapped(View t, int position) {
        // Position 0 is create room, 1 is search and 2 is the main button; any other position does
        // nothing.
        switch (position) {
            case 0:
                showCreateRoom();
                hideFabs();
                break;
            case 1:
                Intent searchIntent = SearchActivity.createIntent(getContext());
                startActivity(searchIntent);
                hideFabs();
                break;
            case 2:
                new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_FAB_CLICKED).post();
                // With room creation allowed, the main button expands or collapses the smaller
                // buttons together with the overlay; without it, search is the only action, so the
                // main button opens search directly.
                if (featureManager.hasFeature(AccountFeatureManager.AccountFeature.CREATE_ROOMS)) {
                    fabLayout.toggle();
                    toggleFabOverlay();
                } else {
                    Intent i = SearchActivity.createIntent(getContext());
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * Reached only while the smaller buttons are open, so the toggle here takes the overlay from
     * visible to gone.
     */
    private void hideFabs() {
        toggleFabOverlay();
        fabLayout.collapse();
    }

    private void showCreateRoom() {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_CREATE_ROOM_CLICKED).post();
        // show the create room dialog / activity
        if (getResources().getBoolean(R.bool.is_tablet)) {
            final FragmentManager fm = getFragmentManager();
            final CreateRoomFragment fragment = CreateRoomFragment.newInstance();
            fragment.show(fm, CreateRoomFragment.class.getSimpleName());
        } else {
            final Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
            startActivity(intent);
        }
    }

    private void toggleFabOverlay() {
        fabOverlayVisible = !fabOverlayVisible;
        final int newVisibility = fabOverlayVisible ? View.VISIBLE : View.GONE;

        // The pivot sits at 90% of each side, e.g. a 1080x1920 overlay scales around (972, 1728).
        fabOverlay.setPivotX(fabOverlay.getWidth() * 0.9f);
        fabOverlay.setPivotY(fabOverlay.getHeight() * 0.9f);

        final float fromScale;
        final float toScale;

        AnimatorSet set = new AnimatorSet();
        if (fabOverlayVisible) {
            fromScale = 0;
            // From that pivot, scale 2 reaches from -0.9w to 1.1w horizontally, and the same
            // vertically, so the grown overlay covers the whole view.
            toScale = 2;
            // Just set it to visible, so we can animate it, but once it's invisible, we'll
            // want to hide it again at the end.
            fabOverlay.setVisibility(newVisibility);
        } else {
            fromScale = 2;
            toScale = 0;
            // Setting visibility to gone at the end.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A toggle that starts before this animation ends sets the flag back to true,
                    // so the overlay is not hidden under the new opening animation.
                    if (!fabOverlayVisible) {
                        fabOverlay.setVisibility(newVisibility);
                    }
                }
            });
        }

        set.playTogether(
                ObjectAnimator.ofFloat(fabOverlay, View.SCALE_X, fromScale, toScale),
                ObjectAnimator.ofFloat(fabOverlay, View.SCALE_Y, fromScale, toScale)
        );
        set.start();
    }

    @Override
    public void roomsLoaded() {
        super.roomsLoaded();
        // Only the first rooms load counts, so checkAnalytics is called at most once from here.
        if (!initalRoomsLoaded) {
            initalRoomsLoaded = true;
            checkAnalytics();
        }
    }

    /**
     * Called at most twice, once for each first load, and reports only on the second call, so
     * chatListLoaded runs at most once per fragment. A null adapter counts as zero, e.g. 5 rooms
     * and a null user adapter report 5.
     */
    private void checkAnalytics() {
        if (initalRoomsLoaded && initalUsersLoaded) {
            int size = 0;
            if (roomAdapter != null) {
                size += roomAdapter.getCount();
            }
            if (userAdapter != null) {
                size += userAdapter.getCount();
            }
            perfMonitor.chatListLoaded(size);
        }
    }

    @Override
    public void usersLoaded() {
        super.usersLoaded();
        if (!initalUsersLoaded) {
            initalUsersLoaded = true;
            checkAnalytics();
        }
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than
     * HomeActivity.
     */
    public HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    @Override
    public boolean getShowRooms() {
        return true;
    }

    @Override
    public boolean getShowUsers() {
        return true;
    }

    @Override
    public boolean usesFastScrolling() {
        return false;
    }

    @Override
    public boolean showUnreadCounts() {
        return true;
    }

    @Override
    public boolean showsActiveChatsOnly() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        // The list can be dismissed only in single pane, the same layout in which
        // getAnimatorForShow and getAnimatorForHide return animators.
        return !isDualPane();
    }

    private boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }
}
