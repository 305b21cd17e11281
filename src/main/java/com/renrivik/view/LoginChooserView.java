/*
 * Shows a scrollable login screen that lets the user pick a cloud account or a server account,
 * saves the choice in prefs, and animates the header and options in and out. init injects prefs,
 * inflates and binds the layout, wires the clicks and restores the saved choice. Every click path
 * ends in onRadioButtonClicked, which copies the cloud button's state into isCloud and prefs. The
 * enter and exit methods build and return animator sets without starting them, and they read view
 * heights, so they are meant for use after layout.
 */
package com.renrivik.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.pref.RenriVikPrefs;

import javax.inject.Inject;

public class LoginChooserView extends ScrollView {

    @BindView(R.id.logo) ImageView logo;
    @BindView(R.id.header_subtext) TextView headerSubtext;
    @BindView(R.id.blue_header) RelativeLayout header;
    @BindView(R.id.radio_group) RadioGroup radioGroup;
    @BindView(R.id.radio_cloud) RadioButton radioCloud;
    @BindView(R.id.radio_server) RadioButton radioServer;
    @BindView(R.id.add_account_subtext_textview) TextView addAccountSubtext;
    @BindView(R.id.cloud_subtext) TextView cloudSubtext;
    @BindView(R.id.server_subtext) TextView serverSubtext;
    @BindView(R.id.cloud_subtext_link) TextView textLink;
    @Inject RenriVikPrefs prefs;

    /**
     * Mirrors radioCloud's checked state after each onRadioButtonClicked; true until init restores
     * the saved choice.
     */
    boolean isCloud = true;
    /**
     * Header height minus action bar height, recomputed by each animation method. Example: a 400
     * px header under a 56 px action bar gives 344.
     */
    int heightToAnimate;

    public static final int TOOLBAR_ANIMATION_DURATION = 200;
    public static final int TEXT_ANIMATION_START_DELAY_IN_MILLIS = 50;
    public static final int ALPHA_TEXT_ANIMATION_DURATION = 150;

    public LoginChooserView(Context context) {
        super(context);
        init();
    }

    public LoginChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public LoginChooserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * True when cloud is chosen, as last recorded by onRadioButtonClicked.
     */
    public boolean getSelection() {
        return isCloud;
    }

    public void init() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        inflate(getContext(), R.layout.login_chooser, this);
        ButterKnife.bind(this);

        // Tapping cannot choose cloud: only the server button and both subtexts take clicks, and
        // the subtexts always pick server. The saved preference can still check cloud.
        radioCloud.setClickable(false);
        radioServer.setOnClickListener(v -> this.onRadioButtonClicked());
        cloudSubtext.setOnClickListener(subtextOnClickListener);
        serverSubtext.setOnClickListener(subtextOnClickListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            header.setElevation(getResources().getDimension(R.dimen.aid_blue_header_elevation));
        }

        // The string resource is parsed as HTML, and LinkMovementMethod makes its links tappable.
        Spanned link = Html.fromHtml(textLink.getContext().getString(R.string.renrivik_cloud_eol_learn));
        textLink.setText(link);
        textLink.setMovementMethod(LinkMovementMethod.getInstance());

        getSavedSelectionFromPrefs();
    }

    /**
     * Field initializers run before constructor bodies, so this listener already exists when init
     * attaches it, even though it is declared below init.
     */
    public View.OnClickListener subtextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            radioServer.setChecked(true);
            onRadioButtonClicked();
        }
    };

    /**
     * After checking the buttons, onRadioButtonClicked syncs isCloud and writes the same value
     * back; without it isCloud would stay true even when server was saved.
     */
    private void getSavedSelectionFromPrefs() {
        radioCloud.setChecked(prefs.loginCloudAccountSelected().get());
        radioServer.setChecked(!prefs.loginCloudAccountSelected().get());
        onRadioButtonClicked();
    }

    /**
     * With in true both views fade from 0 to 1, otherwise from 1 to 0; the set is nested inside
     * the enter or exit set.
     */
    private AnimatorSet showHeaderViews(boolean in) {
        float startAlpha = 1, endAlpha = 0;
        if (in) {
            startAlpha = 0;
            endAlpha = 1;
        }

        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(logo, "alpha", startAlpha, endAlpha);
        ObjectAnimator headerTextAnimator = ObjectAnimator.ofFloat(headerSubtext, "alpha", startAlpha, endAlpha);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ALPHA_TEXT_ANIMATION_DURATION);
        animatorSet.playTogether(logoAnimator, headerTextAnimator);
        return animatorSet;
    }

    public void onRadioButtonClicked() {
        isCloud = radioCloud.isChecked();
        prefs.loginCloudAccountSelected().set(isCloud);
    }

    public AnimatorSet playEnterAnimation(Context context, int actionBarHeight) {
        // Example: a 400 px header with a 56 px action bar gives 344.
        heightToAnimate = header.getHeight() - actionBarHeight;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(TOOLBAR_ANIMATION_DURATION);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator radioGroupAlpha = ObjectAnimator.ofFloat(radioGroup, View.ALPHA, 0, 1);
        ObjectAnimator subtextAlpha = ObjectAnimator.ofFloat(addAccountSubtext, View.ALPHA, 0, 1);

        // Only an end Y is given, so the group moves from wherever it is now. actionBarHeight plus
        // heightToAnimate equals the header height; with a 400 px header, a 60 px subtext with 8
        // px top padding and 4 px radio padding, the end Y is 400 + 60 - 8 + 4 = 456.
        ObjectAnimator radioGroupY = ObjectAnimator.ofFloat(radioGroup, View.Y, (float) (actionBarHeight + heightToAnimate + addAccountSubtext.getHeight()+-addAccountSubtext.getPaddingTop() + radioGroup.getPaddingTop()));
        // In the same example the subtext ends at 400, the header's bottom edge.
        ObjectAnimator subtextY = ObjectAnimator.ofFloat(addAccountSubtext, View.Y, (float) (actionBarHeight + heightToAnimate));

        // The header slides from 344 px above its place down to 0 in the example.
        ObjectAnimator headerY = ObjectAnimator.ofFloat(header, View.Y, -heightToAnimate, 0);

        // The text animators wait 50 ms; the header slide and the logo fade start at once.
        radioGroupAlpha.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        subtextAlpha.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        radioGroupY.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        subtextY.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);

        animatorSet.playTogether(radioGroupAlpha, subtextAlpha, radioGroupY, subtextY, headerY, showHeaderViews(true));
        return animatorSet;
    }

    public AnimatorSet playExitAnimation(Context context, int actionBarHeight) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(TOOLBAR_ANIMATION_DURATION);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // Computed before the animators below, which use it.
        heightToAnimate = header.getHeight() - actionBarHeight;

        //Animate from current position to above the view.
        //Want it to come to an end out of view.
        ObjectAnimator radioOpacity = ObjectAnimator.ofFloat(radioGroup, View.ALPHA, 1, 0);
        ObjectAnimator subtextOpacity = ObjectAnimator.ofFloat(addAccountSubtext, View.ALPHA, 1, 0);
        // Single-value animators start from the current Y and end at -heightToAnimate, out of view
        // above the top, while the header moves from 0 to -344 in the example and everything fades
        // out.
        ObjectAnimator radioGroupY = ObjectAnimator.ofFloat(radioGroup, View.Y, -heightToAnimate);
        ObjectAnimator subtextY = ObjectAnimator.ofFloat(addAccountSubtext, View.Y, -heightToAnimate);
        ObjectAnimator headerY = ObjectAnimator.ofFloat(header, View.Y, 0, -heightToAnimate);

        radioOpacity.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        subtextOpacity.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        radioGroupY.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        subtextY.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        animatorSet.playTogether(radioOpacity, subtextOpacity, radioGroupY, subtextY, headerY, showHeaderViews(false));
        return animatorSet;
    }

    public View getView() {
        return this;
    }
}
