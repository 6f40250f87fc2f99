/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk.listener;

public interface ExitCallBackLister {
    void onExitDialogSuccess();

    void onExitDialogCancel();

    void onNotExitDialog();
}
