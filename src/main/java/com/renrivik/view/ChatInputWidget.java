/*
 * Provides the chat message composer: an EditText, a send button and attachment views (file
 * preview, camera preview, image picker) inside one RelativeLayout. Text edits, attachment
 * callbacks and connection events all funnel into refreshInterface, which enables sending only
 * while the app is fully connected and there is non-blank text or a pending file. The host must
 * call setContentViewGroup before setChatListener when the host is a Room, and before the view
 * detaches, because those paths use the autocompleters it creates. setChatListener restores the
 * saved draft text and attachment for the chat and then registers on the event bus, after which
 * mention-tap and pending-share events also edit the input.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.ChatListener;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.FileUploader;
import com.renrivik.controls.EmoticonAutoCompleter;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.DismissShareDialogEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.events.PendingShareHandledEvent;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.PendingShare;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.FileInfo;
import com.renrivik.util.FilePreviewUtils;
import com.renrivik.util.IntentUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.view.message.MessageAttachmentCameraPreview;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the editor-action, file-attachment and image-capture callbacks itself, and registers
 * itself with its own child views in setupChildren.
 */
public class ChatInputWidget extends RelativeLayout implements TextView.OnEditorActionListener, FileAttachmentPreview.FileAttachmentListener,
        MessageAttachmentCameraPreview.ImageCaptureListener {

    private static final String TAG = "ChatInputWidget";

    /**
     * Notified by onSendClick just before the input is sent and cleared; a hardware Enter key
     * calls send directly and does not notify it.
     */
    public interface OnSendButtonPressedListener {

        void onSendButtonPressed();
    }

    /**
     * Filled by ButterKnife.bind in initialize after inflation; until then these are null.
     */
    @BindView(R.id.sendButton) Button sendButton;
    @BindView(R.id.messageInput) EditText messageInput;
    @BindView(R.id.fileAttachment) FileAttachmentPreview fileAttacher;

    @BindView(R.id.read_only_layout) LinearLayout readOnlyLayout;
    @BindView(R.id.read_only_textview) TextView readOnlyTextView;
    @BindView(R.id.camera_preview) MessageAttachmentCameraPreview cameraPreview;
    @BindView(R.id.image_picker_view) ImagePickerView imagePickerView;
    @BindView(R.id.input_layout) RelativeLayout inputLayout;

    /**
     * Set by the component's inject call at the start of initialize, before any view is inflated
     * or any listener is attached.
     */
    @Inject RenriVikApplication app;
    @Inject EmoticonRepository emoticonRepo;
    @Inject EmoticonAutocompleteLoader emoticonLoader;
    @Inject UserRepository userRepo;
    @Inject FileUploader fileUploader;
    @Inject AppStateManager appState;
    @Inject UnreadTracker unreadTracker;
    @Inject AvatarProvider avatarProvider;
    @Inject PresenceTracker presenceTracker;
    @Inject PerfAnalyticsMonitor perfMonitor;
    @Inject RoomRepository roomRepo;

    /**
     * Both exist only after setContentViewGroup; setRoomOnMentionAutoCompleter,
     * setOnMentionAutoCompleterListener and onDetachedFromWindow dereference them without a null
     * check.
     */
    private EmoticonAutoCompleter emoticonAutocompleter;
    private MentionAutoCompleter mentionAutocompleter;

    private OnSendButtonPressedListener messageListener;
    /**
     * The chat this input belongs to; a Room host is also handed to the mention autocompleter, and
     * its id is reported once the connection is fully ready.
     */
    private ChatHost host;

    /**
     * Holds the draft-saving text subscription so onDetachedFromWindow can end it in one call.
     */
    CompositeSubscription subscriptions;
    /**
     * Supplies the jid used to save drafts, upload files and match pending shares, and receives
     * outgoing text; null until setChatListener runs.
     */
    ChatListener listener;

    public ChatInputWidget(Context context) {
        super(context);
        initialize(context);
    }

    public ChatInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ChatInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public ChatInputWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Order matters: injection first so injected fields exist, then inflation into this view, then
     * binding so the bound fields point at the inflated children before setupChildren uses them.
     */
    private void initialize(Context context) {
        RenriVikApplication.getComponent(context).inject(this);
        LayoutInflater.from(context).inflate(R.layout.chat_input_widget, this, true);
        ButterKnife.bind(this);
        setBackgroundResource(R.drawable.white_top_border);
        setupChildren();
    }

    private void setupChildren() {
        // Re-evaluates the send button on every edit; typing the first non-blank character enables
        // it while connected.
        messageInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                refreshInterface();
            }
        });

        messageInput.setOnEditorActionListener(this);
        fileAttacher.setFileAttachmentListener(this);
        subscriptions = new CompositeSubscription();
        // Each text emitted by the observable is stored as this chat's draft, but only once a
        // listener gives a jid, so edits made before setChatListener are not saved.
        Subscription subscription = ChatTextUtils.newTextObservable(messageInput)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (listener != null) {
                            appState.saveMessageInput(listener.getJid(), s);
                        }
                    }
                });
        cameraPreview.setImageCaptureListener(this);
        subscriptions.add(subscription);
        setAttachmentView();
    }

    /**
     * Creates both autocompleters over the shared content view group and this widget's EditText.
     */
    public void setContentViewGroup(ViewGroup contentViewGroup) {
        emoticonAutocompleter = new EmoticonAutoCompleter(getContext(), emoticonRepo, emoticonLoader, contentViewGroup, messageInput);
        mentionAutocompleter = new MentionAutoCompleter(getContext(), appState, presenceTracker, userRepo, contentViewGroup, messageInput, unreadTracker,
                avatarProvider);
    }

    /**
     * Lets the attachment preview consume the result first, then recomputes the send button since
     * a file may now be pending.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        fileAttacher.handleActivityResult(requestCode, resultCode, data);
        refreshInterface();
    }

    /**
     * The message listener runs first, so it sees the input before send clears it.
     */
    @OnClick(R.id.sendButton)
    void onSendClick() {
        if (messageListener != null) {
            messageListener.onSendButtonPressed();
        }
        send();
    }

    /**
     * Switches to a view-only state: the input area is hidden and disabled, and a notice is shown
     * whose link opens guestAccessUrl.
     */
    public void setReadOnlyMode(String guestAccessUrl) {
        readOnlyLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        messageInput.setEnabled(false);
        final String url = guestAccessUrl;
        SpannableString ss = new SpannableString(getResources().getString(R.string.read_only_text));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IntentUtils.viewUri(getContext(), Uri.parse(url));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The link covers characters 30 through 42 of the read_only_text string, so that string
        // must be at least 43 characters long; EXCLUSIVE_EXCLUSIVE keeps the span from growing
        // when text is inserted at its edges.
        ss.setSpan(clickableSpan, 30, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        readOnlyTextView.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link would
        // not respond.
        readOnlyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        readOnlyTextView.setHighlightColor(getResources().getColor(R.color.link_blue));
    }

    public FileAttachmentPreview getFileAttachmentView() {
        return fileAttacher;
    }

    private void loadAtMention(String userJid) {
        if (userJid != null) {
            final Editable text = messageInput.getText();
            final int startPoint = messageInput.getSelectionStart();
            userRepo.getUserInfo(JIDUtils.bare(userJid)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<User>() {
                        @Override
                        public void call(User user) {
                            String userName = user.mentionName;
                            // A user without a mentionName leaves the input unchanged.
                            if (userName != null) {
                                int cursor = startPoint;
                                text.insert(cursor, "@" + userName + " ");
                                // Places the cursor after "@", the name and the trailing space:
                                // with startPoint 4 and name "sam", "@sam " is inserted and the
                                // cursor lands at 4 + 3 + 2 = 9.
                                cursor = startPoint + userName.length() + 2;
                                messageInput.setText(text);
                                messageInput.setSelection(cursor);
                            }
                        }
                    }, new LogErrorAction(TAG, "Unable to find user for tapped jid: %s", userJid));
        }
    }

    public void setText(CharSequence text) {
        messageInput.setText(text);
    }

    /**
     * Sends when there is any typed character or a pending file; with a file, the text goes along
     * with the upload request, otherwise it is sent as a chat message, and either way the input
     * and attachment are cleared afterwards. listener must already be set, as it is used here
     * without a null check.
     */
    private void send() {
        FileInfo selectedFile = fileAttacher.getPendingFile();
        boolean hasAttachedFile = selectedFile != null;
        boolean hasTypedMessage = messageInput.getText().length() > 0;
        if (hasTypedMessage || hasAttachedFile) {
            // Trimmed before sending, so "  hi  " goes out as "hi".
            String payload = messageInput.getText().toString().trim();
            if (hasAttachedFile) {
                String jid = listener.getJid();
                fileUploader.submitUploadRequest(jid, payload, selectedFile);
                clear();
            } else {
                sendMessage(payload);
                clear();
            }
        }
    }

    /**
     * Only a leading "S/" changes: "S/foo/bar" becomes "s/foo/bar", while text already starting
     * with "s/" passes through as is.
     */
    private void sendMessage(String message) {
        String processedMessage = message;
        // Normalize an upper-case "S/" prefix to "s/"
        if (message.startsWith("s/".toUpperCase(Locale.getDefault()))) {
            processedMessage = "s/" + message.substring("s/".length());
        }
        listener.onSendMessage(processedMessage);
    }

    /**
     * Send is enabled only when all three hold: the app is fully connected, the input has
     * non-blank text or a file is pending, and no attachment copy is running. For example, "  "
     * with no file leaves it disabled, while a pending file with empty text enables it.
     */
    private void refreshInterface() {
        boolean textAddedOrAttached = StringUtils.isNotBlank(messageInput.getText().toString()) || fileAttacher.getPendingFile() != null;
        boolean shouldSendEnabled = app.isFullyConnected && textAddedOrAttached && !fileAttacher.isCopyInProgress();
        sendButton.setEnabled(shouldSendEnabled);
    }

    @Override
    public void onAttachmentCleared() {
        // If the preview still reports a pending file at this point, the local file at its URI
        // path is deleted; the result of delete is not checked.
        FileInfo attachedFileInfo = fileAttacher.getPendingFile();
        if (attachedFileInfo != null) {
            File attachedFile = new File(attachedFileInfo.getUri().getPath());
            attachedFile.delete();
        }
        refreshInterface();
    }

    @Override
    public void onAttachmentAdded() {
        refreshInterface();
    }

    @Override
    public void onCameraRequest() {
        // The widget's context must be a BaseSignedInActivity, or this cast throws
        // ClassCastException; the keyboard is hidden before the camera is shown.
        BaseSignedInActivity activity = (BaseSignedInActivity) getContext();
        activity.hideKeyboard();
        cameraPreview.show();
    }

    @Override
    public void onCameraHide() {
        cameraPreview.setVisibility(GONE);
    }

    @Override
    public void onImagePickerRequest() {
        // Skipped when the picker is already visible, so the slide-in animation does not restart
        // and the keyboard is not hidden again.
        if (imagePickerView.getVisibility() != VISIBLE) {
            BaseSignedInActivity activity = (BaseSignedInActivity) getContext();
            activity.hideKeyboard();
            imagePickerView.animateImagePickerPreviewIn();
        }
    }

    @Override
    public void onImagePickerHide() {
        imagePickerView.animateImagePickerPreviewOut();
    }

    public void clear() {
        // Emptying the EditText also fires the text watcher, and refreshInterface runs again after
        // the attachment is cleared.
        messageInput.setText(null);
        fileAttacher.clear();
        refreshInterface();
    }

    /**
     * Ends the draft subscription, leaves the event bus and destroys both autocompleters, then
     * stores any pending attachment for this chat so setChatListener can restore it later.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
        Event.eventBus.unregister(this);
        emoticonAutocompleter.onDestroy();
        mentionAutocompleter.onDestroy();
        if (listener != null) {
            appState.saveFileAttachmentInput(listener.getJid(), fileAttacher.getPendingFile());
        }
    }

    /**
     * Draft text is looked up by chatHost.jid and the attachment by listener.getJid(). Registering
     * last matters because registerSticky may deliver a stored event at once, and the
     * pending-share handler reads listener without a null check.
     */
    public void setChatListener(ChatListener listener, ChatHost chatHost) {
        this.listener = listener;
        this.host = chatHost;
        setRoomOnMentionAutoCompleter();

        if (appState.getSavedMessageInput(chatHost.jid) != null) {
            messageInput.setText(appState.getSavedMessageInput(chatHost.jid));
            messageInput.setSelection(messageInput.getText().length());
        }
        if (appState.getSavedFileAttachmentInput(listener.getJid()) != null) {
            fileAttacher.setPendingFile(appState.getSavedFileAttachmentInput(listener.getJid()));
            refreshInterface();
        }
        Event.eventBus.registerSticky(this);
    }

    public void setOnMessageSentListener(final OnSendButtonPressedListener listener) {
        messageListener = listener;
    }

    public void onEventMainThread(XMPPConnectionFailedEvent event) {
        refreshInterface();
    }

    public void onEventMainThread(DisconnectedEvent event) {
        refreshInterface();
    }

    /**
     * Besides refreshing the send button, reports to the performance monitor that sending became
     * possible for this chat, once both listener and host are known.
     */
    public void onEventMainThread(FullyConnectedEvent event) {
        refreshInterface();
        if (listener != null && host != null) {
            perfMonitor.chatSendEnabled(listener.getJid(), host.id);
        }
    }

    private void setRoomOnMentionAutoCompleter() {
        if (host instanceof Room) {
            mentionAutocompleter.setRoom((Room) host);
        }
    }

    public void onEventMainThread(MessageSenderTappedEvent event) {
        loadAtMention(event.getFromJid());
    }

    /**
     * Fills the input with a share aimed at this chat's jid.
     */
    public void onEventMainThread(PendingShareRequestedEvent event) {
        final PendingShare pendingShare = event.getPendingShare();
        // Shares aimed at other jids are only logged, so each chat input fills itself only with
        // shares meant for its chat.
        if (JIDUtils.equals(pendingShare.getTargetJid(), listener.getJid())) {
            if (pendingShare.isStream()) {
                FileInfo fileInfo = new FileInfo(
                        pendingShare.getStreamUri(),
                        getContext(),
                        FilePreviewUtils.canUriShowPreview(pendingShare.getStreamUri(), getContext()));
                fileAttacher.setFileInfo(fileInfo);
            }
            StringBuilder messageText = new StringBuilder();
            // Literal "null" strings are skipped like empty ones: subject "Hi" with text "there"
            // gives "Hi there", while subject "null" with text "there" gives "there".
            if (StringUtils.isNotEmpty(pendingShare.getSubject()) && !pendingShare.getSubject().equals("null")) {
                messageText.append(pendingShare.getSubject()).append(' ');
            }
            if (StringUtils.isNotEmpty(pendingShare.getText()) && !pendingShare.getText().equals("null")) {
                messageText.append(pendingShare.getText());
            }
            messageInput.setText(messageText.toString());
            // Announces that the share was consumed and asks for the share dialog to close.
            new PendingShareHandledEvent().post();
            new DismissShareDialogEvent().post();
        } else {
            Sawyer.v(TAG, "Received PendingShareRequested event for %s but my jid is %s", event.getPendingShare().getTargetJid(), listener.getJid());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only an Enter key event while a physical keyboard is present sends and consumes the
        // event; returning false otherwise leaves the action to the EditText's default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && hasHardwareKeyboard()) {
            send();
            return true;
        }
        return false;
    }

    private boolean hasHardwareKeyboard() {
        // Any value other than KEYBOARD_NOKEYS counts as a keyboard, including KEYBOARD_UNDEFINED.
        return getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public void setAttachmentView() {
        // Gives the picker the same attachment preview, so images chosen there become the pending
        // file.
        imagePickerView.initImagePreviewPickerAdapter(fileAttacher);
    }

    private Animator getInputAnimator(ImagePickerView imagePickerView) {
        // Slides this widget from an offset equal to the picker's current height back to its
        // resting position; the height is read at call time, so the picker must already be laid
        // out.
        return ObjectAnimator.ofFloat(this, "translationY", imagePickerView.getHeight(), 0);
    }

    public ImagePickerView getImagePickerView() {
        return imagePickerView;
    }

    @Override
    public void imageCaptured(File file) {
        onCameraHide();
        // Captured photos are always attached with previews enabled.
        FileInfo fileInfo = new FileInfo(Uri.fromFile(file), getContext(), true);
        fileAttacher.setFileInfo(fileInfo);
    }

    /**
     * setContentViewGroup must have run first, since mentionAutocompleter is used without a null
     * check.
     */
    public void setOnMentionAutoCompleterListener(MentionAutoCompleter.MentionAutoCompleterListener listener) {
        mentionAutocompleter.setMentionAutoCompleterListener(listener);
    }
}
