/*
 * Command event types that ask the viewer to act: show a page, toggle the system bars or the
 * markup action bar icons, clear or select annotations, open the annotation editor, run an action
 * or search text. Every class here extends Command, which extends Events.Event, so each command
 * can be posted with EventBus.post. Subscribers pick out one kind with eventsWithType and the
 * concrete class. The classes only carry data, and the reaction to each command lies with its
 * subscribers.
 */
package com.pspdfkit.events;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.Action;

public final class Commands {

    /**
     * The private constructor keeps the class a pure namespace for the nested command types.
     */
    private Commands() {
    }

    /**
     * Base class for commands.
     */
    public abstract static class Command extends Events.Event {
    }

    /**
     * Toggles the system bars (status bar + navigation bar).
     */
    public static class ToggleSystemBars extends Command {
        /**
         * Values for action. SHOW is 1 here, while ToggleActionBarIconsVisibility uses 0 for SHOW,
         * so the constants must come from the same class as the command they are passed to.
         */
        public static final int TOGGLE = 0;
        public static final int SHOW = 1;
        public static final int HIDE = 2;

        /**
         * The value is neither checked against the constants above nor final, so any int set at
         * construction or later reaches subscribers.
         */
        public int action;

        public ToggleSystemBars(int action) {
            this.action = action;
        }
    }

    /**
     * Toggles the visibility of the action bar icons used for modifying text markup annotations.
     */
    public static class ToggleActionBarIconsVisibility extends Command {
        /**
         * These two values mean SHOW and HIDE only for this class and are not interchangeable with
         * the constants of ToggleSystemBars.
         */
        public static final int SHOW = 0;
        public static final int HIDE = 1;

        public int action;

        public ToggleActionBarIconsVisibility(int action) {
            this.action = action;
        }
    }


    /**
     * Clears the currently selected annotations.
     */
    public static class ClearSelectedAnnotations extends Command {
    }


    /**
     * Shows the annotation editor for the given annotation.
     */
    public static class ShowAnnotationEditor extends Command {

        public final Annotation annotation;
        public final boolean isReadOnly;
        public final boolean deleteOnEmpty;

        /**
         * This form always opens the editor as editable, with isReadOnly false.
         */
        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = false;
        }

        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty, boolean isReadOnly) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = isReadOnly;
        }
    }

    /**
     * Selects the given annotation.
     */
    public static class SelectAnnotation extends Command {

        public final Annotation annotation;

        public SelectAnnotation(Annotation annotation) {
            this.annotation = annotation;
        }

    }

    /**
     * Shows the page.
     */
    public static class ShowPage extends Command {

        public final int page;
        public final boolean quickSnap;

        /**
         * quickSnap defaults to false here.
         */
        public ShowPage(final int page) {
            this.page = page;
            this.quickSnap = false;
        }

        public ShowPage(final int page, boolean quickSnap) {
            this.page = page;
            this.quickSnap = quickSnap;
        }

        /**
         * Two ShowPage commands are equal when both page and quickSnap match, so ShowPage(3)
         * equals ShowPage(3, false) but not ShowPage(3, true).
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ShowPage showPage = (ShowPage) o;

            return page == showPage.page && quickSnap == showPage.quickSnap;

        }

        @Override
        public int hashCode() {
            // The hash uses the same two fields as equals. For page 3 with quickSnap true it is 31
            // * 3 + 1 = 94.
            int result = page;
            result = 31 * result + (quickSnap ? 1 : 0);
            return result;
        }

        @Override public String toString() {
            return "ShowPage{" +
                    "page=" + page +
                    ", quickSnap=" + quickSnap +
                    '}';
        }
    }

    /**
     * Executes the provided action.
     */
    public static class ExecuteAction extends Command {
        public final Action action;

        public ExecuteAction(final Action action) {
            this.action = action;
        }
    }

    /**
     * Search with the given text.
     */
    public static class SearchSelectedText extends Command {
        public final String selectedText;

        public SearchSelectedText(String selectedText) {
            this.selectedText = selectedText;
        }
    }
}
