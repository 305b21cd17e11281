/*
 * Shows a form for a new chat room's name, topic and privacy, checks it as the user types and, on
 * submit, creates the room through the HTTP API and opens its chat. setupInputFields subscribes to
 * the two text streams to set field errors and enable the create button. createRoom checks the
 * repository for a room with the same name, sends the create request and turns the result into a
 * stored Room. onNext and onError are shared by that chain and by joinWaitingRoom, which re-reads
 * the room held in waitingId when room or connection events arrive. The progress dialog made in
 * onAttach spans from submit until join or an error.
 */
package com.renrivik.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.RoomCreatedEvent;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.http.model.ApiErrorResponse;
import com.renrivik.http.model.ResponseExpansion;
import com.renrivik.http.model.RoomCreateRequest;
import com.renrivik.http.model.RoomCreateResponse;
import com.renrivik.model.Room;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.util.ChatTextUtils;

import javax.inject.Inject;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class CreateRoomFragment extends BaseDialogFragment {
  private static final String TAG = CreateRoomFragment.class.getSimpleName();
  private ProgressDialog progress;
  private Unbinder unbinder;

  @Inject HttpApi api;
  @Inject RoomRepository rooms;

  private EditText roomName;
  private EditText roomTopic;
  private RadioGroup privacyGroup;
  private View createButton;

  private int waitingId;

  protected boolean topicErrorEnabled;
  protected boolean nameErrorEnabled;

  private boolean hasProvidedInput;

  /**
   * Receives rooms from createRoom and joinWaitingRoom. A null room is ignored, so the wait goes
   * on. A real one clears waitingId, which stops later room events from joining a second time.
   */
  private Action1<Room> onNext = new Action1<Room>() {
    @Override public void call(Room room) {
      if (room != null) {
        CreateRoomFragment.this.waitingId = 0;
        join(room.jid);
      }
    }
  };

  /**
   * Posts a failure event. Unless logoutIfTokenInvalid returns true, it then toasts the server's
   * message when the error body converts to an ApiErrorResponse with a message, and otherwise the
   * generic create_room_error text.
   */
  private Action1<Throwable> onError = new Action1<Throwable>() {
    @Override public void call(Throwable throwable) {
      new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.ROOM_CREATE_FAILED).post();

      if (!api.logoutIfTokenInvalid(throwable, false)) {
        String message = getString(R.string.create_room_error);

        if (throwable instanceof RetrofitError) {
          ApiErrorResponse error = null;
          try {
            error = (ApiErrorResponse) ((RetrofitError) throwable).getBodyAs(ApiErrorResponse.class);
          } catch (RuntimeException conversionFailure) {
            // A body that is not JSON cannot be converted; the generic text stays.
          }
          if (error != null && error.error.message != null) {
            message = error.error.message;
          }
        }

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        Sawyer.e(TAG, throwable, "error creating room");
      }

      // Runs on both branches, so the non-cancellable progress dialog is hidden after every
      // failure that reaches here.
      progress.hide();
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Fills api and rooms, which createRoom and the shared callbacks use, so this must happen
    // before the view can be interacted with.
    RenriVikApplication.getComponent(getContext()).inject(this);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.create_room_fragment, container, false);
    // Attaches the create button's click handler to createRoom; the returned Unbinder is released
    // in onDestroyView.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Built from the attaching activity. It cannot be cancelled by back or outside taps, so the
    // user waits until join dismisses it or an error or a duplicate name hides it.
    progress = new ProgressDialog(activity);
    progress.setIndeterminate(true);
    progress.setCancelable(false);
    progress.setCanceledOnTouchOutside(false);
    progress.setMessage(getString(R.string.creating_room));
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Lets a tap on either privacy description text select the matching radio button.
    View.OnClickListener privacyClickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (v.getId() == R.id.privacy_public_desc) {
          privacyGroup.check(R.id.privacy_public);

        } else if (v.getId() == R.id.privacy_private_desc) {
          privacyGroup.check(R.id.privacy_private);
        }

      }
    };

    view.findViewById(R.id.privacy_public_desc).setOnClickListener(privacyClickListener);
    view.findViewById(R.id.privacy_private_desc).setOnClickListener(privacyClickListener);


    // These lookups must come before setupInputFields, whose subscribers read these fields.
    roomName = (EditText) view.findViewById(R.id.name);
    roomTopic = (EditText)  view.findViewById(R.id.topic);
    privacyGroup = (RadioGroup) view.findViewById(R.id.privacy_group);
    createButton = view.findViewById(R.id.create);

    setupInputFields(view);
  }

  public void setupInputFields(View view) {
    final Observable<String> nameText = ChatTextUtils.newTextObservable(roomName);
    final Observable<String> topicText = ChatTextUtils.newTextObservable(roomTopic);

    final TextInputLayout nameLayout = (TextInputLayout) view.findViewById(R.id.name_layout);
    final TextInputLayout  topicLayout = (TextInputLayout) view.findViewById(R.id.topic_layout);

    // The first value never flags an empty name, because hasProvidedInput is set only after it;
    // later empty values show name_required. While an error is already shown its text is kept, so
    // replacing a 51-character name with an empty one in one step keeps the too-long message.
    nameText
        .subscribe(new Action1<String>() {
          @Override public void call(String name) {
            if (name.isEmpty() && hasProvidedInput) {
              if (!nameErrorEnabled) {
                nameLayout.setError(getString(R.string.name_required));
              }

              nameErrorEnabled = true;
            } else if (name.length() > 50) {
              if (!nameErrorEnabled) {
                nameLayout.setError(getString(R.string.name_too_long));
              }

              nameErrorEnabled = true;
            } else {
              nameLayout.setError(null);
              nameErrorEnabled = false;
            }

            hasProvidedInput = true;
          }
        });

    topicText
        .subscribe(new Action1<String>() {
          @Override public void call(String topic) {
            // A topic of 401 characters shows topic_too_long; 400 or fewer clears the error.
            if (topic.length() > 400) {
              if (!topicErrorEnabled) {
                topicLayout.setError(getString(R.string.topic_too_long));
              }

              topicErrorEnabled = true;
            } else {
              topicLayout.setError(null);
              topicErrorEnabled = false;
            }
          }
        });

    // combineLatest emits only once both fields have emitted, then on every change. For example, a
    // 12-character name with an empty topic enables the button, while an empty name or one of 51
    // characters disables it.
    Observable
        .combineLatest(nameText, topicText, new Func2<String, String, Boolean>() {
          @Override public Boolean call(String name, String topic) {
            return name.length() > 0
                && name.length() <= 50
                && topic.length() <= 400;
          }
        })
        .subscribe(new Action1<Boolean>() {
          @Override public void call(Boolean isValid) {
            createButton.setEnabled(isValid);
          }
        });

    // concat reads topicText only after nameText completes. skip(1) drops the first name value,
    // and take(1) posts the form-modified event for the next value only, then unsubscribes.
    Observable.concat(nameText, topicText)
        .skip(1)
        .take(1)
        .subscribe(new Action1<String>() {
          @Override public void call(String topic) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.ROOM_CREATE_FORM_MODIFIED).post();
          }
        });
  }

  @Override public void onResume() {
    super.onResume();
    // The two onEventMainThread handlers receive events only between this call and onPause.
    Event.eventBus.register(this);
  }

  @Override public void onPause() {
    super.onPause();
    Event.eventBus.unregister(this);
  }

  @OnClick(R.id.create)
  public void createRoom() {
    final String name = roomName.getText().toString();
    final String topic = roomTopic.getText().toString();
    // Any selection other than the private button, including none, means public.
    final com.renrivik.http.model.Room.PrivacyType privacy =
        privacyGroup.getCheckedRadioButtonId() == R.id.privacy_private
        ? com.renrivik.http.model.Room.PrivacyType.PRIVATE
        : com.renrivik.http.model.Room.PrivacyType.PUBLIC;

    // Shown first, so a refusal of the name, which the lookup may give at once, can hide it.
    progress.show();

    // filter and isEmpty turn the name lookup into a single flag, which is true when no non-null
    // room has this name.
    Subscription subscription = rooms.getByName(name)
      .filter(new Func1<Room, Boolean>() {
        @Override public Boolean call(Room room) {
          return room != null;
        }
      })
      .isEmpty()
      .flatMap(new Func1<Boolean, Observable<RoomCreateResponse>>() {
        @Override public Observable<RoomCreateResponse> call(Boolean empty) {
          // For a taken name the chain ends empty here, so neither onNext nor onError runs, and
          // the progress dialog must be hidden in this step.
          if (!empty) {
            Toast.makeText(getActivity(), R.string.room_exists, Toast.LENGTH_SHORT).show();
            progress.hide();
            return Observable.empty();
          } else {
            RoomCreateRequest room = new RoomCreateRequest(name, topic, privacy);
            return api.rooms()
                .create(room, ResponseExpansion.CREATED_ENTITY.value());
          }
        }
      })
      .flatMap(new Func1<RoomCreateResponse, Observable<Room>>() {
        @Override public Observable<Room> call(final RoomCreateResponse response) {
          // Without an entity the room is not yet known locally. waitingId is set so
          // joinWaitingRoom retries on the next rooms update or full connection; the lookup here
          // may give null, which onNext ignores.
          if (response.entity == null) {
            waitingId = response.id;
            // need to wait for the rooms update event to join
            return rooms.getById(response.id);
          } else {
            // Privacy is stored lowercased, so PRIVATE becomes "private". An owner id that is not
            // a number throws here and reaches onError.
            Room room = Room.newBuilder()
                .id(response.entity.id)
                .name(response.entity.name)
                .jid(response.entity.jid)
                .privacy(privacy.name().toLowerCase())
                .ownerId(Integer.parseInt(response.entity.owner.id))
                .topic(response.entity.topic)
                .build();

            // The room is stored first and then read back by id, so onNext receives the
            // repository's copy whatever put reports.
            return rooms.put(room)
                .flatMap(new Func1<Boolean, Observable<Room>>() {
                  @Override public Observable<Room> call(Boolean success) {
                    return rooms.getById(response.id);
                  }
                });
          }
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(onNext, onError);

    subscriptions.add(subscription);
  }

  public void onEventMainThread(RoomsUpdatedEvent event) {
    joinWaitingRoom();
  }

  public void onEventMainThread(FullyConnectedEvent event) {
    joinWaitingRoom();
  }

  private void joinWaitingRoom() {
    // Zero means no room is awaited; onNext sets it back to zero once the awaited room is found.
    if (waitingId != 0) {
      rooms.getById(waitingId)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(onNext);
    }

  }

  /**
   * Posts creation and open-chat analytics and a RoomCreatedEvent, then replaces the progress
   * dialog with the new room's chat.
   */
  private void join(String jid) {
    new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.ROOM_CREATED).post();
    RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(jid, 0).post();
    new RoomCreatedEvent().post();

    progress.dismiss();

    // The host activity must be a BaseSignedInActivity; the cast throws otherwise.
    final BaseSignedInActivity activity = (BaseSignedInActivity) getActivity();
    activity.showChat(jid);

    dismiss();

    // no longer parent activity on tablet so keep it open
    if (!isDualPane()) {
      activity.finish();
    }
  }

  private boolean isDualPane() {
    // Read from resources, so the value follows the current configuration.
    return getResources().getBoolean(R.bool.is_dual_pane);
  }

  @Override protected String getTitle() {
    return getString(R.string.create_room);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Removes the create button's click listener; a second unbind throws IllegalStateException.
    unbinder.unbind();
  }

  public static CreateRoomFragment newInstance() {
    return new CreateRoomFragment();
  }
}
