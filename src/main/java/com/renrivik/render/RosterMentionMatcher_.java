/*
 * Lazily creates one shared RosterMentionMatcher, passing the application context to its
 * constructor and then setting its app and userRepository fields.
 */
package com.renrivik.render;

import com.renrivik.RenriVikApplication_;

public final class RosterMentionMatcher_
        extends RosterMentionMatcher
{

    private static RosterMentionMatcher_ instance_;

    private android.content.Context context_;

    private RosterMentionMatcher_(android.content.Context context) {
        super(context);
        context_ = context;
    }

    public static RosterMentionMatcher_ getInstance_(android.content.Context context) {
        if (instance_ == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RosterMentionMatcher_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The application object comes from a static accessor rather than from the context passed
        // in.
        app = RenriVikApplication_.getInstance();
        // No afterInject call follows. Both fields are set only after the superclass constructor
        // has run, so that constructor cannot use them.
        userRepository = com.renrivik.repositories.UserRepository_.getInstance_(context_);
    }

}
