/*
 * Builds the navigation drawer: a header with the session user's name, title, mention name, email,
 * avatar and background color, and a list of options below it. After injection in onCreate,
 * onCreateView binds the views, fills the header from the current session and wires the list. List
 * taps go through navigateToDestination to settings, about, feedback or logout. The avatar is
 * fetched on an io thread, written to a Uri and shown on the main thread; tapping it opens the
 * cropper, whose result is shown with Glide and saved into the session user. Holding the header
 * cycles its color every 500 ms, and each color is stored in prefs through a weakly held Handler.
 */
package com.renrivik.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.AboutActivity;
import com.renrivik.activities.AvatarUploadActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.model.DrawerOption;
import com.renrivik.model.RenriVikUser;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.ui.DebugContainer;
import com.renrivik.ui.DrawerAdapter;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.CircleTransform;
import com.renrivik.util.CrashlyticsLogErrorAction;
import com.renrivik.util.DrawerBackgroundColorUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.VersionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NavigationDrawerFragment extends BaseFragment {

    private static final String TAG = NavigationDrawerFragment.class.getSimpleName();
    /**
     * Request code sent with the cropper intent and matched again in onActivityResult.
     */
    private static final int REQUEST_ADD_AVATAR = 1001;
    /**
     * Serves as both the wait after a press before the first color change and the gap between
     * later changes.
     */
    private static final int BACKGROUND_CONTAINER_DELAY_MILLIS = 500;
    /**
     * Sentinel read from prefs meaning no color was saved yet, so setupContainerColor derives one
     * from the mention name.
     */
    private static final int PREF_COLOR_VALUE_NOT_SET = -1;

    /**
     * These dependencies are filled by the inject call in onCreate, before onCreateView reads
     * them.
     */
    RenriVikApplication app;

    AuthenticationManager authManager;

    AppStateManager appState;

    BitmapSerializer bmpSerializer;

    UserRepository userRepository;

    RenriVikPrefs prefs;

    AvatarProvider avatarProvider;

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.userEmail)
    TextView userEmail;

    @BindView(R.id.userImage)
    ImageView userImage;

    @BindView(R.id.userMentionName)
    TextView userMentionName;

    @BindView(R.id.containerDrawerImage)
    RelativeLayout containerDrawerImage;

    @BindView(R.id.userTitle)
    TextView userTitle;

    @BindView(R.id.drawerList)
    RecyclerView recyclerView;

    private DrawerAdapter adapter;

    /**
     * Supplied by setUp; options 0 and 1 close it, so setUp must run before those items are
     * tapped.
     */
    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Created in setRecyclerView; it runs the color Runnable and saves each posted color to prefs.
     */
    private Handler handler;

    /**
     * Created in setCurrentUserDetails, so it stays null when no session user was shown.
     */
    private DrawerBackgroundColorUtils drawerUtil;

    /**
     * Index into drawerUtil's colors, from 0 to 7; it starts at 0, so the first step shows index
     * 1.
     */
    private int currentBackgroundColor;

    /**
     * Set by setPhoto once the avatar is written and by loadNewAvatar; passed to the cropper, and
     * null until one of them runs.
     */
    private Uri currentPhotoUri;

    private Unbinder unbinder;

    /**
     * Each run advances the index, paints the header, sends the color as the message's what value
     * so the handler stores it in prefs, then reposts itself; the loop ends only through
     * removeCallbacks. Example: from index 7 the step gives 8, which wraps to 0.
     */
    Runnable UpdateContainerBackground = new Runnable() {
        public void run() {
            currentBackgroundColor ++;
            // cycles through the 8 container colors
            if (currentBackgroundColor == 8) {
                currentBackgroundColor = 0;
            }
            int color = drawerUtil.getColorForHashValue(currentBackgroundColor);
            containerDrawerImage.setBackgroundColor(color);
            handler.sendEmptyMessage(color);
            handler.postDelayed(UpdateContainerBackground, BACKGROUND_CONTAINER_DELAY_MILLIS);
        }
    };

    /**
     * Pairs icons with the string-array titles up to the shorter length, so at most 4 options are
     * built; with 5 titles the fifth is dropped. The list order fixes the positions switched on in
     * navigateToDestination.
     */
    public List<DrawerOption> getData(){
        List<DrawerOption> data = new ArrayList<>();

        int[] icons = {R.drawable.drawer_icon_prefs, R.drawable.drawer_icon_about,
                R.drawable.drawer_icon_feedback, R.drawable.drawer_icon_signout};
        String[] titles = getResources().getStringArray(R.array.navigation_drawer_items);

        for(int i = 0; i < titles.length && i < icons.length; i++){
            DrawerOption navItem = new DrawerOption();
            navItem.iconId = icons[i];
            navItem.title = titles[i];
            data.add(navItem);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here because onCreateView uses app, prefs and avatarProvider right
        // away.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupNavigationDrawer();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Event.eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Event.eventBus.unregister(this);
    }

    void setupNavigationDrawer() {

        // Without a session or user, the header stays as inflated, drawerUtil stays null and no
        // color touch handling is attached.
        if (app.getCurrentSession() != null && app.getCurrentSession().user!=null) {
            setCurrentUserDetails(app.getCurrentSession().user);
        }
        // Runs after the header setup, but the header's touch listener only reaches handler on a
        // touch, by which time this has assigned it.
        setRecyclerView();
    }

    private void setRecyclerView() {
        handler = new NavigationDrawerFragmentHandler(this);
        adapter = new DrawerAdapter(getActivity(), getData());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Positions come from RecyclerTouchListener, which reports a tapped child's adapter
        // position.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                navigateToDestination(view,position);
            }

        }));
    }

    private void setCurrentUserDetails(final RenriVikUser user) {
        setCurrentUserDetails(user, true);
    }

    /**
     * @param shouldUpdatePhoto set to false if you are already loading in a new photo and don't need to
     *                          reload the old one.
     */
    private void setCurrentUserDetails(final RenriVikUser user, boolean shouldUpdatePhoto) {
        // The user must be non-null; the title row is hidden when title is null, and the mention
        // name gets an @ prefix.
        userName.setText(user.name);

        if (user.title != null) {
            userTitle.setText(user.title);
            userTitle.setVisibility(View.VISIBLE);
        } else {
            userTitle.setVisibility(View.GONE);
        }

        userMentionName.setText("@" + user.mentionName);
        userEmail.setText(user.email);

        // Skipped when photoLarge is null, or when the caller already shows a new image and passes
        // false.
        if (user.photoLarge != null && shouldUpdatePhoto) {
            setPhoto(user.photoLarge);
        }

        // Must be set before setupContainerColor and before the color Runnable, which both read
        // from it.
        drawerUtil = new DrawerBackgroundColorUtils(getResources());
        setupContainerColor();
    }

    public void setPhoto(final String photoUrl) {
        // defer delays the avatar fetch until subscription, so the fetch and the write to a Uri
        // both run on the io thread; the Uri and the fetched bitmap then reach the main thread as
        // one Pair.
        Subscription subscription = Observable.defer(new Func0<Observable<Pair<Uri, Bitmap>>>() {
            @Override
            public Observable<Pair<Uri, Bitmap>> call() {
                final Bitmap bitmap = avatarProvider.fetchAndCacheAvatar(photoUrl, false);
                return Observable.just(bitmap)
                        .flatMap(new Func1<Bitmap, Observable<Uri>>() {
                            @Override
                            public Observable<Uri> call(Bitmap bitmap) {
                                return bmpSerializer.writeImage(bitmap);
                            }
                        }).map(new Func1<Uri, Pair<Uri, Bitmap>>() {
                            @Override
                            public Pair<Uri, Bitmap> call(Uri uri) {
                                return new Pair<>(uri, bitmap);
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Uri, Bitmap>>() {
                    @Override
                    public void call(Pair<Uri, Bitmap> bitmapUri) {
                        // The Uri is stored even when the activity is gone; only the view update
                        // is skipped.
                        currentPhotoUri = bitmapUri.first;
                        // We need to be sure that this gets called only if the activity it
                        // was called from still exists. Otherwise it will throw an exception.
                        if(getActivity() != null) {
                            userImage.setImageBitmap(bitmapUri.second);
                        }
                    }
                }, new LogErrorAction(TAG, "Failed to set photo"));
        // The subscription is added to the fragment's subscriptions list.
        subscriptions.add(subscription);
    }

    private void setupContainerColor() {
        int colorValue;
        // The saved color is used as is; otherwise a hash of the session user's mention name, not
        // of the user passed in, picks one of drawerUtil's colors.
        if (prefs.containerBackgroundColor().get() == PREF_COLOR_VALUE_NOT_SET) {
            colorValue = DrawerBackgroundColorUtils.computeContainerColorHash(app.getCurrentSession().user.mentionName);
            colorValue = drawerUtil.getColorForHashValue(colorValue);
        } else {
            colorValue = prefs.containerBackgroundColor().get();
        }
        containerDrawerImage.setBackgroundColor(colorValue);

        // Returning true consumes every event, so the press stays with this view. A press
        // schedules the color loop after the delay and a release or cancel removes it, so a tap
        // under 500 ms changes nothing and the last color shown stays saved.
        containerDrawerImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isUp = event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL;
                boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;

                if (isUp) {
                    stopBackgroundContainerUpdating();
                } else if (isDown) {
                    startBackgroundContainerUpdating();
                }
                return true;
            }
        });
    }

    private void startBackgroundContainerUpdating() {
        // Posts the first run rather than calling it, so a hold must last the full delay before
        // the color moves.
        handler.postDelayed(UpdateContainerBackground, BACKGROUND_CONTAINER_DELAY_MILLIS);

    }

    private void stopBackgroundContainerUpdating() {
        handler.removeCallbacks(UpdateContainerBackground);
    }

    @OnClick(R.id.userImage)
    public void onAvatarClick() {
        // Opens the cropper on the last known avatar Uri, which may be null if no photo has loaded
        // yet.
        launchAvatarCropper(currentPhotoUri);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void launchAvatarCropper(Uri position) {

        Intent intent = AvatarUploadActivity.createIntent(getContext());

        intent.setData(position);

        // On Lollipop and later the cropper starts through the host activity with a scene
        // transition that shares userImage under the name avatar; older versions start it from the
        // fragment with no transition.
        if (VersionUtils.isBuildVersionLollipopOrLater()) {
            // Just in case, let's empty any transitions that may have been already added.
            setExitTransition(null);
            setEnterTransition(null);


            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(getActivity(), userImage, "avatar").toBundle();
            ActivityCompat.startActivityForResult(getActivity(), intent, REQUEST_ADD_AVATAR, bundle);
        } else {
            startActivityForResult(intent, REQUEST_ADD_AVATAR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful avatar result with a non-null Uri is applied; cancels, other codes and
        // empty data are ignored.
        if (requestCode == REQUEST_ADD_AVATAR && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                Uri locationUri = data.getData();
                if (locationUri != null) {
                    loadNewAvatar(locationUri);
                }
            }
        }
    }

    public void loadNewAvatar(Uri cropUri) {
        // Glide shows the cropped image cut to a circle right away, before the session update
        // finishes.
        Glide.with(getActivity())
                .load(cropUri)
                .fitCenter()
                .placeholder(R.drawable.avatar_placehold)
                .transform(new CircleTransform(getActivity(), "user-avatar"))
                .into(userImage);

        currentPhotoUri = cropUri;

        // This reads the session user without a null check, so it relies on a live session with a
        // user.
        RenriVikUser inMemoryUser = app.getCurrentSession().user;
        // The session user is rebuilt with the new photo. The session then holds it and the next
        // RenriVikSessionCreatedEvent carries it. Success needs no action; failures go to
        // Crashlytics.
        RenriVikUser user = RenriVikUser.newBuilder(inMemoryUser).photoLarge(cropUri.toString()).build();

        // update current memory object
        app.getSessionManager().updateSessionUser(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(),
                        new CrashlyticsLogErrorAction(TAG, "Error updating user object with "
                                + "new avatar"));
    }

    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        // Returns touch-mode focus to the content rather than the drawer layout.
        this.drawerLayout.setFocusableInTouchMode(false);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Both drawer callbacks rebuild the options menu so it matches the open or closed
                // state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(mDrawerToggle);

        // syncState is posted so it runs on a later turn of the main loop, after the drawer
        // layout's current work, and the toggle icon then matches the drawer's real state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

     void navigateToDestination(View view,int position) {
         TextView textView = (TextView) view.findViewById(R.id.listText);

         // Positions follow getData's order: 0 settings, 1 about, 2 feedback, 3 sign out.
         // Dual-pane layouts show settings and about as dialogs; others start activities.
         switch (position) {
             case 0:
                 drawerLayout.closeDrawer(Gravity.LEFT);
                 if (getResources().getBoolean(R.bool.is_dual_pane)) {
                     FragmentManager fm = getFragmentManager();
                     SettingsDialogFragment fragment = new SettingsDialogFragment();
                     fragment.show(fm, SettingsDialogFragment.class.getSimpleName());
                     break;
                 } else {
                     Intent intent = SettingsActivity.createIntent(getContext());
                     startActivity(intent);
                     break;
                 }
             case 1:
                 drawerLayout.closeDrawer(Gravity.LEFT);
                 if (getResources().getBoolean(R.bool.is_dual_pane)) {
                     FragmentManager fm = getFragmentManager();
                     AboutFragment aboutFragment = new AboutFragment();
                     aboutFragment.show(fm, AboutFragment.class.getSimpleName());
                     break;
                 } else {
                     Intent intent = new Intent(getActivity(), AboutActivity.class);
                     startActivity(intent);
                     break;
                 }
             case 2:
                 ((HomeActivity)getActivity()).showFeedbackSheet();
                 break;
             case 3:
                 // Fades the activity's scrim in to 0.4 alpha over 500 ms, then posts a logout
                 // request that carries the current OAuth token.
                 View scrimView = getActivity().findViewById(R.id.scrim);
                 scrimView.setVisibility(View.VISIBLE);
                 ObjectAnimator scrimAnimator = ObjectAnimator.ofFloat(scrimView, "alpha", 0.0f, 0.4f);
                 scrimAnimator.setDuration(500);
                 scrimAnimator.start();

                 new LogoutRequestedEvent(authManager.getOAuthToken()).post();
                 break;
             case 4:
                 DebugContainer.showDebug(getFragmentManager());
                 break;
         }
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * Reports single taps on list rows without taking over the touch stream, so the list still
     * scrolls itself.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returning true makes the detector report true only for the up event of
            // a single tap, so drags and long presses are not taken as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Never intercepts, so the row and the RecyclerView still handle every event
            // themselves.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Static handler that holds the fragment only weakly, so pending messages don't keep it alive.
     */
    private static class NavigationDrawerFragmentHandler extends Handler {
        private final WeakReference<NavigationDrawerFragment> fragment;

        public NavigationDrawerFragmentHandler(NavigationDrawerFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may already be gone; then the color is dropped rather than saved.
            if(fragment.get()!=null) {
                fragment.get().prefs.containerBackgroundColor().set(msg.what);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The event bus calls this only between onResume and onPause; false keeps the image just
     * loaded by loadNewAvatar from being replaced by a fresh fetch.
     */
    public void onEventMainThread(RenriVikSessionCreatedEvent event) {
        setCurrentUserDetails(event.getSession().user, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }
}
