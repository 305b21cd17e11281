package com.renrivik.controls;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.renrivik.R;
import com.renrivik.adapters.EmoticonAdapter;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.model.Emoticon;
import com.renrivik.repositories.EmoticonRepository;

import java.text.BreakIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Watches an EditText and shows a grid of emoticons matching the "(" prefix being typed. Tapping
 * one completes it in the field.
 */
public class EmoticonAutoCompleter implements
        TextWatcher
{
    private static final String EMOTICON_OPENING_DELIMITER = "(";
    private static final String EMOTICON_CLOSING_DELIMITER = ")";

    private Handler autoCompleteHandler = new Handler();
    private Runnable emoticonUpdateRunnable = null;
    /**
     * Group 1 is the last "(" through the end of the text, including its partial shortcut and any
     * trailing whitespace. Group 2 always matches empty.
     */
    private static Pattern EMOTICON_REPLACE_PATTERN = Pattern.compile(".*(\\(\\S*\\s*)$(\\S*)$");
    /**
     * Matches only when the text ends in "(" followed by word characters. Group 1 is the partial
     * shortcut and may be empty. DOTALL lets earlier lines contain newlines.
     */
    private static Pattern EMOTICON_SEARCH_PATTERN = Pattern.compile(".*(?<=|^)\\((\\w*)$", Pattern.DOTALL);
    private final ViewGroup content;
    private final EditText input;
    private EmoticonAdapter adapter;
    private final GridView gridView;

    public EmoticonAutoCompleter(Context context,
                                 EmoticonRepository repository,
                                 EmoticonAutocompleteLoader loader,
                                 ViewGroup container,
                                 EditText input)
    {
        content = container;
        this.input = input;
        this.input.addTextChangedListener(this);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to the container, so content.findViewById below finds the grid.
        inflater.inflate(R.layout.emoticon_list_grid_view, content, true);

        gridView = (GridView) content.findViewById(R.id.emoticon_list);

        adapter = new EmoticonAdapter(repository.observe(), loader);
        // The adapter's subscription lasts until onDestroy, which the owner must call.
        adapter.subscribeToRepo();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Emoticon emoticon = adapter.getItem(position);
                autoComplete(input, emoticon.shortcut);
                hideEmoticonAutocomplete();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        //noop
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        //noop
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        evaluateEmoticonAutocomplete(editable.toString());
    }

    private void evaluateEmoticonAutocomplete(final String newText)
    {
        autoCompleteHandler.removeCallbacks(emoticonUpdateRunnable);

        final Matcher matcher = EMOTICON_SEARCH_PATTERN.matcher(newText);

        // For example, "hello (sm" filters on "sm", and "hello (" filters on "". Once a space
        // follows the partial shortcut there is no match, and the grid hides.
        if (matcher.matches())
        {
            adapter.updateShortcutNameFilter(matcher.group(1));
            if (adapter.getCount() > 0)
            {
                showEmoticonAutocomplete();
            }
            else
            {
                hideEmoticonAutocomplete();
            }
        }
        else
        {
            hideEmoticonAutocomplete();
        }
    }

    private void hideEmoticonAutocomplete()
    {
        gridView.setVisibility(View.GONE);
    }

    private void showEmoticonAutocomplete()
    {
        gridView.setVisibility(View.VISIBLE);
    }

    /**
     * Completes the emoticon at the cursor of {@code view} with {@code shortcut} wrapped in parentheses.
     *
     * @param view     The input field which contains the partial emoticon
     * @param shortcut The shortcut which will be inserted
     */
    public static void autoComplete(EditText view, String shortcut)
    {
        int cursorPos = view.getSelectionEnd();
        String inputText = view.getText().toString();
        final String newText;
        final int newCursorPos;

        // When the cursor is at the end right after "(", the shortcut, ")" and a space are
        // appended. For example, "hi (" with smile gives "hi (smile) " with the cursor at 11.
        if (cursorPos == inputText.length() && inputText.endsWith(EMOTICON_OPENING_DELIMITER))
        {
            newText = String.format("%s%s%s ", inputText, shortcut, EMOTICON_CLOSING_DELIMITER);
            newCursorPos = newText.length();
        }
        else if (cursorPos == inputText.length())
        {
            String previousText = replaceLastEmoticon(inputText, shortcut);
            previousText = String.format("%s ", previousText);
            newCursorPos = previousText.length();
            newText = previousText;
        }
        
        // The cursor is somewhere in the middle of the input field
        else
        {
            String replacement = " ";
            // The text is split after the token at the cursor. The part after it is put back
            // unchanged after the replacement.
            String previousText = getPreviousTextIncludingEmoticon(inputText, cursorPos);
            final int positionAfterEmoticon;

            // If the previous text is not the same as the input, AND ends with a close delimiter, it might still
            // contain the emoticon. Remove whatever is trailing that, and perform the replacement on the previous text.
            if (!previousText.equals(inputText) && previousText.endsWith(EMOTICON_CLOSING_DELIMITER))
            {
                replacement = StringUtils.replaceOnce(inputText, previousText, "");
                previousText = replaceLastEmoticon(previousText, shortcut);
                positionAfterEmoticon = previousText.length();
            }
            else if (!previousText.endsWith(EMOTICON_CLOSING_DELIMITER))
            {
                replacement = StringUtils.replaceOnce(inputText, previousText, "");
                boolean previousTextEndsWithSpace = previousText.endsWith(" ");
                previousText = replaceLastEmoticon(previousText, shortcut);

                // Keep the trailing space of the replaced text
                if (previousTextEndsWithSpace)
                {
                    previousText = String.format("%s ", previousText);
                }

                positionAfterEmoticon = previousText.length();
            }
            else
            {
                previousText = replaceLastEmoticon(previousText, shortcut);
                // The cursor goes one past the emoticon, which is after the single space appended
                // below.
                positionAfterEmoticon = String.format("%s ", previousText).length();
            }
            newText = previousText + replacement;
            newCursorPos = positionAfterEmoticon;
        }
        // setText fires afterTextChanged again, so the filter is re-checked on the completed text
        // and the grid normally hides.
        view.setText(newText);
        view.setSelection(newCursorPos);
    }

    private static String replaceLastEmoticon(String text, String shortcut)
    {
        Matcher matcher = EMOTICON_REPLACE_PATTERN.matcher(text);
        if (matcher.find())
        {
            // groupCount is 2, so this is group 1, the span that gets replaced. Because that span
            // includes trailing whitespace, "hi (sm " also becomes "hi (smile)".
            final int replaceAllMatcherGroup = matcher.groupCount() - 1;

            String start = text.substring(0, matcher.start(replaceAllMatcherGroup));
            String end = text.substring(matcher.end(replaceAllMatcherGroup));

            text = String.format("%s(%s)%s", start, shortcut, end);
        }
        return text;
    }

    /**
     * A helper function which will detect both emoticons and normal words in a string.
     *
     * @param completeText  The string which needs to be broken apart
     * @param cursorPos     The position of the cursor within completeText
     *
     * @return              The text from the start up to the end of the token at the cursor
     */
    static String getPreviousTextIncludingEmoticon(String completeText, int cursorPos)
    {
        int completeTextLength = completeText.length();
        // Extends the token end by one character past the word boundary, to take in a closing ")"
        // or a space.
        int textOffset = 1;

        // Get the next word or emoticon
        BreakIterator it = BreakIterator.getWordInstance();
        it.setText(completeText);
        // Returns BreakIterator.DONE (-1) when no boundary follows the cursor. cursorPos must be
        // within 0..length.
        int nextPos = it.following(cursorPos);
        int tokenEndPos;

        String preceeding = completeText.substring(0, cursorPos);
        // Text up to one character past the next boundary, clipped to the text length.
        String following = completeText.substring(0, Math.min(completeTextLength, nextPos + 1 ));

        //
        // There are quite a few conditions which need to be considered when attempting to retrieve the next token. The
        // main issue is that of detecting an emoticon and smartly retrieving it. We already know that an emoticon
        // shortcut can contain uppercase or lowercase letters, along with numbers and some symbols. Fortunately,
        // these symbols do not overlap with delimiters, so let's try to make sure we catch each scenario we
        // may run into:
        //
        // Given the string (). Since this string ends with an open paren, I will assume that the user ended up
        // with a () object, and that the cursor is placed inside the pair of parenthesis. This is a different use
        // case then the opposite, which is making sure to ignore pairs of parenthesis which are not valid
        // emoticons.
        if(completeText.endsWith(EMOTICON_OPENING_DELIMITER) && cursorPos == completeText.length())
        {
            tokenEndPos = completeText.length();
        }

        // Attempt to match a (token(my or (in the middle of a sentence. In both cases, we will want the "("
        // character to be highlighted. Otherwise, highlight up until the end of that token.
        else if (preceeding.endsWith(EMOTICON_OPENING_DELIMITER) &&
                 !following.endsWith(EMOTICON_CLOSING_DELIMITER) &&
                 !following.endsWith(" "))
        {
            tokenEndPos = preceeding.length();
        }

        // The following text seems to contain a white space immediately after the "(" character. Highlight from
        // the beginning of the string until the next white space.
        else if (preceeding.endsWith(EMOTICON_OPENING_DELIMITER) &&
                 !following.endsWith(EMOTICON_CLOSING_DELIMITER) &&
                 following.endsWith(" "))
        {
            tokenEndPos = following.length();
        }

        // When there are not enough characters after nextPos, or the text up to it ends with a "(" character,
        // stop at nextPos.
        else if (completeText.length() < nextPos + textOffset ||
                 completeText.substring(0, nextPos + textOffset).endsWith(EMOTICON_OPENING_DELIMITER))
        {
            tokenEndPos = completeText.length() >= nextPos + textOffset ? nextPos : completeText.length();
        }

        // Include the token at the cursor position, as there is room to make a call to getNextPos and the token
        // does not start with a "(" character.
        else
        {
            tokenEndPos = nextPos + textOffset >= completeText.length() ? completeText.length() : nextPos + textOffset;
        }

        return completeText.substring(0, tokenEndPos);
    }

    /**
     * Releases the adapter's repository subscription. The owner calls this when it is destroyed.
     */
    public void onDestroy()
    {
        adapter.onDestroy();
    }
}
