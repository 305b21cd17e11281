/*
 * A card's header row: a title, the host name of the card's URL, an optional icon, and an arrow
 * that switches between normal and expanded. setCard fills the text and icon, and setViewState
 * sets the arrow's angle with no animation. An arrow tap flips the state, tells up to two
 * listeners, and animates the arrow by 180 degrees. Tapping the text area opens the card's URL.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.model.cards.Card;
import com.renrivik.util.GlideUtils;
import com.renrivik.util.IntentUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class CardHeaderView extends RelativeLayout {

    /**
     * The arrow points at 0 degrees in the normal state and at 180 degrees in the expanded state.
     */
    private static final float SHOW_MORE_ANGLE = 0;
    private static final float SHOW_LESS_ANGLE = 180;
    private String TAG = CardHeaderView.class.getSimpleName();

    @BindView(R.id.title) TextView title;
    @BindView(R.id.subtext) TextView subtext;
    @BindView(R.id.card_header_icon) ImageView icon;
    @BindView(R.id.card_header_container) View container;
    @BindView(R.id.arrow_view) ImageView arrowView;

    /**
     * Null until setViewState is called.
     */
    private ViewState viewState;
    private Card card;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Two separate listeners: one receives the new enum state, the other only a boolean for
     * whether the card is expanded.
     */
    private StatefulMessageView.OnViewStateChangedListener onViewStateChangedListener;
    private OnStateChangedListener onStateChangedListener;

    public CardHeaderView(Context context) {
        super(context);
        init();
    }

    public CardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.card_header_view, this);
        ButterKnife.bind(this);

        setBackgroundColor(Color.WHITE);
    }

    /**
     * The text is filled before the icon, and both read the stored card.
     */
    public void setCard(Card card) {
        this.card = card;

        setCardHeaderText(card);

        setCardHeaderThumbnail();
    }

    private void setCardHeaderText(Card card) {
        title.setText(card.title);
        // The subtext is only written for a URL that parses. Otherwise it is left empty
        // and any parse error is logged.
        subtext.setText(null);
        if (card.url != null && !card.url.isEmpty()) {
            try {
                URI uri = new URI(card.url);
                subtext.setText(uri.getHost());
            } catch (URISyntaxException e) {
                Sawyer.e(TAG, e, "Malformed URL, Unable to parse");
            }
        }
    }

    private void setCardHeaderThumbnail() {
        if (card.icon != null) {
            icon.setVisibility(VISIBLE);

            // The 2x icon URL is used when it exists; otherwise the base URL is used.
            String uri = card.icon.url2x == null ? card.icon.url : card.icon.url2x;
            GlideUtils.handleCardImage(uri, getContext(), icon);
        } else {
            icon.setVisibility(GONE);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * Bound to the text container, not to the whole header, so tapping the arrow does not open the
     * URL.
     */
    @OnClick(R.id.card_text_container)
    public void onHeaderClick() {
        if (card.url != null) {
            IntentUtils.viewUri(getContext(), Uri.parse(card.url));
        }
    }

    /**
     * The listeners are called before the arrow animation begins.
     */
    @OnClick(R.id.arrow_view)
    public void onArrowClick() {
        // When setViewState has not been called, viewState is null, which is not NORMAL, so the
        // first tap sets NORMAL.
        viewState = viewState == ViewState.NORMAL ? ViewState.EXPANDED : ViewState.NORMAL;

        if(onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(viewState);
        }

        if(onViewStateChangedListener != null) {
            onViewStateChangedListener.onRevealChanged(viewState == ViewState.EXPANDED);
        }

        // A new 400 ms animator is built for each tap, starting from the angle of the previous
        // state instead of the arrow's current rotation.
        Animator toggleRevealAnim = getAnimatorForArrowRotation(viewState);
        toggleRevealAnim.start();
    }

    /**
     * Converts the message view's state to this header's two states by checking isRevealed, and
     * then snaps the arrow with no animation.
     */
    public void setViewState(StatefulMessageView.ViewState viewState) {
        this.viewState = viewState.isRevealed() ? ViewState.EXPANDED : ViewState.NORMAL;

        updateView();
    }

    /**
     * Package-private so that same-package code can set the arrow again after a state change. Any
     * state other than EXPANDED, null included, gives 0 degrees.
     */
    void updateView() {
        if(viewState == ViewState.EXPANDED) {
            setArrowAngle(SHOW_LESS_ANGLE);
        } else {
            setArrowAngle(SHOW_MORE_ANGLE);
        }
    }

    private void hide() {
        setVisibility(GONE);
    }

    private void show() {
        setVisibility(VISIBLE);
        updateView();
    }

    /**
     * NORMAL turns the arrow from 180 to 0 degrees; any other value turns it from 0 to 180. The
     * caller has to start the animator.
     */
    public Animator getAnimatorForArrowRotation(ViewState viewState) {
        if (viewState == ViewState.NORMAL) {
            return animateArrowRotation(SHOW_LESS_ANGLE, SHOW_MORE_ANGLE);
        } else {
            return animateArrowRotation(SHOW_MORE_ANGLE, SHOW_LESS_ANGLE);
        }
    }

    /**
     * Animates the arrow's rotation property over 400 ms using the header's shared interpolator.
     */
    private Animator animateArrowRotation(float from, float to) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(arrowView, "rotation", from, to);
        anim.setDuration(400);
        anim.setInterpolator(interpolator);
        return anim;
    }

    private void setArrowAngle(float angle) {
        arrowView.setRotation(angle);
    }

    public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener onViewStateChangedListener) {
        this.onViewStateChangedListener = onViewStateChangedListener;
    }

    /**
     * A two-state model for the header, used by both listener types.
     */
    public enum ViewState {
        NORMAL,
        EXPANDED
    }

    public interface OnStateChangedListener {
        void onStateChanged(ViewState state);
    }
}
