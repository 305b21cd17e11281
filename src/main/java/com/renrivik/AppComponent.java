/*
 * Declares the injection surface of the app, which is one inject overload per concrete class: the
 * application, activities, fragments, dialogs, views, message views, services, presenters and
 * helpers. Each overload takes an existing instance whose dependencies are to be filled. Two
 * further methods hand out objects directly, a ChatListener and the set of PacketGateway
 * instances. The interface holds no state and no behaviour of its own, so what each call supplies
 * is decided entirely by whichever implementation backs it.
 */
package com.renrivik;

import com.renrivik.activities.AvatarUploadActivity;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.InviteConfirmActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.QuickReplyActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.activities.SearchHistoryActivity;
import com.renrivik.activities.SearchHistoryFragment;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.activities.ShareMediaActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.activities.UriHandlerActivity;
import com.renrivik.codeview.CodeFragment;
import com.renrivik.codeview.CodePresenter;
import com.renrivik.controls.FilesList;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.controls.UserInfoView;
import com.renrivik.fragment.BaseChatFragment;
import com.renrivik.fragment.ChatFragment;
import com.renrivik.fragment.ChatListFragment;
import com.renrivik.fragment.CreateRoomFragment;
import com.renrivik.fragment.EditMessageDialogFragment;
import com.renrivik.fragment.FilesFragment;
import com.renrivik.fragment.LinksFragment;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.NavigationDrawerFragment;
import com.renrivik.fragment.OpenChatsFragment;
import com.renrivik.fragment.RoomInfoFragment;
import com.renrivik.fragment.RoomTopicChangeDialogFragment;
import com.renrivik.fragment.SettingsFragment;
import com.renrivik.fragment.ShareTargetSelectionDialog;
import com.renrivik.fragment.UserInfoDialog;
import com.renrivik.gcm.GCMInstanceIDWrapper;
import com.renrivik.gcm.PushNotificationsService;
import com.renrivik.gcm.RegistrationIntentService;
import com.renrivik.login.EmailSAMLActivity;
import com.renrivik.login.EmailSAMLPresenter;
import com.renrivik.login.LaunchActivity;
import com.renrivik.login.LoginActivity;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.login.SigningInActivity;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.FileViewerSpan;
import com.renrivik.services.DismissService;
import com.renrivik.services.NotificationHandlerService;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.ReplyIntentService;
import com.renrivik.services.UploadRetryHandler;
import com.renrivik.services.android.ConnectionService;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.view.ChatInputWidget;
import com.renrivik.view.FileAttachmentPreview;
import com.renrivik.view.ImagePickerView;
import com.renrivik.view.LoginChooserView;
import com.renrivik.view.LoginView;
import com.renrivik.view.login.AIDWebViewWrapper;
import com.renrivik.view.login.ServerDomainView;
import com.renrivik.view.message.AbstractMessageRelativeLayout;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.CoreMessageView;
import com.renrivik.view.message.HeaderMessageView;
import com.renrivik.view.message.IntegrationMessageView;
import com.renrivik.view.message.LinkMessageView;
import com.renrivik.view.message.MessageAttachmentPreview;
import com.renrivik.view.message.MessageAttachmentView;
import com.renrivik.view.message.MessageTextView;
import com.renrivik.view.message.MessageVideoView;
import com.renrivik.view.message.RegularMessageView;
import com.renrivik.view.message.TwitterMessageView;
import com.renrivik.xmpp.gateways.PacketGateway;

import java.util.Set;

public interface AppComponent {
    /**
     * Every inject method returns nothing, so its only effect is on the argument passed in or on
     * state the implementation keeps. A caller typically passes itself and afterwards uses the
     * members that were filled.
     */
    void inject(RenriVikApplication app);

    /**
     * Overloads differ only by parameter type. Supporting a new class therefore means adding one
     * method here with that exact type. A second inject taking a type already listed would be a
     * duplicate signature and would not compile. The order of declarations carries no meaning.
     */
    void inject(CodeFragment codeFragment);

    void inject(RoomInfoView roomInfoView);

    void inject(UserInfoView userInfoView);

    void inject(SignedOutActivity signedOutActivity);

    void inject(ChatActivity chatActivity);

    void inject(ShareMediaActivity shareMediaActivity);

    void inject(TwitterMessageView twitterMessageView);

    void inject(ReplyIntentService replyIntentService);

    void inject(AvatarUploadActivity avatarUploadActivity);

    void inject(LoginView loginView);

    void inject(LoginChooserView loginChooserView);

    void inject(NotificationHandlerService notificationHandlerService);

    void inject(ChatInputWidget chatInputWidget);

    void inject(NavigationDrawerFragment navigationDrawerFragment);

    void inject(HomeActivity homeActivity);

    void inject(ImagePickerView imagePickerView);

    void inject(PushNotificationsService pushNotificationsService);

    void inject(MessageVideoView messageVideoView);

    void inject(CoreMessageView coreMessageView);

    void inject(MessageAttachmentView messageAttachmentView);

    void inject(MessageAttachmentPreview messageAttachmentPreview);

    void inject(RegularMessageView regularMessageView);

    void inject(CodeSnippetMessageView codeSnippetMessageView);

    void inject(MessageTextView messageTextView);

    void inject(HeaderMessageView headerMessageView);

    void inject(IntegrationMessageView integrationMessageView);

    void inject(NotificationRoutingService notificationRoutingService);

    void inject(CodePresenter codePresenter);

    void inject(ChatFragment chatFragment);

    void inject(ChatListFragment chatListFragment);

    void inject(MessageListFragment messageListFragment);

    /**
     * Java picks an overload from the argument's static type at the call site, not its runtime
     * class. A call made through a BaseChatFragment-typed reference lands here, even when the
     * object is also one of the more specific types listed in this interface, such as
     * ChatFragment.
     */
    void inject(BaseChatFragment chatFragment);

    void inject(DismissService dismissService);

    void inject(RoomInfoFragment roomInfoFragment);

    void inject(RoomTopicChangeDialogFragment roomTopicChangeDialogFragment);

    /**
     * The same static-type rule applies here. A call typed as AbstractMessageRelativeLayout
     * resolves to this overload, while references typed as RegularMessageView, LinkMessageView or
     * the other message views resolve to their own overloads.
     */
    void inject(AbstractMessageRelativeLayout abstractMessageRelativeLayout);

    void inject(RegistrationIntentService registrationIntentService);

    void inject(LaunchActivity launchActivity);

    void inject(FilesFragment filesFragment);

    void inject(LinkMessageView linkMessageView);

    void inject(ServerDomainActivity serverDomainActivity);

    /**
     * Unlike the inject methods, this one and getGateways return an object rather than filling
     * one. Code that has no injection target can still obtain the ChatListener through them.
     */
    ChatListener getChatListener();

    void inject(FilesList filesList);

    void inject(LoginActivity loginActivity);

    void inject(QuickReplyActivity quickReplyActivity);

    void inject(ServerDomainView serverDomainView);

    void inject(UserInfoDialog userInfoDialog);

    void inject(SettingsFragment settingsFragment);

    void inject(EmailSAMLActivity emailSAMLActivity);

    void inject(GCMInstanceIDWrapper gcmInstanceIDWrapper);

    void inject(UploadRetryHandler uploadRetryHandler);

    void inject(SigningInActivity signingInActivity);

    void inject(LoginWebViewActivity loginWebViewActivity);

    void inject(ShareTargetSelectionDialog shareTargetSelectionDialog);

    void inject(SettingsActivity activity);

    void inject(ConnectionService connectionService);

    void inject(OpenChatsFragment openChatsFragment);

    void inject(SearchActivity searchActivity);

    void inject(SearchHistoryActivity historyActivity);

    void inject(SearchHistoryFragment searchHistoryFragment);

    void inject(EditMessageDialogFragment editMessageDialogFragment);

    void inject(AIDWebViewWrapper aidWebViewWrapper);

    void inject(ChatMessageRenderEngine chatMessageRenderEngine);

    void inject(InviteUsersActivity inviteUsersActivity);

    void inject(InviteConfirmActivity inviteConfirmActivity);

    void inject(FileViewerSpan fileViewerSpan);

    /**
     * The parameter name does not match its type, but that has no effect: selection depends only
     * on the BaseSignedInActivity type, as with the other base-type overloads above.
     */
    void inject(BaseSignedInActivity baseRenrivikActivity);

    void inject(CreateRoomFragment createRoomFragment);

    void inject(ChatHostToolbar chatHostToolbar);

    void inject(UriHandlerActivity uriHandlerActivity);

    void inject(FileAttachmentPreview fileAttachmentPreview);

    void inject(LinksFragment linksFragment);

    void inject(EmailSAMLPresenter emailSAMLPresenter);

    /**
     * Returns a Set, so gateways that are equal by equals and hashCode collapse into one entry,
     * and the Set type promises no iteration order. AppModule declares three methods returning
     * PacketGateway, and each hands back, unchanged, the concrete gateway it receives.
     */
    Set<PacketGateway> getGateways();
}
