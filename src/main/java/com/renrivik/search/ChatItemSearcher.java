/*
 * Filters search items down to those that match every whitespace-separated token of a query. The
 * query is trimmed, lowercased, stripped of accents and split. Each token then narrows the list
 * left by the previous one, so the results are an AND over all tokens and keep the input order.
 * The form of the token picks the rule: a bare "@", "@" with one character, "@" with more, one
 * plain character, or a longer plain token. The list given to the constructor is copied before
 * filtering and is never changed here.
 */
package com.renrivik.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ChatItemSearcher {
    private List<SearchResultListItem> allSearchItems;

    public ChatItemSearcher(List<SearchResultListItem> searchItems) {
        allSearchItems = searchItems;
    }

    public List<SearchResultListItem> itemsMatchingQuery(String queryText) {
        String query = StringUtils.stripAccents(queryText.trim().toLowerCase(Locale.getDefault()));
        // With an empty or whitespace-only query, split yields no tokens and this full copy is
        // returned.
        List<SearchResultListItem> items = new ArrayList<SearchResultListItem>(allSearchItems);

        for (String token : StringUtils.split(query)) {
            if (token.equals("@")) {
                /* The purpose of this special casing is to handle room searches that start with an '@' and
                 weed out all non-matching room results.
                  The idea is to catch the specific case of an exact "@" search token
                   and pre-filter the results, before sending the results to the otherwise generic results filtering code.
                 */
                items = removeNonMatchingItemsForNakedAtSearch(items);
            } else if (token.startsWith("@")) {
                // The mention rules compare against the part after "@", while the title rules
                // still use the whole token, "@" included.
                String mentionToken = token.substring(1);
                if (mentionToken.length() == 1) {
                    // Keeps a mention that starts with the letter, or a title that contains the
                    // literal two-character token such as "@j".
                    items = removeNonMatchingItemsForSingleCharacterAtSearch(token, mentionToken, items);
                } else {
                    // For "@bob", this keeps a mention containing "bob" or a title containing
                    // "@bob".
                    items = removeNonMatchingItemsFromResults(token, mentionToken, items);
                }
            } else if (token.length() == 1) {
                // A one-letter plain token matches only at word starts, not anywhere in the text.
                items = removeNonMatchingItemsFromResultsSingleChar(token, items);
            } else {
                items = removeNonMatchingItemsFromResults(token, token, items);
            }
        }

        return items;
    }

    /**
     * Matches by substring on either field. Rooms return "" as their secondary value, which never
     * contains a non-empty token, so rooms match only through their title.
     */
    private List<SearchResultListItem> removeNonMatchingItemsFromResults(String queryToken, String mentionQuery, List<SearchResultListItem> searchResults) {
        List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();

        for (SearchResultListItem searchItem : searchResults) {
            if (searchItem.getSecondarySearchValue().contains(mentionQuery) || searchItem.getNormalizedTitle().contains(queryToken)) {
                filteredItems.add(searchItem);
            }
        }
        return filteredItems;
    }

    private List<SearchResultListItem> removeNonMatchingItemsForSingleCharacterAtSearch(String searchText, String mentionQuery, List<SearchResultListItem> searchItems) {
        List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();
        for (SearchResultListItem searchItem : searchItems) {
            // Prefix test on the mention. A room's empty value never starts with a non-empty
            // letter.
            if (searchItem.getSecondarySearchValue().startsWith(mentionQuery) || searchItem.getNormalizedTitle().contains(searchText)) {
                filteredItems.add(searchItem);
            }
        }
        return filteredItems;
    }

    private List<SearchResultListItem> removeNonMatchingItemsForNakedAtSearch(List<SearchResultListItem> searchResults) {
        List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();
        for (SearchResultListItem searchItem : searchResults) {
            // For the naked "@" search case, anything that is a user, or has a title word starting with "@" is kept, all else is removed.
            if (itemIsAUser(searchItem) || itemContainsWordStartingWithQuery("@", searchItem)) {
                filteredItems.add(searchItem);
            }
        }
        return filteredItems;
    }

    private List<SearchResultListItem> removeNonMatchingItemsFromResultsSingleChar(String queryToken, List<SearchResultListItem> searchResults) {
        List<SearchResultListItem> filteredItems = new ArrayList<SearchResultListItem>();
        for (SearchResultListItem searchItem : searchResults) {
            if (searchItem.getSecondarySearchValue().startsWith(queryToken) || itemContainsWordStartingWithQuery(queryToken, searchItem)) {
                filteredItems.add(searchItem);
            }
        }
        return filteredItems;
    }

    /**
     * The tokens are the item's lowercased title split on whitespace. Returns at the first word
     * that has the prefix.
     */
    private boolean itemContainsWordStartingWithQuery(String queryToken, SearchResultListItem searchItem) {
        for (String title_token : searchItem.getTokens()) {
            if (title_token.startsWith(queryToken)) {
                return true;
            }
        }
        return false;
    }

    private boolean itemIsAUser(SearchResultListItem searchItem) {
        return searchItem.getType() == SearchResultListItem.USER_TYPE;
    }
}
