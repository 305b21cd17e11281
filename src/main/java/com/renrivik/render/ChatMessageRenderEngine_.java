/*
 * Lazily builds one shared ChatMessageRenderEngine, then fills its collaborators from their own
 * getInstance_ methods before calling afterInject. Most of the collaborators shown here are
 * singletons, so the engine shares its matchers and image providers with any other caller of those
 * factories. Each factory in turn wires its own dependencies, so the first call here can construct
 * a whole chain of objects.
 */
package com.renrivik.render;

public final class ChatMessageRenderEngine_
        extends ChatMessageRenderEngine
{

    private static ChatMessageRenderEngine_ instance_;
    private android.content.Context context_;

    private ChatMessageRenderEngine_(android.content.Context context) {
        super(context);
        context_ = context;
    }

    public static ChatMessageRenderEngine_ getInstance_(android.content.Context context) {
        if (instance_ == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ChatMessageRenderEngine_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * All eight fields are assigned before afterInject runs, so that method can rely on every
     * collaborator being set.
     */
    private void init_() {
        syncImageProvider = CacheImageProvider_.getInstance_(context_);
        mentionMatcher = RosterMentionMatcher_.getInstance_(context_);
        asyncImageProvider = NetworkedImageProvider_.getInstance_(context_);
        emoticonProvider = com.renrivik.data.EmoticonDrawableLoader_.getInstance_(context_);
        scumbagifyMatcher = ScumbagifyMatcher_.getInstance_(context_);
        appState = com.renrivik.services.AppStateManager_.getInstance_(context_);
        emoticonMatcher = EmoticonRepoMatcher_.getInstance_(context_);
        userRepo = com.renrivik.repositories.UserRepository_.getInstance_(context_);
        afterInject();
    }

}
