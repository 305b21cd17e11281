/*
 * Custom LinearLayout holding a login navigation bar with a right and a left button. Each
 * constructor inflates the login_navigator layout into itself and binds both buttons. Callers then
 * set labels, listeners and visibility through the setters.
 */
package com.renrivik.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.R;

public class LoginNavigatorView extends LinearLayout {

  /**
   * Bound to the right_button id despite its name; every right-button setter and setEnabled act on
   * this button.
   */
  @BindView(R.id.right_button) Button firstButton;
  @BindView(R.id.left_button) Button leftButton;

  public LoginNavigatorView(Context context) {
    super(context);
    initialize();
  }

  public LoginNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  @TargetApi(21)
  public LoginNavigatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize();
  }

  public LoginNavigatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  private void initialize() {
    // inflate with this as root attaches the layout as children and returns this, so the bind call
    // finds both buttons inside it.
    ButterKnife.bind(this, inflate(getContext(), R.layout.login_navigator, this));
  }

  public void setRightButtonListener(OnClickListener rightButtonListener) {
    firstButton.setOnClickListener(rightButtonListener);
  }

  public void setLeftButtonVisibility(int visibility) {
    leftButton.setVisibility(visibility);
  }

  public void setLeftButtonListener(OnClickListener leftButtonListener) {
    leftButton.setOnClickListener(leftButtonListener);
  }

  public void setLeftButtonText(int leftIdText) {
    // Takes a string resource id, not text; an unknown id makes getString throw.
    leftButton.setText(getContext().getString(leftIdText));
  }

  public void setRightButtonText(int rightIdText) {
    firstButton.setText(getContext().getString(rightIdText));
  }

  /**
   * Only the right button changes, and super is not called, so the left button and the layout's
   * own enabled flag keep their state; LoginView uses this to gate sign-in.
   */
  @Override public void setEnabled(boolean enabled) {
    firstButton.setEnabled(enabled);
  }
}
