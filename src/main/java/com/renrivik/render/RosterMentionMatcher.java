package com.renrivik.render;

import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikUser;
import com.renrivik.renderEngine.matchers.MentionMatcher;
import com.renrivik.repositories.UserRepository;

import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of {@link MentionMatcher.IMentionValidatior} using the {@link UserRepository} and the current session's {@link com.renrivik.model.RenriVikUser}.
 */
public class RosterMentionMatcher implements MentionMatcher.IMentionValidatior {

    @Inject RenriVikApplication app;
    @Inject UserRepository userRepository;
    private Pattern customRegex; //when set, used instead of the repository's mention regex

    /**
     * Both fields are set here and set again by the members injector when built through the
     * factory.
     */
    public RosterMentionMatcher(final RenriVikApplication app, final UserRepository userRepository) {
        this.app = app;
        this.userRepository = userRepository;
    }

    /**
     * Check if the input string represents a valid mention.
     */
    @Override
    public boolean isValidMention(final String mention) {
        // Null or empty input is never a mention.
        if (StringUtils.isEmpty(mention)) {
            return false;
        }

        // A custom pattern replaces the roster pattern entirely. matches() requires the whole
        // string to match.
        if (customRegex != null) {
            return customRegex.matcher(mention).matches();
        }

        Pattern rosterRegex = userRepository.getMentionRegex();
        // Without a roster pattern nothing counts as a valid mention.
        if (rosterRegex != null)
            return rosterRegex.matcher(mention).matches();
        else
            return false;
    }

    /**
     * Check if the input string is the current authenticated user.
     */
    @Override
    public boolean isMeMention(final String mention) {
        if (StringUtils.isEmpty(mention)) {
            return false;
        }

        RenriVikUser user = null;
        // No session or no user means nothing is a self mention.
        if (app.getCurrentSession() != null && app.getCurrentSession().user != null) {
            user = app.getCurrentSession().user;
        }
        // The user's nameRegex is applied with find(), so a hit anywhere in the string counts,
        // unlike the full match in isValidMention.
        if (null == user) {
            return false;
        }

        //find self mention
        return user.nameRegex.matcher(mention).find();
    }

    @Override
    public void setCustomRegex(final Pattern pattern) {
        this.customRegex = pattern;
    }

    @Override
    public void clearCustomRegex() {
        this.customRegex = null;
    }
}
