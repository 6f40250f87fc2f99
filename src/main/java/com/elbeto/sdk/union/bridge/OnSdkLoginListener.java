package com.elbeto.sdk.union.bridge;

/** The game's login listener, set on the plugin by the host. */
public interface OnSdkLoginListener {
    /**
     * Reached only through notifyLoginSuccess, which skips it when unset.
     */
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String message);
}
