/*
 * Contract for message views whose reveal and show-more flags can be saved as a ViewState,
 * restored with restoreState and observed through OnViewStateChangedListener.
 */
package com.renrivik.view.message;

public interface StatefulMessageView {

    /**
     * Mutable holder for the two flags; the setters change it in place, so every holder of a
     * shared instance sees the change.
     */
    public class ViewState {
        private boolean isRevealed;
        private boolean isShowMore;

        public ViewState(final boolean isRevealed, final boolean isShowMore) {
            this.isRevealed = isRevealed;
            this.isShowMore = isShowMore;
        }

        public boolean isRevealed() {
            return isRevealed;
        }

        public void setRevealed(final boolean revealed) {
            isRevealed = revealed;
        }

        public boolean isShowMore() {
            return isShowMore;
        }

        public void setShowMore(final boolean showMore) {
            isShowMore = showMore;
        }

        @Override
        public String toString() {
            // Example: new ViewState(true, false) prints ViewState{isRevealed=true,
            // isShowMore=false}.
            return "ViewState{" +
                    "isRevealed=" + isRevealed +
                    ", isShowMore=" + isShowMore +
                    '}';
        }
    }

    /**
     * Interface for listener to be notified when the view state changes
     */
    public interface OnViewStateChangedListener {

        /**
         * One callback per flag, each carrying that flag's new value.
         */
        public void onRevealChanged(final boolean isRevealed);

        public void onShowMoreChanged(final boolean isShowMore);
    }

    void restoreState(ViewState viewState);

    void setOnViewStateChangedListener(final StatefulMessageView.OnViewStateChangedListener onViewStateChangedListener);

}
