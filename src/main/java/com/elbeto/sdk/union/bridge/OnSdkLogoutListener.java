package com.elbeto.sdk.union.bridge;

import android.os.Bundle;

/** The game's logout listener, set on the plugin by the host. */
public interface OnSdkLogoutListener {
    /**
     * No notify helper exists for this; callers fetch it with getOnSdkLogoutListener and must
     * check for null.
     */
    void onLogout(Bundle bundle);
}
