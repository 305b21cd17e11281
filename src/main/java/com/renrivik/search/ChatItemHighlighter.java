/*
 * Builds a display title with bold spans showing where a search query matched a result. The
 * constructor lowercases the query, strips its accents and splits it on whitespace into tokens
 * once, and each decorateItem call reuses them. Each token adds bold spans to a copy of the item's
 * title and a copy of its secondary search value. The two copies are then joined as "title
 * @mention" whenever the secondary value is non-empty. The shape of the token picks the rule: "@"
 * plus one character, a single character, or anything longer.
 */
package com.renrivik.search;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ChatItemHighlighter {
    private String query;
    private String[] tokens;

    public ChatItemHighlighter(String queryText) {
        query = queryText;
        // Whitespace-only or empty text gives an empty array, so no spans are added; for example
        // "Café  Bar" gives ["cafe", "bar"].
        tokens = StringUtils.split(StringUtils.stripAccents(queryText.toLowerCase(Locale.getDefault())));
    }

    public SearchResultDecorator decorateItem(SearchResultListItem item) {
        // Span offsets are found in the normalized title but applied to the display title, so they
        // only line up when both have the same length. An empty query also gets the plain title.
        if (query.length() == 0 || item.getNormalizedTitle().length() != item.getTitle().length()) {
            return unhighlightedDecoratorForItem(item);
        }

        // Each decoration starts from fresh copies, so spans from earlier items or calls never
        // carry over.
        SpannableString boldTitle = new SpannableString(item.getTitle());
        SpannableString boldMention = new SpannableString(item.getSecondarySearchValue());

        // Spans accumulate across tokens, and overlapping bold ranges simply render bold.
        for (String token : tokens) {
            applyStylingForToken(item, boldTitle, boldMention, token);
        }
        SpannableString fullTitle = appendMentionNameToTitle(boldTitle, boldMention);
        return new SearchResultDecorator(item, fullTitle);
    }

    private void applyStylingForToken(SearchResultListItem item, SpannableString boldTitle, SpannableString boldMention, String queryToken) {
        // A token like "@j" bolds only a mention that starts with "j" and leaves the title
        // untouched. A bare "@" has length 1, so it takes the single-character branch.
        if (queryToken.length() == 2 && queryToken.startsWith("@")) {
            // An '@' search to find one letter users.
            String mentionToken = queryToken.substring(1);
            highlightForSingleCharacterAtMatch(item, boldMention, mentionToken);

        } else if (queryToken.length() == 1) {
            //Single character search for prefix matches.
            highlightForSingleCharacterMatch(item, boldTitle, boldMention, queryToken);

        } else {
            // Multi-character search, with or without a leading '@'.
            highlightForMultiCharacterMatch(item, boldTitle, boldMention, queryToken);
        }
    }

    private void highlightForMultiCharacterMatch(SearchResultListItem item, SpannableString boldTitle, SpannableString boldMention, String queryToken) {
        styleSpannableForQueryToken(boldTitle, item.getNormalizedTitle(), queryToken);

        String mentionToken = queryToken.startsWith("@") ? queryToken.substring(1) : queryToken;
        styleSpannableForQueryToken(boldMention, item.getSecondarySearchValue(), mentionToken);
    }

    /**
     * Bolds letters that start a word. The flag starts true so index 0 counts: in "big blue" with
     * "b", offsets 0 and 4 are bolded.
     */
    private void highlightForSingleCharacterMatch(SearchResultListItem item, SpannableString boldTitle, SpannableString boldMention, String singleCharQuery) {
        String title = item.getNormalizedTitle();
        char firstLetter = singleCharQuery.charAt(0);
        boolean lastCharWasWhiteSpace = true;
        int index = 0;
        for (char chr : title.toCharArray()) {
            if (lastCharWasWhiteSpace && chr == firstLetter) {
                emboldenString(boldTitle, index, index + 1);
            }
            lastCharWasWhiteSpace = Character.isWhitespace(chr);
            index++;
        }
        highlightForSingleCharacterAtMatch(item, boldMention, singleCharQuery);
    }

    /**
     * Only the mention's first character is ever bolded here.
     */
    private void highlightForSingleCharacterAtMatch(SearchResultListItem item, SpannableString boldMention, String singleCharQuery) {
        // Bold the first letter of the mention name when it starts with the query character.
        if (item.getSecondarySearchValue().startsWith(singleCharQuery)) {
            emboldenString(boldMention, 0, 1);
        }
    }

    /**
     * Finds non-overlapping occurrences from left to right. For title "aaaa" and token "aa" it
     * bolds [0,2) and [2,4). Tokens from split are non-empty, so each step advances.
     */
    private void styleSpannableForQueryToken(SpannableString displayTitle, String title, String queryToken) {
        int token_index = 0;
        while (true) {
            token_index = title.indexOf(queryToken, token_index);
            if (token_index < 0) {
                // indexOf returned -1. It's done searching.
                break;
            }
            emboldenString(displayTitle, token_index, token_index + queryToken.length());
            token_index += queryToken.length();
        }
    }

    private void emboldenString(SpannableString displayTitle, int start, int end) {
        // Each call creates its own StyleSpan, because setting the same span object again on a
        // Spannable moves it instead of adding a second one.
        displayTitle.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
    }

    /**
     * The builder keeps the spans of both parts, and the " @" separator stays unstyled. Rooms have
     * an empty secondary value, so they get their title alone.
     */
    private SpannableString appendMentionNameToTitle(SpannableString title, SpannableString mentionName) {
        if (mentionName.length() != 0) {
            SpannableStringBuilder fullTitle = new SpannableStringBuilder(title);
            fullTitle.append(" @");
            fullTitle.append(mentionName);
            return SpannableString.valueOf(fullTitle);
        }
        return title;
    }

    /**
     * Users always get " @" and their mention appended, while rooms show only their title.
     */
    private SearchResultDecorator unhighlightedDecoratorForItem(SearchResultListItem item) {
        SpannableString title;
        if (item.getType() == SearchResultListItem.USER_TYPE) {
            title = new SpannableString(item.getTitle() + " @" + item.getSecondarySearchValue());
        } else {
            title = new SpannableString(item.getTitle());
        }
        return new SearchResultDecorator(item, title);
    }
}
