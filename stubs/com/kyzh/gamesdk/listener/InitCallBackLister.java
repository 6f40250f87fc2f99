/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk.listener;

public interface InitCallBackLister {
    void onSuccess();

    void onFailure(int code, String message);
}
