/*
 * Callbacks through which the presenter reads the email and drives loading, errors and navigation.
 */
package com.renrivik.login;

public interface EmailSAMLView {
    void navigateSAMLSupported();
    void navigateSAMLDisabled();
    void showLoading();
    void hideLoading();
    void setEmail(String email);
    String getEmail();
    void showConnectionError();
}
