/*
 * Shows a card's body: a rich-text description and an optional image, both placed inside a
 * CardRevealerView that this view listens to. setCard fills the text first, then the image, and
 * then hides the whole view and the revealer if neither exists. When the revealer expands or
 * collapses, this view fades in or out. reveal and hide only pass the request on to the revealer.
 */
package com.renrivik.view.message;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.R;
import com.renrivik.model.cards.Card;
import com.renrivik.renderEngine.ChatLinkMovementMethod;
import com.renrivik.util.GlideUtils;
import com.renrivik.util.IntentUtils;

public class CardDescriptionView extends LinearLayout implements CardRevealerView.RevealListener {

    @BindView(R.id.description) MessageTextView description;
    @BindView(R.id.image_content) ImageView content;
    @BindView(R.id.card_revealer) CardRevealerView cardRevealerView;
    /**
     * Replaced each time a reveal or hide callback arrives.
     */
    private ObjectAnimator animAlpha;

    private Card card;
    /**
     * These two flags are set by the text and image setters and read together by
     * checkForNoContent, so both setters have to run before that check.
     */
    private boolean noDescription = false;
    private boolean noContent = false;

    public CardDescriptionView(Context context) {
        super(context);
        init();
    }

    public CardDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.card_description_view, this);
        ButterKnife.bind(this);

        setBackgroundColor(Color.WHITE);
    }

    /**
     * Registers this view as the revealer's listener on each call, so the fade callbacks begin
     * only after a card has been set.
     */
    public void setCard(Card card) {
        this.card = card;

        cardRevealerView.setRevealListener(this);

        setCardDescriptionText(card);
        setCardDescriptionImage();
        // This has to run last, because it relies on both flags set by the two calls above.
        checkForNoContent();
    }

    /**
     * The view and the revealer are hidden only when the card has neither a description nor an
     * image. If either exists, both are made visible again, which also undoes an earlier hide when
     * a view is reused.
     */
    private void checkForNoContent() {
        if (noContent && noDescription) {
            setVisibility(GONE);
            cardRevealerView.setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            cardRevealerView.setVisibility(VISIBLE);
        }
    }

    private void setCardDescriptionImage() {
        if (card.thumbnail != null) {
            // The large thumbnail is used when it exists; otherwise the small one is used, even if
            // it is null.
            String uri = card.thumbnail.large == null ? card.thumbnail.small : card.thumbnail.large;
            content.setVisibility(View.VISIBLE);
            noContent = false;
            GlideUtils.handleCardImage(uri, getContext(), content);
        } else {
            content.setVisibility(View.GONE);
            noContent = true;
        }
    }

    /**
     * A description needs both the description object and its value to be non-null. Otherwise the
     * text is cleared and hidden, so no text from a previous card remains.
     */
    private void setCardDescriptionText(Card card) {
        if (card.description != null && card.description.value != null) {
            description.setVisibility(VISIBLE);

            description.render(card.description.value, true);
            // The link movement method makes links in the rendered text respond to taps.
            description.setMovementMethod(ChatLinkMovementMethod.getInstance());
            noDescription = false;
        } else {
            description.setText("");
            description.setVisibility(View.GONE);

            noDescription = true;
        }
    }

    public CardRevealerView getCardRevealerView() {
        return cardRevealerView;
    }

    /**
     * Tapping the image opens the card's URL. If the card has no URL, the tap does nothing.
     */
    @OnClick(R.id.image_content)
    public void onContentClick() {
        if (card.url != null) {
            IntentUtils.viewUri(getContext(), Uri.parse(card.url));
        }
    }

    /**
     * Fades alpha from 0 to 1 over 300 ms, using the revealer's interpolator so that the fade
     * keeps pace with the height animation.
     */
    @Override
    public void onReveal(CardRevealerView cardRevealerView) {
        //<editor-fold desc="Animation">
        animAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f);
        animAlpha.setDuration(300);
        animAlpha.setInterpolator(cardRevealerView.interpolator);
        animAlpha.start();
        //</editor-fold>
    }

    /**
     * Fades alpha from 1 to 0 over 300 ms with the same interpolator. The alpha stays at 0 until
     * the next reveal.
     */
    @Override
    public void onHide(CardRevealerView cardRevealerView) {
        //<editor-fold desc="Animation">
        animAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f);
        animAlpha.setDuration(300);
        animAlpha.setInterpolator(cardRevealerView.interpolator);
        animAlpha.start();
        //</editor-fold>
    }

    /**
     * Both methods pass straight to the revealer, which returns early when it is already in the
     * requested state.
     */
    public void reveal(boolean animate) {
        cardRevealerView.reveal(animate);
    }

    public void hide(boolean animate) {
        cardRevealerView.hide(animate);
    }
}
