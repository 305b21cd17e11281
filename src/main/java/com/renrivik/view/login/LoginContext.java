/*
 * Screen and toolbar values and controls a login host supplies; LoginAnimationManager reads
 * getScreenWidth for slide distances.
 */
package com.renrivik.view.login;

import com.renrivik.view.LoginNavigatorView;

public interface LoginContext {

    public int getScreenWidth();

    public int getToolBarHeight();

    public void setToolBar(int height);

    public void showToolBar();

    public void hideToolBar();

    LoginNavigatorView getNavigatorView();
}
