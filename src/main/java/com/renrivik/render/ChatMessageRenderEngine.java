/*
 * Sets up a RenderEngine for chat messages and handles taps on mentions. The constructor registers
 * the injected span matchers first, then a MentionMatcher that wraps the roster matcher with this
 * engine as its click listener. It then adds one emoticon matcher per static emoticon, and finally
 * tag handlers for the icon font, styled spans, code and lists. A mention tap strips the leading
 * @, looks up the user by blocking on the repository, and either opens a chat with that user's JID
 * or shows a short toast.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import com.renrivik.R;
import com.renrivik.model.Emoticon;
import com.renrivik.model.User;
import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.RenderEngine;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.ExplicitEmoticonMatcher;
import com.renrivik.renderEngine.matchers.MentionMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.renderEngine.taghandlers.AuiIconTagHandler;
import com.renrivik.renderEngine.taghandlers.CodeTagHandler;
import com.renrivik.renderEngine.taghandlers.RenriVikStyledSpanHandler;
import com.renrivik.renderEngine.taghandlers.ListTagHandler;
import com.renrivik.repositories.StaticEmoticons;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ChatMessageRenderEngine extends RenderEngine implements MentionMatcher.MentionClickListener {

    private final Context context;
    private final EmoticonMatcher.EmoticonProvider emoticonProvider;
    private final UserRepository userRepo;
    private final AppStateManager appState;

    public ChatMessageRenderEngine(@Sync ImageProvider syncProvider,
                                   @Async ImageProvider asyncProvider,
                                   Context context,
                                   RosterMentionMatcher mentionMatcher,
                                   Set<SpanMatcher> matchers,
                                   EmoticonMatcher.EmoticonProvider emoticonProvider,
                                   UserRepository userRepo,
                                   AppStateManager appState) {
        super(syncProvider, asyncProvider);
        this.context = context;
        this.emoticonProvider = emoticonProvider;
        this.userRepo = userRepo;
        this.appState = appState;
        // The injected matchers are registered before the mention and emoticon matchers added
        // below.
        for (SpanMatcher matcher : matchers) {
            addMatcher(matcher);
        }
        // Passing this as the listener routes mention clicks to onMentionClick.
        addMatcher(new MentionMatcher(mentionMatcher, this));
        addStaticEmoticonMatchers();
        // The font is read from the app assets each time an engine is constructed.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "atlassianicons.ttf");

        addTagHandlerExtension(new AuiIconTagHandler(tf));
        addTagHandlerExtension(new RenriVikStyledSpanHandler());
        addTagHandlerExtension(new CodeTagHandler());
        // The list indent comes from the standard_message_space dimension, converted to pixels.
        addTagHandlerExtension(new ListTagHandler(context.getResources().getDimensionPixelSize(R.dimen.standard_message_space)));
    }

    private void addStaticEmoticonMatchers() {
        // Adds one matcher per StaticEmoticons entry, each built from that entry's regex and
        // sharing the same emoticon provider.
        for (Emoticon e : StaticEmoticons.EMOTICONS) {
            addMatcher(new ExplicitEmoticonMatcher(emoticonProvider, e.regex));
        }
    }

    @Override
    public void onMentionClick(View view, String name) {
        // Null or empty names are ignored.
        if (StringUtils.isEmpty(name)) {
            return;
        }
        // Only the first @ is removed, so "@@bob" becomes "@bob". toBlocking().first() blocks the
        // calling thread until the repository emits, and throws if the repository completes
        // without emitting.
        User user = userRepo.getUserByMentionName(name.replaceFirst("@","")).toBlocking().first();
        if (user != null) {
            // The chat opens from the tapped view's context, while the toast below uses the
            // engine's own context.
            appState.showChat(view.getContext(), user.jid, true);
        } else {
            // The message shows the name exactly as clicked, still including its @.
            Toast.makeText(context, String.format("Oops! Can't find %s", name), Toast.LENGTH_SHORT).show();
        }
    }

}
