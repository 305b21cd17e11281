/*
 * Shows an integration message in one of two forms: a card with a header and description when the
 * message carries a card of a supported style, or text in a coloured left-stroke layout otherwise.
 * setMessage passes the message to the avatar coordinator and the header first, then sets the
 * stroke and link colours and picks the form. The chosen form is remembered in cardMode and card,
 * which setPreviousMessage, getShareableMessage and restoreState read. State listeners are
 * forwarded to both the text view and the card header.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.cards.Card;
import com.renrivik.model.cards.CardStyle;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.renrivik.view.LeftStrokeRelativeLayout;

import javax.inject.Inject;

public class IntegrationMessageView extends AbstractMessageRelativeLayout implements MediaPreview, ShareableMessageView, StatefulMessageView {
    /**
     * Colour names compared with message.getColor() in setMessageViewColor.
     */
    public static final String GRAY = "gray";
    public static final String PURPLE = "purple";
    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String YELLOW = "yellow";

    @BindView(R.id.message)
    CoreMessageView messageView;

    @BindView(R.id.icon)
    ImageView avatar;

    @BindView(R.id.showMoreLessView)
    ShowMoreLessView showMoreLessView;

    @BindView(R.id.left_stroke_layout)
    LeftStrokeRelativeLayout strokeLayout;

    @BindView(R.id.card_header)
    CardHeaderView cardHeaderView;

    @BindView(R.id.card_description)
    CardDescriptionView cardDescriptionView;

    @BindView(R.id.dateDivider)
    DateHeaderView dateDivider;

    @BindView(R.id.headerView)
    HeaderMessageView headerView;

    @Inject
    ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    protected MediaClickListener mediaClickListener;

    private Card card;
    /**
     * True while the card form is shown; setMessageData sets it.
     */
    private boolean cardMode = false;

    public IntegrationMessageView(Context context) {
        super(context);
        initialize();
    }

    public IntegrationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public IntegrationMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public IntegrationMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Injection comes before inflation so comboAvatarViewCoordinator is set before any setMessage.
     * afterViews runs after binding because it uses the bound views.
     */
    public void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        View view = inflate(getContext(), R.layout.message_system_view, this);
        ButterKnife.bind(this, view);
        afterViews();
    }

    void afterViews() {
        messageView.setAccessoryView(showMoreLessView);
    }

    @Override
    public void setMessage(RenriVikMessage message) {
        super.setMessage(message);
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        setMessageViewColor(message);
        setMessageData(message);
    }

    /**
     * The card form needs a non-null card of a supported style. Anything else, including an
     * unsupported card, falls back to text and clears card, so sharing and state restore take the
     * text path. The card header's state listener is the description's revealer view, so header
     * state changes reach the description.
     */
    private void setMessageData(RenriVikMessage message) {
        if (message.card != null && isCardSupported(message.card)) {
            cardMode = true;
            card = message.card;
            cardDescriptionView.setVisibility(VISIBLE);
            cardHeaderView.setVisibility(VISIBLE);
            strokeLayout.setVisibility(GONE);
            cardHeaderView.setCard(message.card);
            cardDescriptionView.setCard(message.card);
            cardHeaderView.setOnStateChangedListener(cardDescriptionView.getCardRevealerView());
        } else {
            cardMode = false;
            card = null;
            messageView.setMessage(message);
            cardHeaderView.setVisibility(GONE);
            cardDescriptionView.setVisibility(GONE);
            strokeLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the IMAGE, LINK and MEDIA styles are shown as cards.
     */
    public static boolean isCardSupported(Card card) {
        return card.style.equals(CardStyle.IMAGE) || card.style.equals(CardStyle.LINK) || card.style.equals(CardStyle.MEDIA);
    }

    @Override
    public void setPreviousMessage(RenriVikMessage message) {
        comboAvatarViewCoordinator.setPreviousMessage(message);
        if (cardMode && message != null) {
            super.setBackgroundForRenriVikMessage(message);
        }
    }

    @Override
    public void setMediaClickListener(MediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    @Override
    public String getShareableMessage() {
        if (card != null) {
            return card.url;
        } else {
            return messageView.getShareableMessage();
        }
    }

    @Override
    public void restoreState(StatefulMessageView.ViewState state) {
        messageView.restoreState(state);
        restoreCardState(state);
    }

    private void restoreCardState(StatefulMessageView.ViewState state) {
        if (card != null) {
            cardHeaderView.setViewState(state);
            if (state.isRevealed()) {
                cardDescriptionView.reveal(false);
            } else {
                cardDescriptionView.hide(false);
            }
        }
    }

    @Override
    public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener listener) {
        messageView.setOnViewStateChangedListener(listener);
        cardHeaderView.setOnViewStateChangedListener(listener);
    }

    /**
     * Gray and any other value, including null, give the same metadata stroke and blue link.
     * Yellow has its own link shade, while green, red and purple use one colour for both stroke
     * and link.
     */
    public void setMessageViewColor(RenriVikMessage message) {
        String messageColor = message.getColor();

        if (YELLOW.equals(messageColor)) {
            strokeLayout.setLineStrokeColor(getResources().getColor(R.color.integration_color_yellow));
            messageView.setLinkTextColor(getResources().getColor(R.color.integration_color_link_yellow));
        } else if (GRAY.equals(messageColor)) {
            strokeLayout.setLineStrokeColor(getResources().getColor(R.color.metadata_stroke_color));
            messageView.setLinkTextColor(getResources().getColor(R.color.integration_color_blue));
        } else if (GREEN.equals(messageColor)) {
            strokeLayout.setLineStrokeColor(getResources().getColor(R.color.integration_color_green));
            messageView.setLinkTextColor(getResources().getColor(R.color.integration_color_green));
        } else if (RED.equals(messageColor)) {
            strokeLayout.setLineStrokeColor(getResources().getColor(R.color.integration_color_red));
            messageView.setLinkTextColor(getResources().getColor(R.color.integration_color_red));
        } else if (PURPLE.equals(messageColor)) {
            strokeLayout.setLineStrokeColor(getResources().getColor(R.color.integration_color_purple));
            messageView.setLinkTextColor(getResources().getColor(R.color.integration_color_purple));
        } else {
            strokeLayout.setLineStrokeColor(getResources().getColor(R.color.metadata_stroke_color));
            messageView.setLinkTextColor(getResources().getColor(R.color.integration_color_blue));
        }
    }
}
