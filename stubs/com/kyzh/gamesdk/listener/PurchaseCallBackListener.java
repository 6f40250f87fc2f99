/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk.listener;

public interface PurchaseCallBackListener {
    void onOrderId(String orderId);

    void onSuccess();

    void onFailure(int errorCode, String message);

    void onCancel();

    void onComplete();
}
