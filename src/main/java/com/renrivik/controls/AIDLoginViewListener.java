/*
 * Callbacks a login view fires for cloud credentials, server details, and a cloud-address error.
 */
package com.renrivik.controls;

public interface AIDLoginViewListener
{
    void onCloudInformationSubmit(String username, String password);

    void onServerInformationSubmit(String serverAddress, String serverKey);

    void onCloudAddressForServerLoginError();
}
