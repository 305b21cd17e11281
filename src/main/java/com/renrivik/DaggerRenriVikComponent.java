/*
 * Assembles the application's dependency graph and hands it out on request. A caller gets a
 * Builder from builder(), sets an AppModule and optionally a ReleaseModule, and calls build(),
 * whose constructor runs initialize and then initialize2. Both methods store each provider in its
 * field before any later line passes it on. Providers wrapped in DoubleCheck build their object
 * lazily on the first get() and return that same object for the life of the component, while the
 * others call their factory on every request. Each inject overload forwards its target to a
 * prepared MembersInjector, and getChatListener and getGateways read providers directly.
 */
package com.renrivik;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.activities.AvatarUploadActivity;
import com.renrivik.activities.AvatarUploadActivity_MembersInjector;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.BaseSignedInActivity_MembersInjector;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.ChatActivity_MembersInjector;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.HomeActivity_MembersInjector;
import com.renrivik.activities.InviteConfirmActivity;
import com.renrivik.activities.InviteConfirmActivity_MembersInjector;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.InviteUsersActivity_MembersInjector;
import com.renrivik.activities.QuickReplyActivity;
import com.renrivik.activities.QuickReplyActivity_MembersInjector;
import com.renrivik.activities.SearchActivity;
import com.renrivik.activities.SearchActivity_MembersInjector;
import com.renrivik.activities.SearchHistoryActivity;
import com.renrivik.activities.SearchHistoryActivity_MembersInjector;
import com.renrivik.activities.SearchHistoryFragment;
import com.renrivik.activities.SearchHistoryFragment_MembersInjector;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.activities.SettingsActivity_MembersInjector;
import com.renrivik.activities.ShareMediaActivity;
import com.renrivik.activities.ShareMediaActivity_MembersInjector;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.activities.SignedOutActivity_MembersInjector;
import com.renrivik.activities.UriHandlerActivity;
import com.renrivik.activities.UriHandlerActivity_MembersInjector;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.RenriVikAnalyticsContext;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory_Factory;
import com.renrivik.analytics.RenriVikAnalytics_Factory;
import com.renrivik.analytics.MessageConfirmationMonitor;
import com.renrivik.analytics.MessageConfirmationMonitor_Factory;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.PerfAnalyticsMonitor_Factory;
import com.renrivik.api.FileUploader;
import com.renrivik.api.FileUploader_Factory;
import com.renrivik.api.HttpApi;
import com.renrivik.api.HttpApi_Factory;
import com.renrivik.client.FeaturesClient;
import com.renrivik.client.MessageClient;
import com.renrivik.client.MessageClient_Factory;
import com.renrivik.codeview.CodeFragment;
import com.renrivik.codeview.CodePresenter;
import com.renrivik.codeview.CodePresenter_MembersInjector;
import com.renrivik.controls.FilesList;
import com.renrivik.controls.FilesList_MembersInjector;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.controls.RoomInfoView_MembersInjector;
import com.renrivik.controls.UserInfoView;
import com.renrivik.controls.UserInfoView_MembersInjector;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.crypto.SimpleCrypto_Factory;
import com.renrivik.data.BinaryDownloader;
import com.renrivik.data.Cache;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.data.EmoticonAutocompleteLoader_Factory;
import com.renrivik.data.EmoticonDecoder;
import com.renrivik.data.EmoticonDecoder_Factory;
import com.renrivik.data.EmoticonDrawableLoader;
import com.renrivik.data.EmoticonDrawableLoader_Factory;
import com.renrivik.data.EmoticonUrlResolver;
import com.renrivik.data.EmoticonUrlResolver_Factory;
import com.renrivik.data.ImageDiskCache;
import com.renrivik.data.ImageDiskCache_Factory;
import com.renrivik.fragment.BaseChatFragment;
import com.renrivik.fragment.BaseChatFragment_MembersInjector;
import com.renrivik.fragment.ChatFragment;
import com.renrivik.fragment.ChatFragment_MembersInjector;
import com.renrivik.fragment.ChatListFragment;
import com.renrivik.fragment.ChatListFragment_MembersInjector;
import com.renrivik.fragment.CreateRoomFragment;
import com.renrivik.fragment.CreateRoomFragment_MembersInjector;
import com.renrivik.fragment.EditMessageDialogFragment;
import com.renrivik.fragment.EditMessageDialogFragment_MembersInjector;
import com.renrivik.fragment.FilesFragment;
import com.renrivik.fragment.FilesFragment_MembersInjector;
import com.renrivik.fragment.LinksFragment;
import com.renrivik.fragment.LinksFragment_MembersInjector;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.MessageListFragment_MembersInjector;
import com.renrivik.fragment.NavigationDrawerFragment;
import com.renrivik.fragment.NavigationDrawerFragment_MembersInjector;
import com.renrivik.fragment.OpenChatsFragment;
import com.renrivik.fragment.OpenChatsFragment_MembersInjector;
import com.renrivik.fragment.RoomInfoFragment;
import com.renrivik.fragment.RoomInfoFragment_MembersInjector;
import com.renrivik.fragment.RoomTopicChangeDialogFragment;
import com.renrivik.fragment.RoomTopicChangeDialogFragment_MembersInjector;
import com.renrivik.fragment.SettingsFragment;
import com.renrivik.fragment.SettingsFragment_MembersInjector;
import com.renrivik.fragment.ShareTargetSelectionDialog;
import com.renrivik.fragment.ShareTargetSelectionDialog_MembersInjector;
import com.renrivik.fragment.UserInfoDialog;
import com.renrivik.fragment.UserInfoDialog_MembersInjector;
import com.renrivik.gcm.GCMInstanceIDWrapper;
import com.renrivik.gcm.GCMInstanceIDWrapper_Factory;
import com.renrivik.gcm.GCMManager;
import com.renrivik.gcm.GCMManager_Factory;
import com.renrivik.gcm.PushNotificationsService;
import com.renrivik.gcm.PushNotificationsService_MembersInjector;
import com.renrivik.gcm.RegistrationIntentService;
import com.renrivik.gcm.RegistrationIntentService_MembersInjector;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.login.EmailSAMLActivity;
import com.renrivik.login.EmailSAMLPresenter;
import com.renrivik.login.EmailSAMLPresenter_MembersInjector;
import com.renrivik.login.LaunchActivity;
import com.renrivik.login.LaunchActivity_MembersInjector;
import com.renrivik.login.LoginActivity;
import com.renrivik.login.LoginActivity_MembersInjector;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.login.LoginWebViewActivity_MembersInjector;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.login.ServerDomainActivity_MembersInjector;
import com.renrivik.login.SigningInActivity;
import com.renrivik.login.SigningInActivity_MembersInjector;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.MessageDataMapper_Factory;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.model.SessionDataMapper_Factory;
import com.renrivik.net.BitmapDownloader;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.net.FileUrlResolver_Factory;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.ChatMessageRenderEngine_Factory;
import com.renrivik.render.FileViewerSpan;
import com.renrivik.render.FileViewerSpan_MembersInjector;
import com.renrivik.render.RosterMentionMatcher;
import com.renrivik.render.RosterMentionMatcher_Factory;
import com.renrivik.render.RosterMentionMatcher_MembersInjector;
import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.AutoJoinRepository_Factory;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.EmoticonRepository_Factory;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RepositoryManager_Factory;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.RoomRepository_Factory;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.SessionManager_Factory;
import com.renrivik.repositories.SessionRepository;
import com.renrivik.repositories.SessionRepository_Factory;
import com.renrivik.repositories.UserRepository;
import com.renrivik.repositories.UserRepository_Factory;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AccountFeatureManager_Factory;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AppStateManager_Factory;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.DismissService;
import com.renrivik.services.DismissService_MembersInjector;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.services.RenriVikNotificationManager_Factory;
import com.renrivik.services.NotificationHandlerService;
import com.renrivik.services.NotificationHandlerService_MembersInjector;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.NotificationRoutingService_MembersInjector;
import com.renrivik.services.PresenceFilterManager;
import com.renrivik.services.PresenceFilterManager_Factory;
import com.renrivik.services.PresenceRequestor;
import com.renrivik.services.PresenceRequestor_Factory;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.PresenceTracker_Factory;
import com.renrivik.services.ReplyIntentService;
import com.renrivik.services.ReplyIntentService_MembersInjector;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.UnreadTracker_Factory;
import com.renrivik.services.UploadRetryHandler;
import com.renrivik.services.UploadRetryHandler_MembersInjector;
import com.renrivik.services.android.ConnectionService;
import com.renrivik.services.android.ConnectionService_MembersInjector;
import com.renrivik.services.readstate.FetchManager;
import com.renrivik.services.readstate.FetchManager_Factory;
import com.renrivik.services.readstate.MessageHistoryUtility;
import com.renrivik.services.readstate.MessageHistoryUtility_Factory;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.services.readstate.ReadStateManager_Factory;
import com.renrivik.services.readstate.UpdateManager;
import com.renrivik.services.readstate.UpdateManager_Factory;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.AvatarProvider_Factory;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.BitmapSerializer_Factory;
import com.renrivik.util.BitmapUtils;
import com.renrivik.util.BitmapUtils_Factory;
import com.renrivik.util.GlideUtils;
import com.renrivik.util.ThreadHelper_Factory;
import com.renrivik.util.WearableConnectionManager;
import com.renrivik.util.WearableConnectionManager_Factory;
import com.renrivik.util.WearableHttpUtils;
import com.renrivik.util.WearableHttpUtils_Factory;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.view.ChatHostToolbar_MembersInjector;
import com.renrivik.view.ChatInputWidget;
import com.renrivik.view.ChatInputWidget_MembersInjector;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.renrivik.view.ComboAvatarViewCoordinator_Factory;
import com.renrivik.view.FileAttachmentPreview;
import com.renrivik.view.FileAttachmentPreview_MembersInjector;
import com.renrivik.view.ImagePickerView;
import com.renrivik.view.ImagePickerView_MembersInjector;
import com.renrivik.view.LoginChooserView;
import com.renrivik.view.LoginChooserView_MembersInjector;
import com.renrivik.view.LoginView;
import com.renrivik.view.LoginView_MembersInjector;
import com.renrivik.view.UndoRemoveChatHostSnackBar;
import com.renrivik.view.UndoRemoveChatHostSnackBar_Factory;
import com.renrivik.view.login.AIDWebViewWrapper;
import com.renrivik.view.login.AIDWebViewWrapper_MembersInjector;
import com.renrivik.view.login.ServerDomainView;
import com.renrivik.view.login.ServerDomainView_MembersInjector;
import com.renrivik.view.message.AbstractMessageRelativeLayout;
import com.renrivik.view.message.AbstractMessageRelativeLayout_MembersInjector;
import com.renrivik.view.message.CodeSnippetMessageView;
import com.renrivik.view.message.CodeSnippetMessageView_MembersInjector;
import com.renrivik.view.message.CoreMessageView;
import com.renrivik.view.message.CoreMessageView_MembersInjector;
import com.renrivik.view.message.HeaderMessageView;
import com.renrivik.view.message.HeaderMessageView_MembersInjector;
import com.renrivik.view.message.IntegrationMessageView;
import com.renrivik.view.message.IntegrationMessageView_MembersInjector;
import com.renrivik.view.message.LinkMessageView;
import com.renrivik.view.message.LinkMessageView_MembersInjector;
import com.renrivik.view.message.MessageAttachmentPreview;
import com.renrivik.view.message.MessageAttachmentPreview_MembersInjector;
import com.renrivik.view.message.MessageAttachmentView;
import com.renrivik.view.message.MessageAttachmentView_MembersInjector;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.MessageTextView;
import com.renrivik.view.message.MessageTextView_MembersInjector;
import com.renrivik.view.message.MessageVideoView;
import com.renrivik.view.message.MessageVideoView_MembersInjector;
import com.renrivik.view.message.RegularMessageView;
import com.renrivik.view.message.RegularMessageView_MembersInjector;
import com.renrivik.view.message.TwitterMessageView;
import com.renrivik.view.message.TwitterMessageView_MembersInjector;
import com.renrivik.xmpp.RenriVikXmppService;
import com.renrivik.xmpp.RenriVikXmppService_Factory;
import com.renrivik.xmpp.clients.XmppMessageClient;
import com.renrivik.xmpp.clients.XmppMessageClient_Factory;
import com.renrivik.xmpp.gateways.ChatStateGateway;
import com.renrivik.xmpp.gateways.ChatStateGateway_Factory;
import com.renrivik.xmpp.gateways.MessageGateway;
import com.renrivik.xmpp.gateways.MessageGateway_Factory;
import com.renrivik.xmpp.gateways.PacketGateway;
import com.renrivik.xmpp.gateways.PresenceGateway;
import com.renrivik.xmpp.gateways.PresenceGateway_Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import rx.Scheduler;

/**
 * Implements RenriVikComponent. Its whole state is the provider and injector fields below, which
 * are written only during construction and then read by the inject methods and the two getters, so
 * a component returned by build() needs no further setup before use.
 */
public final class DaggerRenriVikComponent implements RenriVikComponent {
  /**
   * Backs the storage layer: SessionRepository, UserRepository, RoomRepository,
   * EmoticonRepository, AutoJoinRepository, the message repository, RenriVikApplication and
   * ConnectionService all receive this one scoped provider, so they all reach the same Hipstor.
   */
  private Provider<Hipstor> provideHipstorProvider;
  private Provider<Context> provideContextProvider;
  private Provider<SQLiteOpenHelper> provideSqliteOpenHelperProvider;
  private Provider<SimpleCrypto> simpleCryptoProvider;
  private Provider<SessionDataMapper> sessionDataMapperProvider;
  private Provider<SessionRepository> sessionRepositoryProvider;
  private Provider<UserRepository> userRepositoryProvider;
  private Provider<RoomRepository> roomRepositoryProvider;
  private Provider<EmoticonRepository> emoticonRepositoryProvider;
  private Provider<RenriVikPrefs> providePrefsProvider;
  private Provider<SessionManager> sessionManagerProvider;
  private Provider<Scopes> provideScopesProvider;
  private Provider<RenriVikApplication> provideAppProvider;
  private Provider<HttpApi> httpApiProvider;
  private Provider<AuthenticationManager> provideAuthManagerProvider;
  private Provider<FeatureManager> featureManagerProvider;
  private Provider<RenriVikXmppService> renriVikXmppServiceProvider;
  private Provider<PresenceRequestor> presenceRequestorProvider;
  private Provider<PresenceTracker> presenceTrackerProvider;
  private Provider<PresenceFilterManager> presenceFilterManagerProvider;
  private Provider<MessageClient> messageClientProvider;
  private Provider<ChatListener> chatListenerProvider;
  /**
   * Assigned as the last provider in initialize2 from the three PacketGateway providers;
   * getGateways is its only reader.
   */
  private Provider<Set<PacketGateway>> setOfPacketGatewayProvider;
  /**
   * A MembersInjector field fills the injected members of an object that something else has
   * already constructed, such as an activity, fragment, view or service, whereas a Provider field
   * supplies objects that this component builds itself.
   */
  private MembersInjector<RenriVikApplication> renriVikApplicationMembersInjector;
  private Provider<BitmapSerializer> bitmapSerializerProvider;
  private Provider<BitmapUtils> bitmapUtilsProvider;
  private MembersInjector<AvatarUploadActivity> avatarUploadActivityMembersInjector;
  private MembersInjector<ShareMediaActivity> shareMediaActivityMembersInjector;
  /**
   * Both scheduler fields have the type Provider<Scheduler>, so the compiler cannot tell them
   * apart. Every consumer here receives the IO provider first and the main-thread provider second,
   * and swapping the two arguments would still compile.
   */
  private Provider<Scheduler> provideIoSchedulerProvider;
  private Provider<Scheduler> provideMainSchedulerProvider;
  private MembersInjector<EmailSAMLPresenter> emailSAMLPresenterMembersInjector;
  private MembersInjector<UserInfoDialog> userInfoDialogMembersInjector;
  private MembersInjector<ShareTargetSelectionDialog> shareTargetSelectionDialogMembersInjector;
  private MembersInjector<SearchHistoryFragment> searchHistoryFragmentMembersInjector;
  private MembersInjector<HomeActivity> homeActivityMembersInjector;
  private MembersInjector<InviteUsersActivity> inviteUsersActivityMembersInjector;
  private MembersInjector<QuickReplyActivity> quickReplyActivityMembersInjector;
  private MembersInjector<SearchActivity> searchActivityMembersInjector;
  private Provider<InputMethodManager> provideInputMethodManagerProvider;
  private MembersInjector<SearchHistoryActivity> searchHistoryActivityMembersInjector;
  private MembersInjector<SignedOutActivity> signedOutActivityMembersInjector;
  private Provider<UriHandler> uriHandlerProvider;
  private MembersInjector<UriHandlerActivity> uriHandlerActivityMembersInjector;
  private MembersInjector<RoomInfoView> roomInfoViewMembersInjector;
  private MembersInjector<ChatFragment> chatFragmentMembersInjector;
  private MembersInjector<BaseChatFragment> baseChatFragmentMembersInjector;
  /**
   * One scoped memory cache is shared by the synchronous image provider, the asynchronous image
   * provider and EmoticonDrawableLoader, so a drawable cached through one of them can be found
   * through the others.
   */
  private Provider<Cache.Memory<String, Drawable>> provideImageMemoryCacheProvider;
  private Provider<GlideUtils> provideGlideUtilsProvider;
  private Provider<BitmapDownloader> provideBitmapDownloaderProvider;
  /**
   * The two ImageProvider fields share a type. Only the field name and argument position separate
   * them, and ChatMessageRenderEngine takes the sync provider before the async one.
   */
  private Provider<ImageProvider> provideSyncImageProvider;
  private Provider<ImageProvider> provideAsyncImageProvider;
  private MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector;
  private Provider<RosterMentionMatcher> rosterMentionMatcherProvider;
  private Provider<EmoticonDecoder> emoticonDecoderProvider;
  private Provider<ImageDiskCache> imageDiskCacheProvider;
  private Provider<EmoticonUrlResolver> emoticonUrlResolverProvider;
  private Provider<EmoticonDrawableLoader> emoticonDrawableLoaderProvider;
  private Provider<EmoticonMatcher.EmoticonProvider> provideEmoticonProvider;
  /**
   * None of the five SpanMatcher providers is scoped. They are gathered into
   * setOfSpanMatcherProvider, and the emoticon and scumbagify matchers both draw on the one scoped
   * emoticon provider.
   */
  private Provider<SpanMatcher> provideEmoticonMatcherProvider;
  private Provider<SpanMatcher> provideCodeMatcherProvider;
  private Provider<SpanMatcher> provideScumbagifyMatcherProvider;
  private Provider<SpanMatcher> provideQuoteMatcherProvider;
  private Provider<SpanMatcher> provideHexColorMatcherProvider;
  private Provider<Set<SpanMatcher>> setOfSpanMatcherProvider;
  private Provider<ChatMessageRenderEngine> chatMessageRenderEngineProvider;
  private Provider<MessageListViewFactory> provideMessageViewFactoryProvider;
  private Provider<ClipboardManager> provideClipboardManagerProvider;
  private Provider<MessageRepository> provideMessageRepositoryProvider;
  private MembersInjector<MessageListFragment> messageListFragmentMembersInjector;
  private MembersInjector<ImagePickerView> imagePickerViewMembersInjector;
  private MembersInjector<ChatListFragment> chatListFragmentMembersInjector;
  private Provider<FileUrlResolver> fileUrlResolverProvider;
  private MembersInjector<FilesList> filesListMembersInjector;
  private Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider;
  private MembersInjector<OpenChatsFragment> openChatsFragmentMembersInjector;
  private MembersInjector<CreateRoomFragment> createRoomFragmentMembersInjector;
  private MembersInjector<EditMessageDialogFragment> editMessageDialogFragmentMembersInjector;
  private MembersInjector<RoomTopicChangeDialogFragment> roomTopicChangeDialogFragmentMembersInjector;
  private MembersInjector<FilesFragment> filesFragmentMembersInjector;
  private MembersInjector<LinksFragment> linksFragmentMembersInjector;
  private MembersInjector<NavigationDrawerFragment> navigationDrawerFragmentMembersInjector;
  private MembersInjector<InviteConfirmActivity> inviteConfirmActivityMembersInjector;
  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;
  private MembersInjector<UserInfoView> userInfoViewMembersInjector;
  private MembersInjector<RoomInfoFragment> roomInfoFragmentMembersInjector;
  private MembersInjector<DismissService> dismissServiceMembersInjector;
  private Provider<WearableHttpUtils> wearableHttpUtilsProvider;
  private MembersInjector<NotificationRoutingService> notificationRoutingServiceMembersInjector;
  private MembersInjector<NotificationHandlerService> notificationHandlerServiceMembersInjector;
  private MembersInjector<ReplyIntentService> replyIntentServiceMembersInjector;
  private MembersInjector<ConnectionService> connectionServiceMembersInjector;
  private Provider<EmoticonAutocompleteLoader> emoticonAutocompleteLoaderProvider;
  private Provider<FileUploader> fileUploaderProvider;
  private MembersInjector<ChatInputWidget> chatInputWidgetMembersInjector;
  private MembersInjector<LoginView> loginViewMembersInjector;
  private MembersInjector<ServerDomainView> serverDomainViewMembersInjector;
  private MembersInjector<CodeSnippetMessageView> codeSnippetMessageViewMembersInjector;
  private MembersInjector<CoreMessageView> coreMessageViewMembersInjector;
  private MembersInjector<HeaderMessageView> headerMessageViewMembersInjector;
  private MembersInjector<IntegrationMessageView> integrationMessageViewMembersInjector;
  private MembersInjector<MessageAttachmentPreview> messageAttachmentPreviewMembersInjector;
  private MembersInjector<LinkMessageView> linkMessageViewMembersInjector;
  private MembersInjector<TwitterMessageView> twitterMessageViewMembersInjector;
  private MembersInjector<MessageAttachmentView> messageAttachmentViewMembersInjector;
  private MembersInjector<MessageTextView> messageTextViewMembersInjector;
  private MembersInjector<MessageVideoView> messageVideoViewMembersInjector;
  private MembersInjector<RegularMessageView> regularMessageViewMembersInjector;
  private MembersInjector<ChatHostToolbar> chatHostToolbarMembersInjector;
  private MembersInjector<BaseSignedInActivity> baseSignedInActivityMembersInjector;
  private MembersInjector<ChatActivity> chatActivityMembersInjector;
  /**
   * These three PacketGateway providers wrap the typed gateway providers through AppModule
   * methods, which lets the gateways be collected into one Set<PacketGateway>.
   */
  private Provider<PacketGateway> provideMessageGatewayProvider;
  private Provider<PacketGateway> provideChatStateGatewayProvider;
  private Provider<PacketGateway> providePresenceGatewayProvider;
  private MembersInjector<LaunchActivity> launchActivityMembersInjector;
  private MembersInjector<SigningInActivity> signingInActivityMembersInjector;
  private MembersInjector<LoginActivity> loginActivityMembersInjector;
  private MembersInjector<LoginWebViewActivity> loginWebViewActivityMembersInjector;
  private MembersInjector<AIDWebViewWrapper> aIDWebViewWrapperMembersInjector;
  private MembersInjector<ServerDomainActivity> serverDomainActivityMembersInjector;
  private MembersInjector<AbstractMessageRelativeLayout> abstractMessageRelativeLayoutMembersInjector;
  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;
  private MembersInjector<UploadRetryHandler> uploadRetryHandlerMembersInjector;
  private MembersInjector<FileViewerSpan> fileViewerSpanMembersInjector;
  private MembersInjector<CodePresenter> codePresenterMembersInjector;
  private MembersInjector<FileAttachmentPreview> fileAttachmentPreviewMembersInjector;
  private MembersInjector<RegistrationIntentService> registrationIntentServiceMembersInjector;
  private MembersInjector<PushNotificationsService> pushNotificationsServiceMembersInjector;
  private Provider<AccountFeatureManager> accountFeatureManagerProvider;
  private Provider<AppStateManager> appStateManagerProvider;
  private Provider<AutoJoinRepository> autoJoinRepositoryProvider;
  private Provider<AvatarProvider> avatarProvider;
  private Provider<ChatStateGateway> chatStateGatewayProvider;
  private Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;
  private Provider<DeviceRegistrar> deviceRegistrarProvider;
  private Provider<FetchManager> fetchManagerProvider;
  private Provider<GCMManager> gCMManagerProvider;
  private Provider<RenriVikAnalytics> renriVikAnalyticsProvider;
  private Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;
  private Provider<MessageConfirmationMonitor> messageConfirmationMonitorProvider;
  private Provider<MessageDataMapper> messageDataMapperProvider;
  private Provider<MessageGateway> messageGatewayProvider;
  private Provider<MessageHistoryUtility> messageHistoryUtilityProvider;
  private Provider<PerfAnalyticsMonitor> perfAnalyticsMonitorProvider;
  private Provider<PresenceGateway> presenceGatewayProvider;
  /**
   * Feeds only RenriVikAnalytics. The type pairs the analytics context with the event factory that
   * AppModule receives when it builds the provider.
   */
  private Provider<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> provideAnalyticsProvider;
  private Provider<AudioManager> provideAudioManagerProvider;
  private Provider<BinaryDownloader> provideBinaryDownloaderProvider;
  private Provider<ConnectivityManager> provideConnectivityManagerProvider;
  private Provider<FeaturesClient> provideFeaturesClientProvider;
  private Provider<NotificationManager> provideNotificationManagerProvider;
  private Provider<OkHttpClient> provideOkClientProvider;
  private Provider<PermissionRequestManager> providePermissionRequestManagerProvider;
  private Provider<TelephonyManager> provideTelephonyManagerProvider;
  /**
   * This is the only binding here that comes from ReleaseModule, and only RenriVikApplication's
   * injector takes it.
   */
  private Provider<Sawyer.Tree> provideTreeProvider;
  private Provider<ReadStateManager> readStateManagerProvider;
  private Provider<RepositoryManager> repositoryManagerProvider;
  private Provider<StringResolver> stringResolverProvider;
  private Provider<UnreadTracker> unreadTrackerProvider;
  private Provider<UpdateManager> updateManagerProvider;
  private Provider<WearableConnectionManager> wearableConnectionManagerProvider;
  private Provider<XmppMessageClient> xmppMessageClientProvider;
  private MembersInjector<LoginChooserView> loginChooserViewMembersInjector;

  /**
   * Runs the two setup methods in a fixed order. initialize2 passes on fields that only initialize
   * assigns, such as repositoryManagerProvider, provideClipboardManagerProvider and
   * chatMessageRenderEngineProvider, so reversing the calls would hand null into those create()
   * calls. No scoped service is built here, because DoubleCheck providers stay empty until their
   * first get().
   */
  private DaggerRenriVikComponent(Builder builder) {  
    initialize(builder);
    initialize2(builder);
  }

  /**
   * Returns a fresh Builder on every call, so modules set on one builder never carry over to
   * another.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Wires the core: context, prefs, storage, crypto, session, HTTP, repositories, XMPP, presence,
   * read state, notifications, the image and emoticon pipeline and the chat render engine, plus
   * the injectors that need only these. create() receives a field's current value rather than the
   * field itself, so every field must be assigned above the first line that passes it.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    // Unscoped and taken from AppModule. Many factories below take it, so it is assigned first.
    this.provideContextProvider = AppModule_ProvideContextFactory.create(builder.appModule);

    // Scoped, so a single RenriVikPrefs instance is shared by almost every consumer in the graph,
    // from HttpApi to the login views.
    this.providePrefsProvider = DoubleCheck.provider(AppModule_ProvidePrefsFactory.create(builder.appModule, provideContextProvider));

    // Only RenriVikApplication's injector consumes the connectivity manager, and nothing between
    // here and that line depends on it.
    this.provideConnectivityManagerProvider = AppModule_ProvideConnectivityManagerFactory.create(builder.appModule, provideContextProvider);

    // Placed early because RoomRepository, AppStateManager, RenriVikXmppService and many injectors
    // take it, and it needs nothing but prefs.
    this.perfAnalyticsMonitorProvider = DoubleCheck.provider(PerfAnalyticsMonitor_Factory.create(providePrefsProvider));

    // Unscoped like the context provider, so whether each get() returns the same application
    // object is decided by AppModule. Almost every service and injector below takes it.
    this.provideAppProvider = AppModule_ProvideAppFactory.create(builder.appModule);

    // Scoped, and Hipstor is its only consumer, so the component opens a single SQLiteOpenHelper
    // however many repositories read through Hipstor.
    this.provideSqliteOpenHelperProvider = DoubleCheck.provider(AppModule_ProvideSqliteOpenHelperFactory.create(builder.appModule, provideContextProvider));

    this.provideHipstorProvider = DoubleCheck.provider(AppModule_ProvideHipstorFactory.create(builder.appModule, provideSqliteOpenHelperProvider));

    // One SimpleCrypto per component. It is shared by SessionDataMapper, SessionManager, HttpApi,
    // LoginView, LoginWebViewActivity and RenriVikApplication.
    this.simpleCryptoProvider = DoubleCheck.provider(SimpleCrypto_Factory.create(provideContextProvider));

    this.sessionDataMapperProvider = DoubleCheck.provider(SessionDataMapper_Factory.create(simpleCryptoProvider));

    // SessionRepository, SessionManager and HttpApi form a chain in that order, each needing the
    // one before it. SessionDataMapper and SimpleCrypto must exist ahead of all three, because the
    // mapper goes into the first two and the crypto into the last two.
    this.sessionRepositoryProvider = DoubleCheck.provider(SessionRepository_Factory.create(provideHipstorProvider, providePrefsProvider, sessionDataMapperProvider));

    this.sessionManagerProvider = DoubleCheck.provider(SessionManager_Factory.create(sessionRepositoryProvider, simpleCryptoProvider, sessionDataMapperProvider, providePrefsProvider));

    // Not wrapped in DoubleCheck, so each request goes back to AppModule. Its consumers are
    // HttpApi and AIDWebViewWrapper's injector.
    this.provideScopesProvider = AppModule_ProvideScopesFactory.create(builder.appModule);

    // Scoped. One HttpApi serves the auth manager, the XMPP service, GlideUtils, the file resolver
    // and uploader, and most screens. It has to come after SessionManager, prefs, app, crypto and
    // Scopes, since all five are passed in here.
    this.httpApiProvider = DoubleCheck.provider(HttpApi_Factory.create(providePrefsProvider, sessionManagerProvider, provideAppProvider, simpleCryptoProvider, provideScopesProvider));

    this.userRepositoryProvider = DoubleCheck.provider(UserRepository_Factory.create(provideContextProvider, provideHipstorProvider));

    // RoomRepository also takes the performance monitor, which is one reason that monitor was
    // assigned near the top.
    this.roomRepositoryProvider = DoubleCheck.provider(RoomRepository_Factory.create(provideAppProvider, provideHipstorProvider, perfAnalyticsMonitorProvider));

    this.emoticonRepositoryProvider = DoubleCheck.provider(EmoticonRepository_Factory.create(provideAppProvider, provideHipstorProvider));

    // AppModule builds the authentication manager from HttpApi alone, and scoping it here means
    // every login screen, activity and service shares one instance.
    this.provideAuthManagerProvider = DoubleCheck.provider(AppModule_ProvideAuthManagerFactory.create(builder.appModule, httpApiProvider));

    // FeatureManager takes no inputs, but it still has to be assigned before the XMPP service
    // line, which receives it as its last argument.
    this.featureManagerProvider = DoubleCheck.provider(FeatureManager_Factory.create());

    // Each ThreadHelper_Factory.create() call makes its own unscoped factory. This service
    // therefore gets its own ThreadHelper, separate from those given to PresenceRequestor,
    // PresenceFilterManager, UserInfoView, ConnectionService, RegistrationIntentService and
    // RenriVikApplication. Every scoped provider passed here must already be assigned, so this line
    // comes after the repositories, the auth manager and the feature manager.
    this.renriVikXmppServiceProvider = DoubleCheck.provider(RenriVikXmppService_Factory.create(provideAppProvider, httpApiProvider, userRepositoryProvider, ThreadHelper_Factory.create(), roomRepositoryProvider, emoticonRepositoryProvider, provideAuthManagerProvider, sessionManagerProvider, perfAnalyticsMonitorProvider, providePrefsProvider, featureManagerProvider));

    this.presenceRequestorProvider = DoubleCheck.provider(PresenceRequestor_Factory.create(ThreadHelper_Factory.create()));

    // PresenceTracker has no inputs. This one scoped tracker is handed to the filter manager, the
    // presence gateway, dialogs, toolbars, chat lists and the input widget.
    this.presenceTrackerProvider = DoubleCheck.provider(PresenceTracker_Factory.create());

    // Takes both PresenceRequestor and PresenceTracker, so those two scoped providers are assigned
    // just above. RoomRepository and UserRepository come from further up.
    this.presenceFilterManagerProvider = DoubleCheck.provider(PresenceFilterManager_Factory.create(provideAppProvider, presenceRequestorProvider, ThreadHelper_Factory.create(), roomRepositoryProvider, userRepositoryProvider, presenceTrackerProvider));

    // Groups the emoticon, user and room repositories. All three are scoped, so it wraps the same
    // repository objects that other consumers receive directly.
    this.repositoryManagerProvider = DoubleCheck.provider(RepositoryManager_Factory.create(emoticonRepositoryProvider, userRepositoryProvider, roomRepositoryProvider));

    this.autoJoinRepositoryProvider = DoubleCheck.provider(AutoJoinRepository_Factory.create(provideHipstorProvider, provideAppProvider));

    // Only DeviceRegistrar uses the telephony manager, so it is assigned just before that line.
    this.provideTelephonyManagerProvider = AppModule_ProvideTelephonyManagerFactory.create(builder.appModule, provideContextProvider);

    // Shared by DeviceRegistrar and HomeActivity's injector, and scoped, so both work with one
    // GCMManager.
    this.gCMManagerProvider = DoubleCheck.provider(GCMManager_Factory.create(provideAppProvider));

    this.providePermissionRequestManagerProvider = AppModule_ProvidePermissionRequestManagerFactory.create(builder.appModule);

    // Depends on the XMPP service and GCMManager, so it must stay below both. RenriVikApplication,
    // ConnectionService and LaunchActivity all share this scoped registrar.
    this.deviceRegistrarProvider = DoubleCheck.provider(DeviceRegistrar_Factory.create(renriVikXmppServiceProvider, providePrefsProvider, provideAppProvider, provideTelephonyManagerProvider, gCMManagerProvider, providePermissionRequestManagerProvider));

    // Scoped app state that a large share of the injectors below take. It needs only the app,
    // prefs and the performance monitor, all assigned earlier.
    this.appStateManagerProvider = DoubleCheck.provider(AppStateManager_Factory.create(provideAppProvider, providePrefsProvider, perfAnalyticsMonitorProvider));

    this.provideNotificationManagerProvider = AppModule_ProvideNotificationManagerFactory.create(builder.appModule, provideContextProvider);

    // One scoped AvatarProvider, built from the room and user repositories, is reused by
    // notifications, dialogs, chat lists, the input widget and the combo avatar coordinator.
    this.avatarProvider = DoubleCheck.provider(AvatarProvider_Factory.create(provideAppProvider, roomRepositoryProvider, userRepositoryProvider));

    // Unscoped, and only RenriVikNotificationManager consumes it here.
    this.wearableConnectionManagerProvider = WearableConnectionManager_Factory.create(provideContextProvider);

    // Needs AvatarProvider and the wearable connection manager, so both are assigned just above.
    // UnreadTracker on the next line needs this manager in turn.
    this.renriVikNotificationManagerProvider = DoubleCheck.provider(RenriVikNotificationManager_Factory.create(provideNotificationManagerProvider, providePrefsProvider, avatarProvider, provideContextProvider, wearableConnectionManagerProvider));

    // Scoped, so the read state logic, chat fragments, toolbars, the message gateway and
    // NotificationHandlerService all count unread items in one shared tracker.
    this.unreadTrackerProvider = DoubleCheck.provider(UnreadTracker_Factory.create(appStateManagerProvider, renriVikNotificationManagerProvider));

    // Neither this provider nor the event factory is scoped. Only RenriVikAnalytics, which is
    // scoped, consumes it here.
    this.provideAnalyticsProvider = AppModule_ProvideAnalyticsProviderFactory.create(builder.appModule, RenriVikAnalyticsEventFactory_Factory.create());

    this.renriVikAnalyticsProvider = DoubleCheck.provider(RenriVikAnalytics_Factory.create(provideAppProvider, provideAnalyticsProvider));

    // MessageHistoryUtility feeds only FetchManager, and FetchManager and UpdateManager feed only
    // ReadStateManager, so these lines keep their order ahead of it.
    this.messageHistoryUtilityProvider = DoubleCheck.provider(MessageHistoryUtility_Factory.create(httpApiProvider, userRepositoryProvider, roomRepositoryProvider));

    this.fetchManagerProvider = DoubleCheck.provider(FetchManager_Factory.create(httpApiProvider, autoJoinRepositoryProvider, messageHistoryUtilityProvider, provideAppProvider));

    this.updateManagerProvider = DoubleCheck.provider(UpdateManager_Factory.create(httpApiProvider));

    // Must follow its three inputs: UnreadTracker, which needs AppStateManager and
    // RenriVikNotificationManager, plus FetchManager and UpdateManager. MessageListFragment,
    // ChatListener, MessageGateway and RenriVikApplication all receive this same scoped instance.
    this.readStateManagerProvider = DoubleCheck.provider(ReadStateManager_Factory.create(unreadTrackerProvider, fetchManagerProvider, updateManagerProvider));

    // The single call that reads builder.releaseModule. build() has filled that field before the
    // constructor runs, so the module passed here is never null.
    this.provideTreeProvider = ReleaseModule_ProvideTreeFactory.create(builder.releaseModule);

    // No inputs, and scoped, so RenriVikApplication, MessageListFragment and OpenChatsFragment see
    // the same AccountFeatureManager.
    this.accountFeatureManagerProvider = DoubleCheck.provider(AccountFeatureManager_Factory.create());

    this.provideAudioManagerProvider = AppModule_ProvideAudioManagerFactory.create(builder.appModule, provideContextProvider);

    // Takes twenty-six providers by position, so it sits after every one of them is assigned.
    // Among them are readStateManagerProvider and deviceRegistrarProvider, which are among the
    // last services set up above, and the ReleaseModule tree.
    this.renriVikApplicationMembersInjector = RenriVikApplication_MembersInjector.create(providePrefsProvider, provideConnectivityManagerProvider, perfAnalyticsMonitorProvider, renriVikXmppServiceProvider, userRepositoryProvider, roomRepositoryProvider, presenceFilterManagerProvider, repositoryManagerProvider, autoJoinRepositoryProvider, httpApiProvider, deviceRegistrarProvider, unreadTrackerProvider, renriVikNotificationManagerProvider, appStateManagerProvider, renriVikAnalyticsProvider, provideAuthManagerProvider, provideHipstorProvider, presenceTrackerProvider, readStateManagerProvider, featureManagerProvider, sessionManagerProvider, simpleCryptoProvider, ThreadHelper_Factory.create(), provideTreeProvider, accountFeatureManagerProvider, provideAudioManagerProvider);

    // BitmapSerializer is unscoped while BitmapUtils is scoped. AvatarUploadActivity and
    // NavigationDrawerFragment may therefore get different serializers, but there is only one
    // BitmapUtils.
    this.bitmapSerializerProvider = BitmapSerializer_Factory.create(provideContextProvider);

    this.bitmapUtilsProvider = DoubleCheck.provider(BitmapUtils_Factory.create());

    // Its first four arguments are the notification manager, app, performance monitor and
    // analytics that BaseSignedInActivity's injector takes, in the same order, followed by the
    // upload-specific services.
    this.avatarUploadActivityMembersInjector = AvatarUploadActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, httpApiProvider, bitmapSerializerProvider, renriVikXmppServiceProvider, bitmapUtilsProvider, providePermissionRequestManagerProvider);

    this.shareMediaActivityMembersInjector = ShareMediaActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, providePrefsProvider);

    // Both schedulers come straight from AppModule and are not scoped, so each injection asks the
    // module again.
    this.provideIoSchedulerProvider = AppModule_ProvideIoSchedulerFactory.create(builder.appModule);

    this.provideMainSchedulerProvider = AppModule_ProvideMainSchedulerFactory.create(builder.appModule);

    // Besides prefs and the monitor, EmailSAMLPresenter gets the IO and main-thread schedulers in
    // the usual order. EmailSAMLActivity itself is given only a no-op injector.
    this.emailSAMLPresenterMembersInjector = EmailSAMLPresenter_MembersInjector.create(provideIoSchedulerProvider, provideMainSchedulerProvider, providePrefsProvider, perfAnalyticsMonitorProvider);

    this.userInfoDialogMembersInjector = UserInfoDialog_MembersInjector.create(userRepositoryProvider, avatarProvider, presenceTrackerProvider, renriVikXmppServiceProvider, appStateManagerProvider);

    this.shareTargetSelectionDialogMembersInjector = ShareTargetSelectionDialog_MembersInjector.create(appStateManagerProvider);

    this.searchHistoryFragmentMembersInjector = SearchHistoryFragment_MembersInjector.create(provideAppProvider, roomRepositoryProvider, userRepositoryProvider, provideAuthManagerProvider);

    // Starts with the same four-provider prefix as BaseSignedInActivity's injector, then adds
    // GCMManager, the repository manager, app state, auth and prefs.
    this.homeActivityMembersInjector = HomeActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, gCMManagerProvider, repositoryManagerProvider, appStateManagerProvider, provideAuthManagerProvider, providePrefsProvider);

    this.inviteUsersActivityMembersInjector = InviteUsersActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, roomRepositoryProvider, userRepositoryProvider, autoJoinRepositoryProvider, appStateManagerProvider, sessionManagerProvider, avatarProvider, presenceTrackerProvider);

    // Unlike most activity injectors here, this one does not begin with the notification manager,
    // app, monitor and analytics prefix; it takes only avatars, repositories and the notification
    // manager.
    this.quickReplyActivityMembersInjector = QuickReplyActivity_MembersInjector.create(avatarProvider, repositoryManagerProvider, renriVikNotificationManagerProvider);

    this.searchActivityMembersInjector = SearchActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, roomRepositoryProvider, userRepositoryProvider, autoJoinRepositoryProvider, avatarProvider, appStateManagerProvider, presenceTrackerProvider);

    this.provideInputMethodManagerProvider = AppModule_ProvideInputMethodManagerFactory.create(builder.appModule, provideContextProvider);

    this.searchHistoryActivityMembersInjector = SearchHistoryActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, roomRepositoryProvider, userRepositoryProvider, provideInputMethodManagerProvider);

    // SignedOutActivity's injector also lacks the BaseSignedInActivity prefix. It takes the XMPP
    // service, prefs, auth, the notification manager, the monitor and HttpApi directly.
    this.signedOutActivityMembersInjector = SignedOutActivity_MembersInjector.create(provideAppProvider, renriVikXmppServiceProvider, providePrefsProvider, provideAuthManagerProvider, renriVikNotificationManagerProvider, perfAnalyticsMonitorProvider, httpApiProvider);

    // Scoped UriHandler built from the app, the room and user repositories and the context.
    // UriHandlerActivity's injector is its only consumer.
    this.uriHandlerProvider = DoubleCheck.provider(UriHandler_Factory.create(provideAppProvider, roomRepositoryProvider, userRepositoryProvider, provideContextProvider));

    this.uriHandlerActivityMembersInjector = UriHandlerActivity_MembersInjector.create(appStateManagerProvider, uriHandlerProvider, providePrefsProvider, provideAppProvider);

    this.roomInfoViewMembersInjector = RoomInfoView_MembersInjector.create(appStateManagerProvider, avatarProvider, presenceTrackerProvider, unreadTrackerProvider, userRepositoryProvider, httpApiProvider);

    // Repeats BaseChatFragment's six providers in the same order and then adds the app state
    // manager and the repository manager.
    this.chatFragmentMembersInjector = ChatFragment_MembersInjector.create(provideAppProvider, userRepositoryProvider, roomRepositoryProvider, unreadTrackerProvider, httpApiProvider, renriVikXmppServiceProvider, appStateManagerProvider, repositoryManagerProvider);

    this.baseChatFragmentMembersInjector = BaseChatFragment_MembersInjector.create(provideAppProvider, userRepositoryProvider, roomRepositoryProvider, unreadTrackerProvider, httpApiProvider, renriVikXmppServiceProvider);

    this.provideImageMemoryCacheProvider = DoubleCheck.provider(AppModule_ProvideImageMemoryCacheFactory.create(builder.appModule, provideContextProvider));

    // The synchronous image provider reads only from the memory cache. The asynchronous one, three
    // lines down, also takes the bitmap downloader, so GlideUtils and the downloader are assigned
    // between them.
    this.provideSyncImageProvider = DoubleCheck.provider(AppModule_ProvideSyncImageProviderFactory.create(builder.appModule, provideContextProvider, provideImageMemoryCacheProvider));

    // GlideUtils is built from HttpApi, and the bitmap downloader is its only consumer.
    this.provideGlideUtilsProvider = DoubleCheck.provider(AppModule_ProvideGlideUtilsFactory.create(builder.appModule, httpApiProvider));

    this.provideBitmapDownloaderProvider = DoubleCheck.provider(AppModule_ProvideBitmapDownloaderFactory.create(builder.appModule, provideContextProvider, provideGlideUtilsProvider));

    this.provideAsyncImageProvider = DoubleCheck.provider(AppModule_ProvideAsyncImageProviderFactory.create(builder.appModule, provideContextProvider, provideImageMemoryCacheProvider, provideBitmapDownloaderProvider));

    this.rosterMentionMatcherMembersInjector = RosterMentionMatcher_MembersInjector.create(provideAppProvider, userRepositoryProvider);

    // The factory receives the members injector as well as the constructor inputs, so a matcher
    // built through it gets both its constructor arguments and its injected members. Being scoped,
    // the one instance is shared by the render engine and MessageListFragment.
    this.rosterMentionMatcherProvider = DoubleCheck.provider(RosterMentionMatcher_Factory.create(rosterMentionMatcherMembersInjector, provideAppProvider, userRepositoryProvider));

    // The decoder is scoped and shared by ImageDiskCache and EmoticonDrawableLoader, so both
    // decode emoticon images through the same object.
    this.emoticonDecoderProvider = DoubleCheck.provider(EmoticonDecoder_Factory.create(provideContextProvider));

    this.provideOkClientProvider = DoubleCheck.provider(AppModule_ProvideOkClientFactory.create(builder.appModule));

    // The OkHttpClient provider feeds only this binary downloader, which in turn feeds only
    // EmoticonDrawableLoader.
    this.provideBinaryDownloaderProvider = DoubleCheck.provider(AppModule_ProvideBinaryDownloaderFactory.create(builder.appModule, provideOkClientProvider, provideContextProvider));

    this.imageDiskCacheProvider = DoubleCheck.provider(ImageDiskCache_Factory.create(provideContextProvider, emoticonDecoderProvider));

    // Unscoped, and read only by EmoticonDrawableLoader. Since that loader is scoped, the resolver
    // is requested through this provider only when the loader is built.
    this.emoticonUrlResolverProvider = EmoticonUrlResolver_Factory.create(provideContextProvider, providePrefsProvider);

    // Joins the emoticon pipeline: decoder, downloader, memory cache, disk cache, URL resolver and
    // EmoticonRepository all have to be assigned before this line, which takes seven inputs.
    this.emoticonDrawableLoaderProvider = DoubleCheck.provider(EmoticonDrawableLoader_Factory.create(emoticonDecoderProvider, provideContextProvider, provideBinaryDownloaderProvider, provideImageMemoryCacheProvider, imageDiskCacheProvider, emoticonUrlResolverProvider, emoticonRepositoryProvider));

    // Scoped emoticon provider built from the drawable loader. The emoticon matcher, the
    // scumbagify matcher and the render engine all receive this one instance.
    this.provideEmoticonProvider = DoubleCheck.provider(AppModule_ProvideEmoticonProviderFactory.create(builder.appModule, emoticonDrawableLoaderProvider));

    this.provideEmoticonMatcherProvider = AppModule_ProvideEmoticonMatcherFactory.create(builder.appModule, provideEmoticonProvider);

    this.provideCodeMatcherProvider = AppModule_ProvideCodeMatcherFactory.create(builder.appModule);

    this.provideScumbagifyMatcherProvider = AppModule_ProvideScumbagifyMatcherFactory.create(builder.appModule, provideEmoticonProvider);

    this.provideQuoteMatcherProvider = AppModule_ProvideQuoteMatcherFactory.create(builder.appModule);

    this.provideHexColorMatcherProvider = AppModule_ProvideHexColorMatcherFactory.create(builder.appModule);

    // The counts 5 and 0 tell SetFactory to expect five single-element providers and no collection
    // providers. The set provider is unscoped, so each get() asks the five matcher providers
    // again.
    this.setOfSpanMatcherProvider = SetFactory.<SpanMatcher>builder(5, 0).addProvider(provideEmoticonMatcherProvider).addProvider(provideCodeMatcherProvider).addProvider(provideScumbagifyMatcherProvider).addProvider(provideQuoteMatcherProvider).addProvider(provideHexColorMatcherProvider).build();

    // The no-op members injector means the engine receives everything through its constructor,
    // which is also why inject(ChatMessageRenderEngine) does nothing. Sync and async image
    // providers keep this argument order.
    this.chatMessageRenderEngineProvider = DoubleCheck.provider(ChatMessageRenderEngine_Factory.create(MembersInjectors.<ChatMessageRenderEngine>noOp(), provideSyncImageProvider, provideAsyncImageProvider, provideContextProvider, rosterMentionMatcherProvider, setOfSpanMatcherProvider, provideEmoticonProvider, userRepositoryProvider, appStateManagerProvider));

    // AppModule builds the view factory with no other bindings. It is scoped, and
    // MessageListFragment is its only consumer.
    this.provideMessageViewFactoryProvider = DoubleCheck.provider(AppModule_ProvideMessageViewFactoryFactory.create(builder.appModule));

    this.provideClipboardManagerProvider = AppModule_ProvideClipboardManagerFactory.create(builder.appModule, provideContextProvider);

    // Scoped message store built from Hipstor and shared by MessageListFragment,
    // EditMessageDialogFragment, ChatListener and CodePresenter.
    this.provideMessageRepositoryProvider = DoubleCheck.provider(AppModule_ProvideMessageRepositoryFactory.create(builder.appModule, provideHipstorProvider));

    // Takes eighteen providers. The first six match BaseChatFragment's injector in order; then
    // come the render pieces, read state, clipboard, message repository and mention matcher.
    this.messageListFragmentMembersInjector = MessageListFragment_MembersInjector.create(provideAppProvider, userRepositoryProvider, roomRepositoryProvider, unreadTrackerProvider, httpApiProvider, renriVikXmppServiceProvider, repositoryManagerProvider, chatMessageRenderEngineProvider, appStateManagerProvider, accountFeatureManagerProvider, readStateManagerProvider, provideMessageViewFactoryProvider, providePermissionRequestManagerProvider, provideClipboardManagerProvider, providePrefsProvider, presenceTrackerProvider, provideMessageRepositoryProvider, rosterMentionMatcherProvider);

    this.imagePickerViewMembersInjector = ImagePickerView_MembersInjector.create(providePermissionRequestManagerProvider);

    // ChatListFragment's ten providers reappear, in the same order, as the first ten arguments of
    // OpenChatsFragment's injector below.
    this.chatListFragmentMembersInjector = ChatListFragment_MembersInjector.create(userRepositoryProvider, httpApiProvider, roomRepositoryProvider, unreadTrackerProvider, avatarProvider, provideAuthManagerProvider, autoJoinRepositoryProvider, providePrefsProvider, appStateManagerProvider, presenceTrackerProvider);

    // Scoped, and needs FeatureManager, HttpApi, SessionManager and prefs. FilesList,
    // CoreMessageView, MessageAttachmentPreview and FileViewerSpan all share it.
    this.fileUrlResolverProvider = DoubleCheck.provider(FileUrlResolver_Factory.create(featureManagerProvider, httpApiProvider, sessionManagerProvider, providePrefsProvider));

    this.filesListMembersInjector = FilesList_MembersInjector.create(provideIoSchedulerProvider, provideMainSchedulerProvider, fileUrlResolverProvider);

    // Unscoped snackbar factory consumed only by OpenChatsFragment's injector, so nothing here
    // keeps a snackbar between injections.
    this.undoRemoveChatHostSnackBarProvider = UndoRemoveChatHostSnackBar_Factory.create(provideAppProvider, userRepositoryProvider, roomRepositoryProvider);

    this.openChatsFragmentMembersInjector = OpenChatsFragment_MembersInjector.create(userRepositoryProvider, httpApiProvider, roomRepositoryProvider, unreadTrackerProvider, avatarProvider, provideAuthManagerProvider, autoJoinRepositoryProvider, providePrefsProvider, appStateManagerProvider, presenceTrackerProvider, accountFeatureManagerProvider, perfAnalyticsMonitorProvider, undoRemoveChatHostSnackBarProvider);

    this.createRoomFragmentMembersInjector = CreateRoomFragment_MembersInjector.create(httpApiProvider, roomRepositoryProvider);

    this.editMessageDialogFragmentMembersInjector = EditMessageDialogFragment_MembersInjector.create(avatarProvider, provideMessageRepositoryProvider);

    this.roomTopicChangeDialogFragmentMembersInjector = RoomTopicChangeDialogFragment_MembersInjector.create(httpApiProvider, provideContextProvider);
  }

  /**
   * Wires the remaining injectors, the wearable, upload and avatar-view pieces, the messaging
   * client chain and the packet gateways. Every field it takes from the first method is already
   * set, because the constructor calls initialize first.
   */
  @SuppressWarnings("unchecked")
  private void initialize2(final Builder builder) {  
    // FilesFragment and LinksFragment take the same two providers in opposite orders; the types
    // differ, so positions cannot be confused here.
    this.filesFragmentMembersInjector = FilesFragment_MembersInjector.create(provideClipboardManagerProvider, repositoryManagerProvider);

    this.linksFragmentMembersInjector = LinksFragment_MembersInjector.create(repositoryManagerProvider, provideClipboardManagerProvider);

    // NavigationDrawerFragment reuses the unscoped BitmapSerializer provider from the first method
    // together with the scoped avatar, prefs and user repository providers.
    this.navigationDrawerFragmentMembersInjector = NavigationDrawerFragment_MembersInjector.create(provideAppProvider, provideAuthManagerProvider, appStateManagerProvider, bitmapSerializerProvider, userRepositoryProvider, providePrefsProvider, avatarProvider);

    this.inviteConfirmActivityMembersInjector = InviteConfirmActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, renriVikXmppServiceProvider, avatarProvider);

    this.settingsActivityMembersInjector = SettingsActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, providePrefsProvider, renriVikXmppServiceProvider);

    this.userInfoViewMembersInjector = UserInfoView_MembersInjector.create(provideAppProvider, renriVikXmppServiceProvider, ThreadHelper_Factory.create(), avatarProvider, presenceTrackerProvider, userRepositoryProvider);

    this.roomInfoFragmentMembersInjector = RoomInfoFragment_MembersInjector.create(provideAppProvider, presenceTrackerProvider);

    this.dismissServiceMembersInjector = DismissService_MembersInjector.create(renriVikNotificationManagerProvider, providePrefsProvider);

    // Scoped helper built from auth, HttpApi and the notification manager. Both notification
    // services below receive this one instance.
    this.wearableHttpUtilsProvider = DoubleCheck.provider(WearableHttpUtils_Factory.create(provideAuthManagerProvider, httpApiProvider, renriVikNotificationManagerProvider));

    this.notificationRoutingServiceMembersInjector = NotificationRoutingService_MembersInjector.create(appStateManagerProvider, providePrefsProvider, userRepositoryProvider, roomRepositoryProvider, provideNotificationManagerProvider, renriVikNotificationManagerProvider, wearableHttpUtilsProvider);

    this.notificationHandlerServiceMembersInjector = NotificationHandlerService_MembersInjector.create(unreadTrackerProvider, providePrefsProvider, provideNotificationManagerProvider, wearableHttpUtilsProvider);

    this.replyIntentServiceMembersInjector = ReplyIntentService_MembersInjector.create(httpApiProvider, provideNotificationManagerProvider);

    // Twelve providers in a fixed order, including its own ThreadHelper factory and the
    // DeviceRegistrar from the first method.
    this.connectionServiceMembersInjector = ConnectionService_MembersInjector.create(provideAppProvider, appStateManagerProvider, providePrefsProvider, renriVikXmppServiceProvider, httpApiProvider, provideAuthManagerProvider, featureManagerProvider, ThreadHelper_Factory.create(), provideHipstorProvider, renriVikAnalyticsProvider, deviceRegistrarProvider, provideNotificationManagerProvider);

    // Scoped, and it reuses the same EmoticonDrawableLoader as the emoticon provider, so
    // autocomplete and rendering share one emoticon cache path.
    this.emoticonAutocompleteLoaderProvider = DoubleCheck.provider(EmoticonAutocompleteLoader_Factory.create(emoticonDrawableLoaderProvider));

    // Scoped uploader, shared by ChatInputWidget and UploadRetryHandler, so a retry goes through
    // the uploader that began the upload.
    this.fileUploaderProvider = DoubleCheck.provider(FileUploader_Factory.create(provideNotificationManagerProvider, provideAppProvider, repositoryManagerProvider, httpApiProvider, appStateManagerProvider));

    this.chatInputWidgetMembersInjector = ChatInputWidget_MembersInjector.create(provideAppProvider, emoticonRepositoryProvider, emoticonAutocompleteLoaderProvider, userRepositoryProvider, fileUploaderProvider, appStateManagerProvider, unreadTrackerProvider, avatarProvider, presenceTrackerProvider, perfAnalyticsMonitorProvider, roomRepositoryProvider);

    // LoginView receives SimpleCrypto directly, which is the same scoped instance that
    // SessionManager and HttpApi use.
    this.loginViewMembersInjector = LoginView_MembersInjector.create(providePrefsProvider, provideAuthManagerProvider, simpleCryptoProvider);

    // Scoped features client from AppModule. ServerDomainView's injector is its only consumer.
    this.provideFeaturesClientProvider = DoubleCheck.provider(AppModule_ProvideFeaturesClientFactory.create(builder.appModule));

    this.serverDomainViewMembersInjector = ServerDomainView_MembersInjector.create(providePrefsProvider, provideFeaturesClientProvider, httpApiProvider);

    // Unscoped, so nothing here caches the coordinator and message views do not share one through
    // this component. They do all share the single AvatarProvider it wraps.
    this.comboAvatarViewCoordinatorProvider = ComboAvatarViewCoordinator_Factory.create(provideContextProvider, avatarProvider);

    // Most message-view injectors take just SessionManager and the coordinator, in that order.
    // HeaderMessageView and AbstractMessageRelativeLayout take only the session manager.
    this.codeSnippetMessageViewMembersInjector = CodeSnippetMessageView_MembersInjector.create(sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.coreMessageViewMembersInjector = CoreMessageView_MembersInjector.create(providePrefsProvider, userRepositoryProvider, fileUrlResolverProvider);

    this.headerMessageViewMembersInjector = HeaderMessageView_MembersInjector.create(sessionManagerProvider);

    this.integrationMessageViewMembersInjector = IntegrationMessageView_MembersInjector.create(sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    // Besides the usual pair, MessageAttachmentPreview takes the two schedulers between them, IO
    // before main, and the file URL resolver last.
    this.messageAttachmentPreviewMembersInjector = MessageAttachmentPreview_MembersInjector.create(sessionManagerProvider, provideIoSchedulerProvider, provideMainSchedulerProvider, comboAvatarViewCoordinatorProvider, fileUrlResolverProvider);

    this.linkMessageViewMembersInjector = LinkMessageView_MembersInjector.create(sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.twitterMessageViewMembersInjector = TwitterMessageView_MembersInjector.create(sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.messageAttachmentViewMembersInjector = MessageAttachmentView_MembersInjector.create(sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    // MessageTextView gets only the scoped render engine, the same one MessageListFragment uses.
    this.messageTextViewMembersInjector = MessageTextView_MembersInjector.create(chatMessageRenderEngineProvider);

    this.messageVideoViewMembersInjector = MessageVideoView_MembersInjector.create(sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.regularMessageViewMembersInjector = RegularMessageView_MembersInjector.create(sessionManagerProvider, comboAvatarViewCoordinatorProvider);

    this.chatHostToolbarMembersInjector = ChatHostToolbar_MembersInjector.create(unreadTrackerProvider, presenceTrackerProvider);

    // The four providers here are the prefix that the signed-in activity injectors above share, in
    // this order.
    this.baseSignedInActivityMembersInjector = BaseSignedInActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider);

    this.chatActivityMembersInjector = ChatActivity_MembersInjector.create(renriVikNotificationManagerProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikAnalyticsProvider, appStateManagerProvider);

    this.loginChooserViewMembersInjector = LoginChooserView_MembersInjector.create(providePrefsProvider);

    // Start of the messaging client chain: mapper, then the XMPP message client, then the
    // confirmation monitor, then MessageClient. Each of these is scoped, and each one's only
    // consumer is the next.
    this.messageDataMapperProvider = DoubleCheck.provider(MessageDataMapper_Factory.create(userRepositoryProvider));

    this.xmppMessageClientProvider = DoubleCheck.provider(XmppMessageClient_Factory.create(messageDataMapperProvider, renriVikXmppServiceProvider));

    this.messageConfirmationMonitorProvider = DoubleCheck.provider(MessageConfirmationMonitor_Factory.create());

    this.messageClientProvider = DoubleCheck.provider(MessageClient_Factory.create(xmppMessageClientProvider, roomRepositoryProvider, providePrefsProvider, messageConfirmationMonitorProvider));

    // Not scoped, so getChatListener builds a listener on each call. It must follow
    // messageClientProvider, whose current value it captures, and it takes eleven inputs, ending
    // with the IO and main schedulers in that order.
    this.chatListenerProvider = ChatListener_Factory.create(userRepositoryProvider, roomRepositoryProvider, provideMessageRepositoryProvider, provideAppProvider, perfAnalyticsMonitorProvider, renriVikXmppServiceProvider, httpApiProvider, messageClientProvider, readStateManagerProvider, provideIoSchedulerProvider, provideMainSchedulerProvider);

    // Unscoped string resolver built from the context, and its only consumer is MessageGateway.
    this.stringResolverProvider = StringResolver_Factory.create(provideContextProvider);

    // MessageGateway itself is not scoped, so nothing in this component keeps one between requests
    // for the gateway set.
    this.messageGatewayProvider = MessageGateway_Factory.create(provideAppProvider, stringResolverProvider, appStateManagerProvider, roomRepositoryProvider, userRepositoryProvider, unreadTrackerProvider, providePrefsProvider, sessionManagerProvider, readStateManagerProvider);

    this.provideMessageGatewayProvider = AppModule_ProvideMessageGatewayFactory.create(builder.appModule, messageGatewayProvider);

    // ChatStateGateway is the only scoped gateway, so each gateway request passes the same object
    // into AppModule.
    this.chatStateGatewayProvider = DoubleCheck.provider(ChatStateGateway_Factory.create(provideAppProvider));

    this.provideChatStateGatewayProvider = AppModule_ProvideChatStateGatewayFactory.create(builder.appModule, chatStateGatewayProvider);

    this.presenceGatewayProvider = PresenceGateway_Factory.create(provideAppProvider, providePrefsProvider, userRepositoryProvider, roomRepositoryProvider, presenceTrackerProvider, perfAnalyticsMonitorProvider);

    this.providePresenceGatewayProvider = AppModule_ProvidePresenceGatewayFactory.create(builder.appModule, presenceGatewayProvider);

    // Three single-element providers and no collection providers. The result goes through no
    // DoubleCheck, so each getGateways call asks all three gateway providers again.
    this.setOfPacketGatewayProvider = SetFactory.<PacketGateway>builder(3, 0).addProvider(provideMessageGatewayProvider).addProvider(provideChatStateGatewayProvider).addProvider(providePresenceGatewayProvider).build();

    // LaunchActivity receives DeviceRegistrar alongside auth, prefs and the notification manager,
    // so it shares the registrar that RenriVikApplication and ConnectionService use.
    this.launchActivityMembersInjector = LaunchActivity_MembersInjector.create(provideAppProvider, providePrefsProvider, provideAuthManagerProvider, renriVikNotificationManagerProvider, perfAnalyticsMonitorProvider, deviceRegistrarProvider);

    this.signingInActivityMembersInjector = SigningInActivity_MembersInjector.create(provideAuthManagerProvider, providePrefsProvider, provideAppProvider);

    this.loginActivityMembersInjector = LoginActivity_MembersInjector.create(provideAuthManagerProvider);

    // Takes the two schedulers in IO-then-main order between the auth manager and SimpleCrypto.
    this.loginWebViewActivityMembersInjector = LoginWebViewActivity_MembersInjector.create(provideAppProvider, renriVikXmppServiceProvider, providePrefsProvider, provideAuthManagerProvider, provideIoSchedulerProvider, provideMainSchedulerProvider, simpleCryptoProvider);

    // AIDWebViewWrapper gets Scopes from the same unscoped AppModule provider that HttpApi was
    // built from.
    this.aIDWebViewWrapperMembersInjector = AIDWebViewWrapper_MembersInjector.create(provideScopesProvider, providePrefsProvider);

    this.serverDomainActivityMembersInjector = ServerDomainActivity_MembersInjector.create(provideAuthManagerProvider);

    this.abstractMessageRelativeLayoutMembersInjector = AbstractMessageRelativeLayout_MembersInjector.create(sessionManagerProvider);

    this.settingsFragmentMembersInjector = SettingsFragment_MembersInjector.create(provideAppProvider, providePrefsProvider, httpApiProvider);

    this.uploadRetryHandlerMembersInjector = UploadRetryHandler_MembersInjector.create(fileUploaderProvider);

    this.fileViewerSpanMembersInjector = FileViewerSpan_MembersInjector.create(fileUrlResolverProvider);

    this.codePresenterMembersInjector = CodePresenter_MembersInjector.create(provideMessageRepositoryProvider, provideIoSchedulerProvider, provideMainSchedulerProvider);

    this.fileAttachmentPreviewMembersInjector = FileAttachmentPreview_MembersInjector.create(featureManagerProvider);

    // GCMInstanceIDWrapper's factory is created inline and is not scoped. The service also gets
    // its own ThreadHelper factory, while inject(GCMInstanceIDWrapper) itself does nothing.
    this.registrationIntentServiceMembersInjector = RegistrationIntentService_MembersInjector.create(providePrefsProvider, renriVikXmppServiceProvider, ThreadHelper_Factory.create(), GCMInstanceIDWrapper_Factory.create());

    this.pushNotificationsServiceMembersInjector = PushNotificationsService_MembersInjector.create(providePrefsProvider, renriVikXmppServiceProvider);
  }

  /**
   * Fills RenriVikApplication's twenty-six members. Many of them are scoped services, so each one
   * that is still empty gets built on this first get().
   */
  @Override
  public void inject(RenriVikApplication app) {  
    renriVikApplicationMembersInjector.injectMembers(app);
  }

  @Override
  public void inject(AvatarUploadActivity activity) {  
    avatarUploadActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ShareMediaActivity activity) {  
    shareMediaActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Uses a no-op injector, so the activity passed in is left exactly as it was.
   */
  @Override
  public void inject(EmailSAMLActivity activity) {  
    MembersInjectors.<EmailSAMLActivity>noOp().injectMembers(activity);
  }

  /**
   * Fills the presenter with schedulers, prefs and the monitor. Its activity has a no-op injection
   * of its own.
   */
  @Override
  public void inject(EmailSAMLPresenter presenter) {  
    emailSAMLPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(UserInfoDialog userInfoDialog) {  
    userInfoDialogMembersInjector.injectMembers(userInfoDialog);
  }

  @Override
  public void inject(ShareTargetSelectionDialog shareTargetSelectionDialog) {  
    shareTargetSelectionDialogMembersInjector.injectMembers(shareTargetSelectionDialog);
  }

  @Override
  public void inject(SearchHistoryFragment searchHistoryFragment) {  
    searchHistoryFragmentMembersInjector.injectMembers(searchHistoryFragment);
  }

  @Override
  public void inject(HomeActivity homeActivity) {  
    homeActivityMembersInjector.injectMembers(homeActivity);
  }

  @Override
  public void inject(InviteUsersActivity inviteUsersActivity) {  
    inviteUsersActivityMembersInjector.injectMembers(inviteUsersActivity);
  }

  @Override
  public void inject(QuickReplyActivity quickReplyActivity) {  
    quickReplyActivityMembersInjector.injectMembers(quickReplyActivity);
  }

  @Override
  public void inject(SearchActivity searchActivity) {  
    searchActivityMembersInjector.injectMembers(searchActivity);
  }

  @Override
  public void inject(SearchHistoryActivity searchHistoryActivity) {  
    searchHistoryActivityMembersInjector.injectMembers(searchHistoryActivity);
  }

  @Override
  public void inject(SignedOutActivity signedOutActivity) {  
    signedOutActivityMembersInjector.injectMembers(signedOutActivity);
  }

  @Override
  public void inject(UriHandlerActivity uriHandlerActivity) {  
    uriHandlerActivityMembersInjector.injectMembers(uriHandlerActivity);
  }

  @Override
  public void inject(RoomInfoView view) {  
    roomInfoViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(ChatFragment chatFragment) {  
    chatFragmentMembersInjector.injectMembers(chatFragment);
  }

  /**
   * Overloads are chosen by the argument's static type, so a ChatFragment referenced as
   * BaseChatFragment reaches this injector rather than ChatFragment's.
   */
  @Override
  public void inject(BaseChatFragment baseChatFragment) {  
    baseChatFragmentMembersInjector.injectMembers(baseChatFragment);
  }

  @Override
  public void inject(MessageListFragment messageListFragment) {  
    messageListFragmentMembersInjector.injectMembers(messageListFragment);
  }

  @Override
  public void inject(ImagePickerView view) {  
    imagePickerViewMembersInjector.injectMembers(view);
  }

  /**
   * A no-op injection, so the fragment is left unchanged; CodePresenter has its own injector
   * below.
   */
  @Override
  public void inject(CodeFragment codeFragment) {  
    MembersInjectors.<CodeFragment>noOp().injectMembers(codeFragment);
  }

  @Override
  public void inject(ChatListFragment chatListFragment) {  
    chatListFragmentMembersInjector.injectMembers(chatListFragment);
  }

  @Override
  public void inject(FilesList view) {  
    filesListMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(OpenChatsFragment openChatsFragment) {  
    openChatsFragmentMembersInjector.injectMembers(openChatsFragment);
  }

  @Override
  public void inject(CreateRoomFragment createRoomFragment) {  
    createRoomFragmentMembersInjector.injectMembers(createRoomFragment);
  }

  @Override
  public void inject(EditMessageDialogFragment editMessageDialogFragment) {  
    editMessageDialogFragmentMembersInjector.injectMembers(editMessageDialogFragment);
  }

  @Override
  public void inject(RoomTopicChangeDialogFragment roomTopicChangeDialogFragment) {  
    roomTopicChangeDialogFragmentMembersInjector.injectMembers(roomTopicChangeDialogFragment);
  }

  @Override
  public void inject(FilesFragment filesFragment) {  
    filesFragmentMembersInjector.injectMembers(filesFragment);
  }

  @Override
  public void inject(LinksFragment linksFragment) {  
    linksFragmentMembersInjector.injectMembers(linksFragment);
  }

  @Override
  public void inject(NavigationDrawerFragment navigationDrawerFragment) {  
    navigationDrawerFragmentMembersInjector.injectMembers(navigationDrawerFragment);
  }

  /**
   * Does nothing to the engine. It gets its dependencies through the constructor when
   * chatMessageRenderEngineProvider builds it.
   */
  @Override
  public void inject(ChatMessageRenderEngine chatMessageRenderEngine) {  
    MembersInjectors.<ChatMessageRenderEngine>noOp().injectMembers(chatMessageRenderEngine);
  }

  @Override
  public void inject(InviteConfirmActivity inviteConfirmActivity) {  
    inviteConfirmActivityMembersInjector.injectMembers(inviteConfirmActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {  
    settingsActivityMembersInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(UserInfoView view) {  
    userInfoViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(RoomInfoFragment roomInfoFragment) {  
    roomInfoFragmentMembersInjector.injectMembers(roomInfoFragment);
  }

  @Override
  public void inject(DismissService dismissService) {  
    dismissServiceMembersInjector.injectMembers(dismissService);
  }

  @Override
  public void inject(NotificationRoutingService notificationRoutingService) {  
    notificationRoutingServiceMembersInjector.injectMembers(notificationRoutingService);
  }

  @Override
  public void inject(NotificationHandlerService notificationHandlerService) {  
    notificationHandlerServiceMembersInjector.injectMembers(notificationHandlerService);
  }

  @Override
  public void inject(ReplyIntentService replyIntentService) {  
    replyIntentServiceMembersInjector.injectMembers(replyIntentService);
  }

  /**
   * Sets the connection service's twelve members, including a ThreadHelper from a factory that no
   * other consumer shares.
   */
  @Override
  public void inject(ConnectionService service) {
    connectionServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(ChatInputWidget view) {  
    chatInputWidgetMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(LoginView view) {  
    loginViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(ServerDomainView view) {  
    serverDomainViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(CodeSnippetMessageView view) {  
    codeSnippetMessageViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(CoreMessageView view) {  
    coreMessageViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(HeaderMessageView view) {  
    headerMessageViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(IntegrationMessageView view) {  
    integrationMessageViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(MessageAttachmentPreview view) {  
    messageAttachmentPreviewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(LinkMessageView view) {  
    linkMessageViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(TwitterMessageView view) {  
    twitterMessageViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(MessageAttachmentView view) {  
    messageAttachmentViewMembersInjector.injectMembers(view);
  }

  /**
   * Gives the view the scoped render engine, so every message text view renders through one
   * engine.
   */
  @Override
  public void inject(MessageTextView view) {  
    messageTextViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(MessageVideoView view) {  
    messageVideoViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(RegularMessageView view) {  
    regularMessageViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(ChatHostToolbar toolbar) {  
    chatHostToolbarMembersInjector.injectMembers(toolbar);
  }

  /**
   * Receives only the four base providers. A ChatActivity or HomeActivity passed through a
   * BaseSignedInActivity reference comes here, not to its own overload.
   */
  @Override
  public void inject(BaseSignedInActivity baseSignedInActivity) {  
    baseSignedInActivityMembersInjector.injectMembers(baseSignedInActivity);
  }

  @Override
  public void inject(ChatActivity chatActivity) {  
    chatActivityMembersInjector.injectMembers(chatActivity);
  }

  @Override
  public void inject(LoginChooserView view) {  
    loginChooserViewMembersInjector.injectMembers(view);
  }

  /**
   * chatListenerProvider is not wrapped in DoubleCheck, so every call constructs a new
   * ChatListener. Callers that need one shared listener must keep the returned instance. The
   * scoped dependencies it receives, such as readStateManagerProvider, messageClientProvider and
   * renriVikXmppServiceProvider, are still shared by every listener built this way.
   */
  @Override
  public ChatListener getChatListener() {  
    return chatListenerProvider.get();
  }

  /**
   * Each call asks the unscoped set provider for a new set. The ChatStateGateway inside it is the
   * same scoped object each time, while nothing here caches the message or presence gateways.
   */
  @Override
  public Set<PacketGateway> getGateways() {  
    return setOfPacketGatewayProvider.get();
  }

  @Override
  public void inject(LaunchActivity activity) {  
    launchActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SigningInActivity activity) {  
    signingInActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(LoginActivity activity) {  
    loginActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(LoginWebViewActivity activity) {  
    loginWebViewActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(AIDWebViewWrapper activity) {  
    aIDWebViewWrapperMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ServerDomainActivity activity) {  
    serverDomainActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Sets only the session manager, the one member this type's injector takes here.
   */
  @Override
  public void inject(AbstractMessageRelativeLayout view) {  
    abstractMessageRelativeLayoutMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {  
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  @Override
  public void inject(UploadRetryHandler uploadRetryHandler) {  
    uploadRetryHandlerMembersInjector.injectMembers(uploadRetryHandler);
  }

  @Override
  public void inject(FileViewerSpan fileViewerSpan) {  
    fileViewerSpanMembersInjector.injectMembers(fileViewerSpan);
  }

  @Override
  public void inject(CodePresenter codePresenter) {  
    codePresenterMembersInjector.injectMembers(codePresenter);
  }

  @Override
  public void inject(FileAttachmentPreview view) {  
    fileAttachmentPreviewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(RegistrationIntentService registrationIntentService) {  
    registrationIntentServiceMembersInjector.injectMembers(registrationIntentService);
  }

  @Override
  public void inject(PushNotificationsService pushNotificationsService) {  
    pushNotificationsServiceMembersInjector.injectMembers(pushNotificationsService);
  }

  /**
   * No-op injection. The wrapper is built elsewhere through GCMInstanceIDWrapper_Factory and is
   * handed to RegistrationIntentService.
   */
  @Override
  public void inject(GCMInstanceIDWrapper wrapper) {  
    MembersInjectors.<GCMInstanceIDWrapper>noOp().injectMembers(wrapper);
  }

  /**
   * Collects the two modules before build(). Each setter returns this so calls can chain, and
   * calling a setter again replaces the module stored earlier.
   */
  public static final class Builder {
    /**
     * Source of the Sawyer.Tree binding. It stays null until the caller sets it or build() fills
     * in a default.
     */
    private ReleaseModule releaseModule;
  
    /**
     * Supplies the context, app, platform managers and most module bindings. build() will not
     * continue while this is null.
     */
    private AppModule appModule;
  
    /**
     * Private, so builders come only from DaggerRenriVikComponent.builder().
     */
    private Builder() {  
    }
  
    /**
     * appModule is mandatory, and a missing one fails here with an IllegalStateException naming
     * AppModule. releaseModule is optional and is defaulted to a new ReleaseModule. That default
     * is stored on the builder, so a second build() from the same builder reuses it. Each build()
     * returns a separate component with its own scoped instances, so two components never share
     * singletons such as RenriVikPrefs or HttpApi.
     */
    public RenriVikComponent build() {  
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (releaseModule == null) {
        this.releaseModule = new ReleaseModule();
      }
      // Passes the builder itself, and the constructor reads both module fields straight from it.
      // Changing the builder afterwards does not affect this component, because initialize has
      // already passed the module objects to their factories.
      return new DaggerRenriVikComponent(this);
    }
  
    /**
     * Rejects null at once through Preconditions.checkNotNull, which throws NullPointerException,
     * rather than leaving the failure for build().
     */
    public Builder appModule(AppModule appModule) {  
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  
    /**
     * Optional. A module set here replaces the default that build() would otherwise create, and
     * null is rejected the same way as for appModule.
     */
    public Builder releaseModule(ReleaseModule releaseModule) {  
      this.releaseModule = Preconditions.checkNotNull(releaseModule);
      return this;
    }
  }
}
