/*
 * Sorts search results in place by match score, highest first, and breaks ties by comparing
 * normalized titles with String.compareTo. queryScore adds up wordScore over the query's
 * whitespace tokens. It caches the total in scoreMap, keyed only by normalized title. The cache
 * lives as long as the sorter and is reused by later calls, so items with equal normalized titles
 * share one score, and a title keeps the score from the first query it was scored under.
 */
package com.renrivik.search;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ChatItemSorter {
    /**
     * Ranks for a single token, from weakest to strongest match. Only one of them applies per
     * token.
     */
    private static final int MENTION_NAME_PREFIX_SCORE = 1;
    private static final int TITLE_WORD_PREFIX_SCORE = 2;
    private static final int TITLE_PREFIX_SCORE = 3;
    private static final int AT_SEARCH_CONTAINS_SCORE = 4;
    private static final int AT_SEARCH_PREFIX_SCORE = 5;
    private static final int AT_SEARCH_EXACT_SCORE = 6;
    /**
     * Added once per token, even when nothing matched. An auto-joined item matching nothing on a
     * one-word query scores 256 and so outranks an exact mention match worth 6.
     */
    private static final int AUTOJOIN_SCORE_ADJUSTMENT = 256;

    private Map<String, Integer> scoreMap = new HashMap<String, Integer>();

    public List<SearchResultListItem> sortSearchResults(List<SearchResultListItem> items, String queryText) {
        final String query = StringUtils.stripAccents(queryText.toLowerCase(Locale.getDefault()));

        Collections.sort(items, new Comparator<SearchResultListItem>() {
            @Override
            public int compare(SearchResultListItem item1, SearchResultListItem item2) {
                int score1 = queryScore(item1, query);
                int score2 = queryScore(item2, query);

                // If scores are equal, sort by normalized title. Else sort by score.
                return score1 == score2 ? (item1.getNormalizedTitle().compareTo(item2.getNormalizedTitle())) : (score2 - score1);
            }
        });
        return items;
    }

    private int queryScore(SearchResultListItem item, String query) {
        // The cache is checked first, so a cached total is returned even for an empty query.
        Integer score = scoreMap.get(item.getNormalizedTitle());
        if (score != null) {
            return score;
        }
        // An empty query scores 0 and is not cached. A whitespace-only query splits to no words
        // and caches 0.
        if (query.length() == 0) {
            return 0;
        }
        score = 0;
        for (String word : StringUtils.split(query)) {
            score += wordScore(item, word);
        }
        scoreMap.put(item.getNormalizedTitle(), score);
        return score;
    }

    private int wordScore(SearchResultListItem item, String word) {
        int score = 0;
        // A bare "@" on a user skips the mention ranks and goes through the title checks with "@"
        // as the word.
        boolean nakedAtSearch = word.startsWith("@") && word.length() == 1;
        // The mention ranks apply only to users. A room with "@ab" falls through to the title
        // checks using the literal "@ab".
        if (word.startsWith("@") && !nakedAtSearch && itemIsAUser(item)) {
            String mentionToken = word.substring(1);
            if (item.getSecondarySearchValue().equals(mentionToken)) {
                // Mention name exactly matches query.
                score = AT_SEARCH_EXACT_SCORE;

            } else if (item.getSecondarySearchValue().startsWith(mentionToken)) {
                // An exact '@' search for a mention name that starts with the query word.
                score = AT_SEARCH_PREFIX_SCORE;

            } else if (item.getSecondarySearchValue().contains(mentionToken)) {
                // An exact '@' search for the mention name that contains a substring of the query.
                score = AT_SEARCH_CONTAINS_SCORE;
            }
        } else if (StringUtils.startsWith(item.getNormalizedTitle(), word)) {
            // Title starts with the query word.
            score = TITLE_PREFIX_SCORE;

        } else if (titleWordMatchesQuery(item, word)) {
            // A word in the title matches the query word.
            score = TITLE_WORD_PREFIX_SCORE;

        } else if (StringUtils.startsWith(item.getSecondarySearchValue(), word)) {
            // A mention name matches the query word.
            score = MENTION_NAME_PREFIX_SCORE;
        }

        if (item.getAutoJoin()) {
            score += AUTOJOIN_SCORE_ADJUSTMENT;
        }

        return score;
    }

    /**
     * True when any lowercased title word starts with the query word.
     */
    private boolean titleWordMatchesQuery(SearchResultListItem item, String word) {
        boolean titleWordMatchesQuery = false;
        for (String title_token : item.getTokens()) {
            if (StringUtils.startsWith(title_token, word)) {
                titleWordMatchesQuery = true;
                break;
            }
        }
        return titleWordMatchesQuery;
    }

    private boolean itemIsAUser(SearchResultListItem item) {
        return item.getType() == SearchResultListItem.USER_TYPE;
    }
}
