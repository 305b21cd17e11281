/*
 * Shows one user's profile inside a scroll view: avatar, title, name, mention, email, presence and
 * a time text. Each constructor injects dependencies, inflates R.layout.user_info into itself and
 * binds the child views. setUser renders a user at once when it already has profile info;
 * otherwise it fetches the profile, saves it through the repository and renders the result. While
 * attached, the view listens on the event bus for presence and profile changes of the shown user
 * and refreshes the time text about once a minute. Detaching unregisters from the bus and cancels
 * the timer tasks by their shared id.
 */
package com.renrivik.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.Event;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.UserProfileUpdatedEvent;
import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.HcBackgroundExecutor;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.ThreadHelper;
import com.renrivik.view.message.MessageTextView;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.Calendar;

import javax.inject.Inject;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserInfoView extends ScrollView {
    private static final String TAG = "UserInfoView";

    Scheduler ioScheduler = Schedulers.io();
    Scheduler mainThread = AndroidSchedulers.mainThread();

    private User user;

    /**
     * Id under which the minute-refresh tasks are submitted; onDetachedFromWindow cancels by it.
     */
    private static final String BACKGROUND_UPDATE_TIME_ID = "updateTime";

    @Inject
    RenriVikApplication app;

    @Inject
    RenriVikXmppService api;

    @Inject
    ThreadHelper threadHelper;

    @Inject
    AvatarProvider avatarProvider;

    @Inject
    PresenceTracker presenceTracker;
    @Inject UserRepository userRepository;

    @BindView(R.id.titleLayout) LinearLayout titleLayout;
    @BindView(R.id.titleTextView) MessageTextView titleTextView;
    @BindView(R.id.timeTextView) TextView timeTextView;
    @BindView(R.id.photoImageView) ImageView photoImageView;
    @BindView(R.id.userNameText) TextView userNameText;
    @BindView(R.id.mentionText) TextView mentionText;
    @BindView(R.id.emailTextView) TextView emailTextView;
    @BindView(R.id.availabilityTextView) TextView availabilityTextView;


    public UserInfoView(Context context) {
        super(context);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        LayoutInflater.from(getContext()).inflate(R.layout.user_info, this, true);
        // Binding has to follow inflation, because the bound views exist only once user_info is
        // inflated into this view.
        ButterKnife.bind(this);
    }

    public void setUser(User user) {
        // The comparison is null-safe, and setting the same user again does nothing.
        if(ObjectUtils.notEqual(user, this.user)) {
            this.user = user;
            if(!user.hasProfileInfo()) {
                fetchAndUpdate();
            } else {
                updateUserInfo();
            }
        }
    }

    void fetchAndUpdate() {
        // Captured so a response arriving after setUser has switched users is dropped; the check
        // below compares references.
        final User requested = user;
        api.getUserProfile(user.jid)
                .flatMap(new Func1<User, Observable<User>>() {
                    @Override public Observable<User> call(final User user) {
                        // The fetched user is saved and then passed on, so updateUserInfo
                        // renders the fetched data.
                        return userRepository.add(user).map(new Func1<Boolean, User>() {
                            @Override public User call(Boolean saved) {
                                return user;
                            }
                        });
                    }
                })
                .subscribeOn(ioScheduler)
                .observeOn(mainThread)
                .subscribe(new Action1<User>() {
                    @Override public void call(User fetched) {
                        if (requested == UserInfoView.this.user) {
                            UserInfoView.this.user = fetched;
                            updateUserInfo();
                        }
                    }
                }, new LogErrorAction(TAG, "Failed to update user profile") {
                            // On failure, the error is logged and the user already held is
                            // rendered, so the view still shows the data it has.
                            @Override public void call(Throwable throwable) {
                                super.call(throwable);
                                updateUserInfo();
                            }
                        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Event.eventBus.register(this);
        // Start refreshing the time text shortly after the next full minute,
        //   then once every minute.
        int msNeeded = 61 - Calendar.getInstance().get(Calendar.SECOND);
        HcBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateTimeUi();
                // After the first refresh, updateTime keeps rescheduling the refresh every 60 s.
                updateTime();
            }
        }, BACKGROUND_UPDATE_TIME_ID, msNeeded * 1000, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Event.eventBus.unregister(this);
        HcBackgroundExecutor.cancelAll(BACKGROUND_UPDATE_TIME_ID, true);
    }

    void updateUserInfo() {
        // The avatar is requested only when a photo URL exists; otherwise the image view keeps its
        // current content.
        if (user.photoUrl != null) {
            avatarProvider.setAvatarOnImageView(user.jid, photoImageView);
        }
        if (StringUtils.isNotEmpty(user.title)) {
            titleLayout.setVisibility(VISIBLE);
            titleTextView.render(user.title, false);
        } else {
            titleLayout.setVisibility(GONE);
        }
        userNameText.setText(user.name);
        // A mention name of "abc" is shown as "@abc".
        mentionText.setText(String.format("@%s", user.mentionName));
        emailTextView.setText(user.email);

        updateAvailability();
        timeTextView.setText(user.getTimeStr());
    }

    private void updateAvailability() {
        UserStatus available = presenceTracker.getUserStatus(user.id);
        availabilityTextView.setCompoundDrawablesWithIntrinsicBounds(
                DrawableUtils.getPresenceIcon(app, available), null, null, null);
        availabilityTextView.setText(available.getAvailabilityText());
    }

    public void onEventMainThread(PresenceChangedEvent event) {
        // Presence events are matched by bare JID, while profile updates are matched by user id.
        if (user != null && user.jid.equals(event.getBareJid())) {
            updateAvailability();
        }
    }

    public void onEventMainThread(UserProfileUpdatedEvent event) {
        if (user != null && user.id == event.getUser().id) {
            user = event.getUser();
            updateUserInfo();
        }
    }

    /**
     * Schedules the next refresh through threadHelper 60 s ahead; that task updates the text and
     * calls updateTime again, forming a chain under BACKGROUND_UPDATE_TIME_ID.
     */
    public void updateTime() {
        threadHelper.submitWorkWithIdAndDelay(new Runnable() {
            @Override
            public void run() {
                updateTimeUi();
                updateTime();
            }
        }, BACKGROUND_UPDATE_TIME_ID, 60 * 1000);
    }

    public void updateTimeUi() {
        threadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read once into a local, so the null check and the use see the same
                // user.
                User currentUser = user;
                if (currentUser != null) {
                    timeTextView.setText(currentUser.getTimeStr());
                }
            }
        });
    }
}
