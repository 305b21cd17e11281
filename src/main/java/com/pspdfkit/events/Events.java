/*
 * Event types broadcast through the EventBus: an abstract Event base that every posted object
 * extends, plus notifications for a changed zoom scale and a changed page. Subscribers select one
 * kind through eventsWithType.
 */
package com.pspdfkit.events;

import com.pspdfkit.document.PSPDFDocument;

public final class Events {

    private Events() {
    }

    /**
     * Base Event for the bus
     */
    public abstract static class Event {
    }

    public static class OnZoomScaleFactorChanged extends Event {

        public final PSPDFDocument document;
        public final float zoomScaleFactor;
        public final int page;

        /**
         * The parameters come in the order page, then zoomScaleFactor, which is not the order of
         * the field declarations.
         */
        public OnZoomScaleFactorChanged(final PSPDFDocument document, final int page, final float zoomScaleFactor) {
            this.document = document;
            this.zoomScaleFactor = zoomScaleFactor;
            this.page = page;
        }
    }

    public static class OnPageChanged extends Event {

        public final int pageIndex;

        public OnPageChanged(final int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public String toString() {
            return "OnPageChanged{" +
                    "pageIndex=" + pageIndex +
                    '}';
        }

        /**
         * Equality and hashCode rest only on pageIndex. Two OnPageChanged events for page 5 are
         * equal and both hash to 5.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final OnPageChanged that = (OnPageChanged) o;

            return pageIndex == that.pageIndex;
        }

        @Override
        public int hashCode() {
            return pageIndex;
        }
    }
}
