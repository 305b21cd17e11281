package com.pspdfkit.document;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.OutlineElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * A single bookmark in the document.
 */
public class Bookmark {
    private final String title;
    private final int color;
    private final int style;
    private final List<Bookmark> children;
    /**
     * Not final. It is set only by the OutlineElement constructor and stays null for bookmarks
     * made with the other constructor.
     */
    private Action action;

    /**
     * Bookmark constructor.
     *
     * @param title the bookmark title.
     * @param color title color (as Android color).
     * @param style the bookmark style: 0 normal, 1 bold, 2 italic, 3 bold and italic.
     * @param children list of children bookmarks. Empty list if there are no children.
     */
    public Bookmark(String title, int color, @BookmarkStyle int style, List<Bookmark> children) {
        this.title = title;
        this.color = color;
        this.style = style;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getChildren(). A null list is stored as null.
        this.children = children;
    }

    public Bookmark(OutlineElement outlineElement) {
        this.title = outlineElement.getTitle();
        this.color = outlineElement.getColor();
        // Bold-and-italic must be tested first, because otherwise the bold-only branch would catch
        // it and yield 1 instead of 3.
        if (outlineElement.isBoldStyle() && outlineElement.isItalicStyle()) {
            // bold and italic
            this.style = 3;
        } else if (outlineElement.isBoldStyle()) {
            // bold
            this.style = 1;
        } else if (outlineElement.isItalicStyle()) {
            // italic
            this.style = 2;
        } else {
            // normal
            this.style = 0;
        }

        this.action = Converters.nativeActionToAction(outlineElement.getAction());
        // Missing children become an empty list, so this constructor never leaves getChildren()
        // null.
        if (outlineElement.getChildren() == null) {
            children = new ArrayList<>(0);
        } else {
            List<Bookmark> bookmarks = new ArrayList<>(outlineElement.getChildren().size());
            for (OutlineElement childOutlineElement : outlineElement.getChildren()) {
                // Recurses once per outline level, so the depth of the outline sets the depth of
                // the recursion.
                Bookmark childBookmark = new Bookmark(childOutlineElement);
                // A child with a null or empty title is dropped together with its whole subtree.
                if (childBookmark.getTitle() != null && childBookmark.getTitle().length() > 0) {
                    bookmarks.add(childBookmark);
                }
            }
            children = bookmarks;
        }
    }

    /**
     * Get the bookmark title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the bookmark color. Note that the value returned here is an
     * Android-compatible ARGB color.
     */
    public int getColor() {
        return color;
    }

    /**
     * Get the bookmark style: 0 normal, 1 bold, 2 italic, 3 bold and italic.
     */
    public
    @BookmarkStyle
    int getStyle() {
        return style;
    }

    /**
     * @return list of children bookmarks. Empty list if there are no children.
     */
    public List<Bookmark> getChildren() {
        return children;
    }

    /**
     * Return the {@code Action} of this bookmark.
     */
    public Action getAction() {
        return action;
    }

    /**
     * Compares style, color, action and title, with null matching only null. Children are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bookmark bookmark = (Bookmark) o;

        if (style != bookmark.style) return false;
        if (color != bookmark.color) return false;
        if (action != null ? !action.equals(bookmark.action) : bookmark.action != null) return false;
        return !(title != null ? !title.equals(bookmark.title) : bookmark.title != null);

    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + color;
        result = 31 * result + style;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Bookmark{action=" + this.action + ", title='" + this.title + '\'' + ", color=" + this.color + ", style=" + this.style + '}';
    }

    /**
     * Bookmark styles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookmarkStyle {
    }
}
