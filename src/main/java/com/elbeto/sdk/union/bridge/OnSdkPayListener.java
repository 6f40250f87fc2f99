package com.elbeto.sdk.union.bridge;

/** The game's pay listener, set on the plugin by the host. */
public interface OnSdkPayListener {
    /**
     * Each is reached only through its notify method, which skips it when unset.
     */
    void onPaySuccess();

    void onPayFailed(String message);

    void onPayCancel();
}
