/*
 * Marks "@word" mentions with a clickable MentionSpan. The validator decides whether a match gets
 * a span at all and whether it is drawn in the self-mention style. A click passes the widget and
 * the matched text to the MentionClickListener.
 */
package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.renrivik.renderEngine.spans.MentionSpan;

import java.util.regex.Pattern;

public class MentionMatcher extends SpanMatcher {
    private final IMentionValidatior validator;
    private final MentionClickListener listener;

    public MentionMatcher(IMentionValidatior validator, MentionClickListener listener) {
        this.validator = validator;
        this.listener = listener;
    }

    @Override
    public Pattern compilePattern() {
        // Word characters after "@", ending at a word boundary. "@ann," matches "@ann", while a
        // lone "@" does not.
        return Pattern.compile("@(\\w+)\\b");
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder spannableStringBuilder, int start, int end, final String matchText, Drawable.Callback hostView) {
        // The self-mention check comes first, so a mention of the current user gets a span even
        // when isValidMention rejects it.
        boolean isMentioningSelf = validator.isMeMention(matchText);
        if (!validator.isValidMention(matchText) && !isMentioningSelf) {
            return;
        }

        // The anonymous span keeps matchText, so each click reports the text of its own mention
        // and not the current contents of the builder.
        spannableStringBuilder.setSpan(new MentionSpan(isMentioningSelf) {
                            @Override
                            public void onClick(View widget) {
                                listener.onMentionClick(widget, matchText);
                            }
                        }, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The regex setters are not used in this class.
     */
    public interface IMentionValidatior {
        boolean isMeMention(String mention);

        boolean isValidMention(String mention);

        void setCustomRegex(Pattern pattern);

        void clearCustomRegex();
    }

    public interface MentionClickListener {
        void onMentionClick(View widget, String mention);
    }
}
