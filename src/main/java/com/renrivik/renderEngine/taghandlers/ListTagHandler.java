/*
 * Renders HTML ol, ul and li tags into an Editable as indented bullet or numbered lines. A stack
 * of list records tracks nesting: an opening ol or ul pushes a record, a closing one pops it, and
 * each li reads the top record for its bullet and uses the stack depth for its indent. An opening
 * li puts a zero-width margin span at the current end of the text. A closing li stretches the last
 * such span over the item's text. Tags must arrive in document order, because each li uses
 * whatever list is on top of the stack at that moment.
 */
package com.renrivik.renderEngine.taghandlers;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.LeadingMarginSpan;

import com.renrivik.renderEngine.ExtensibleTagHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class ListTagHandler implements ExtensibleTagHandler.TagHandlerExtension {
    public static final String ORDERED_LIST = "ol";
    public static final String UN_ORDERED_LIST = "ul";
    public static final String BULLET = "\u2022";
    public static final char NEWLINE = '\n';
    public static final String TRAILING_SPACE = "  ";
    /**
     * This is needed to support nested lists. When we begin a li handling we need to know what the
     * current list is so that we can give a proper bullet when we get to the end. And then when we
     * get to the end of that list we need to pop one off the stack as we are that much closer to the
     * outer list.
     */
    private List<HtmlListTag> parentTags = new ArrayList<>();

    /**
     * Margin added per nesting level, in the pixel units LeadingMarginSpan uses; it is multiplied
     * by the stack depth for each item.
     */
    private final int indentSize;

    public ListTagHandler(int indentSize) {
        this.indentSize = indentSize;
    }

    /**
     * Returns true only for ol, ul or li tags processed without an exception, and false for any
     * other tag. Exceptions are swallowed, so a closing ol or ul with an empty stack (remove(-1))
     * is simply reported as unhandled.
     */
    @Override
    public boolean handleTag(final boolean opening, final String tag, Attributes attributes, Editable editor,
                             final XMLReader reader) {
        boolean handled = false;

        try {
            if(isTagAListTag(tag)) {
                if(opening) {
                    HtmlListTag htmlList = createListTag(tag);
                    parentTags.add(htmlList);
                } else {
                    int pendingRemoval = parentTags.size() - 1;
                    parentTags.remove(pendingRemoval);
                }
            } else if("li".equalsIgnoreCase(tag)) {
                // An li outside any list calls get(-1), which throws; the catch below turns that
                // into a false return with nothing written.
                HtmlListTag pendingList = parentTags.get(parentTags.size() - 1);
                handleSpan(opening, editor, pendingList);
            } else {
                return handled;
            }

            handled = true;
        } catch(Exception e) {
            // nop
        }

        return handled;
    }

    private boolean isTagAListTag(final String tag) {
        return ORDERED_LIST.equalsIgnoreCase(tag) || UN_ORDERED_LIST.equalsIgnoreCase(tag);
    }

    private HtmlListTag createListTag(final String tag) {
        HtmlListTag htmlList;
        if(ORDERED_LIST.equalsIgnoreCase(tag)) {
            htmlList = new HtmlListTag(true);
        } else {
            htmlList = new HtmlListTag(false);
        }
        return htmlList;
    }

    private void handleSpan(final boolean opening, final Editable editor, final HtmlListTag pendingList) {
        // Both the start and the end of an item begin on a fresh line, unless the editor is still
        // empty.
        createNewLineIfNeeded(editor);
        if(opening) {
            handleListStart(editor);
            // The bullet is read before the counter is incremented, so an ordered list numbers its
            // items "1.", "2.", and so on.
            String bullet = pendingList.getListBullet();
            pendingList.increment();
            editor.append(bullet).append(TRAILING_SPACE);
        } else {
            handleListEnd(editor);
        }
    }

    private void createNewLineIfNeeded(final Editable editor) {
        if(editor.length() > 0 && editor.charAt(editor.length() - 1) != NEWLINE) {
            editor.append(NEWLINE);
        }
    }

    private void handleListStart(final Editable editor) {
        int length = editor.length();
        // Example: with indentSize 20 inside a list nested in another list (stack size 2), both
        // the first line and the following lines get a margin of 40.
        int indentAmount = indentSize * parentTags.size();
        // SPAN_MARK_MARK at a zero-length range leaves a placeholder at the item's start;
        // handleListEnd later gives it its real range.
        editor.setSpan(new LeadingMarginSpan.Standard(indentAmount, indentAmount), length, length, Spannable
                .SPAN_MARK_MARK);
    }

    /**
     * Returns false when no margin span exists; handleSpan ignores the result either way.
     */
    private boolean handleListEnd(final Editable editor) {
        Object spanToEnd = ExtensibleTagHandler.getLastSpan(editor, LeadingMarginSpan.Standard.class);
        if(spanToEnd == null) {
            return false;
        }
        int length = editor.length();
        int where = editor.getSpanStart(spanToEnd);
        editor.removeSpan(spanToEnd);
        // The span is removed and set again so it covers from the item's start to the current end,
        // with exclusive bounds so text appended later is not pulled into it.
        editor.setSpan(spanToEnd, where, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return true;
    }

    /**
     * One record per open list: whether it is ordered, and the number the next item will get,
     * starting at 1.
     */
    private static class HtmlListTag {

        private final boolean ordered;
        private int count;

        private HtmlListTag(final boolean ordered) {
            this.ordered = ordered;
            this.count = 1;
        }

        private void increment() {
            count++;
        }

        private String getListBullet() {
            // Ordered items are formatted with the default locale's digits; unordered items always
            // get the bullet character.
            return ordered ? String.format(Locale.getDefault(), "%d.", count) : BULLET;
        }
    }
}
