/*
 * Extends ChatFragment to fill in its fields and to run some of its methods on a set thread. In
 * onCreate it reads the jid argument, the input method service, the application and file uploader
 * instances, and any saved state. Once the view exists, onViewChanged looks up the views by id
 * into the parent's fields and attaches click handlers. Several overrides post the parent's method
 * to the main thread, and updateAutoComplete runs on a background executor, so callers of these
 * return before the work is done.
 */
package com.renrivik.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.controls.SharedChatItemList;
import com.renrivik.controls.UserInfoView;
import com.renrivik.util.FileUploader_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment_ extends ChatFragment
    implements HasViews, OnViewChangedListener {
  public static final String JID_ARG = "jid";

  /**
   * The root view from onCreateView; it is null until then, and while it is null findViewById
   * returns null.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so work posted here runs on the UI thread no matter which thread
   * posts it.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is in place only during init_ and the parent's onCreate, so
    // listeners registered then attach to it; the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so jid, the services and any restored state are already set when
    // the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    return contentView_ == null ? null : contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the parent is used; chat_layout is inflated only when the parent returns
    // null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.chat_layout, container, false);
    }
    return contentView_;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    imm = ((InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE ));
    app = RenriVikApplication_.getInstance();
    fileUploader = FileUploader_.getInstance_(getActivity());
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The view fields are filled only after the parent's onViewCreated returns, so they are still
    // unset while it runs.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Every lookup goes through this fragment's findViewById, so an id that is not in the layout
    // leaves its field null.
    startVideoButton = (Button) hasViews.findViewById(R.id.startVideoButton);
    videoButton = (ImageButton) hasViews.findViewById(R.id.videoButton);
    roomInfoView = (RoomInfoView) hasViews.findViewById(R.id.roomInfoView);
    linksButton = (ImageButton) hasViews.findViewById(R.id.linksButton);
    uploadProgressLayout = (ViewGroup) hasViews.findViewById(R.id.uploadProgressLayout);
    attachmentSection = (View) hasViews.findViewById(R.id.attachmentSection);
    offlineText = (TextView) hasViews.findViewById(R.id.offlineText);
    callInProgressButton = (Button) hasViews.findViewById(R.id.callInProgressButton);
    noFilesView = (TextView) hasViews.findViewById(R.id.noFilesView);
    infoButton = (ImageButton) hasViews.findViewById(R.id.infoButton);
    videoFrame = (RelativeLayout) hasViews.findViewById(R.id.videoFrame);
    filesButton = (ImageButton) hasViews.findViewById(R.id.filesButton);
    cancelAttachmentButton = (ImageButton) hasViews.findViewById(R.id.cancelAttachmentButton);
    fileNameTextView = (TextView) hasViews.findViewById(R.id.fileNameTextView);
    uploadProgressBar = (ProgressBar) hasViews.findViewById(R.id.uploadProgressBar);
    tabbar = (View) hasViews.findViewById(R.id.tabbar);
    filesView = (SharedChatItemList) hasViews.findViewById(R.id.filesView);
    startAudioButton = (Button) hasViews.findViewById(R.id.startAudioButton);
    chatButton = (ImageButton) hasViews.findViewById(R.id.chatButton);
    userInfoView = (UserInfoView) hasViews.findViewById(R.id.userInfoView);
    linksView = (SharedChatItemList) hasViews.findViewById(R.id.linksView);
    filesFrame = (FrameLayout) hasViews.findViewById(R.id.filesFrame);
    uploadFileButton = (ImageButton) hasViews.findViewById(R.id.upload_file_button);
    cancelUploadButton = (ImageButton) hasViews.findViewById(R.id.cancelUploadButton);
    noLinksView = (TextView) hasViews.findViewById(R.id.noLinksView);
    linksFrame = (FrameLayout) hasViews.findViewById(R.id.linksFrame);
    {
      // A click handler is set only when the view exists, and it forwards to the parent's method
      // for that action.
      View view = hasViews.findViewById(R.id.cancelUploadButton);
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            ChatFragment_.this.onCancelUploadClick();
          }
        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.upload_file_button);
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            ChatFragment_.this.onUploadFileButtonClick();
          }
        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.startAudioButton);
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            ChatFragment_.this.onStartAudioClicked();
          }
        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.startVideoButton);
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            ChatFragment_.this.onStartVideoClicked();
          }
        });
      }
    }
    {
      // The send button gets a click handler but is not stored in a field.
      View view = hasViews.findViewById(R.id.send_message_button);
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            ChatFragment_.this.onSendButtonClick();
          }
        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.callInProgressButton);
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            ChatFragment_.this.onCallInProgressClicked();
          }
        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.cancelAttachmentButton);
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            // Calls the override below, so clearing the attachment is posted to the main thread.
            ChatFragment_.this.clearPendingFileUri();
          }
        });
      }
    }
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_ != null) {
      if (args_.containsKey(JID_ARG)) {
        // Without a jid key, jid keeps whatever value the parent gave it.
        jid = args_.getString(JID_ARG);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result_ = true;
    // The parent handles the item first, and only items it leaves unhandled are matched here.
    boolean superResult_ = super.onOptionsItemSelected(item);
    if (superResult_) {
      return true;
    }
    int itemId_ = item.getItemId();
    switch (itemId_) {
      // The more item calls onMoreClicked and counts as handled; any other id returns false.
      case R.id.more:
        onMoreClicked();
        break;
      default:
        result_ = false;
        break;
    }
    return result_;
  }

  public static class FragmentBuilder_ {

    private Bundle args_;

    private FragmentBuilder_() {
      args_ = new Bundle();
    }

    /**
     * For example, builder().jid(x).build() returns a fragment whose arguments hold x under "jid",
     * which onCreate reads back into jid.
     */
    public ChatFragment build() {
      ChatFragment_ fragment_ = new ChatFragment_();
      fragment_.setArguments(args_);
      return fragment_;
    }

    public FragmentBuilder_ jid(String jid) {
      args_.putString(JID_ARG, jid);
      return this;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // These keys must match the ones read in restoreSavedInstanceState_.
    bundle.putParcelable("pendingFileUri", pendingFileUri);
    bundle.putString("pendingMessage", pendingMessage);
    bundle.putBoolean("initialHistoryLoaded", initialHistoryLoaded);
    bundle.putBoolean("mentionListShowing", mentionListShowing);
    bundle.putBoolean("tabbarShowing", tabbarShowing);
    bundle.putSerializable("currentTab", currentTab);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      pendingFileUri = savedInstanceState.getParcelable("pendingFileUri");
      pendingMessage = savedInstanceState.getString("pendingMessage");
      // getBoolean gives false for a missing key, so absent flags restore as false.
      initialHistoryLoaded = savedInstanceState.getBoolean("initialHistoryLoaded");
      mentionListShowing = savedInstanceState.getBoolean("mentionListShowing");
      tabbarShowing = savedInstanceState.getBoolean("tabbarShowing");
      // The cast relies on the value being the Tab that onSaveInstanceState stored.
      currentTab = (Tab) savedInstanceState.getSerializable("currentTab");
    }
  }

  @Override
  public void useOfflineBottomBarColor() {
    // Posting delays the parent call even on the main thread, so it runs after this method
    // returns; each posted override below works the same way.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.useOfflineBottomBarColor();
      }

    }
    );
  }

  @Override
  public void checkChatListener() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.checkChatListener();
      }

    }
    );
  }

  @Override
  public void afterUpdateAutoComplete() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.afterUpdateAutoComplete();
      }

    }
    );
  }

  @Override
  public void setPendingFileUri(final Uri uri) {
    // The uri is captured now and passed to the parent later, on the main thread.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.setPendingFileUri(uri);
      }

    }
    );
  }

  @Override
  public void setUpChatListenerAndInitializeChatView() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.setUpChatListenerAndInitializeChatView();
      }

    }
    );
  }

  @Override
  public void loadHistory() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.loadHistory();
      }

    }
    );
  }

  @Override
  public void toast(final CharSequence text, final int duration) {
    // The text and duration are captured now and handed to the parent when the post runs.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.toast(text, duration);
      }

    }
    );
  }

  @Override
  public void updateHeader() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.updateHeader();
      }

    }
    );
  }

  @Override
  public void clearPendingFileUri() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.clearPendingFileUri();
      }

    }
    );
  }

  @Override
  public void loadScriptInChatView(final String script) {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.loadScriptInChatView(script);
      }

    }
    );
  }

  @Override
  public void useOnlineBottomBarColor() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        ChatFragment_.super.useOnlineBottomBarColor();
      }

    }
    );
  }

  @Override
  public void updateAutoComplete() {
    // Runs the parent's updateAutoComplete away from the calling thread, and the call returns at
    // once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          ChatFragment_.super.updateAutoComplete();
        } catch (Throwable e) {
          // Any throwable is passed to the default uncaught-exception handler so the executor does
          // not swallow it.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

}
