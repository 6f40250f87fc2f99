/*
 * Stand-in for the LeFu channel SDK (not served by any registry): no screens, no network. It signs
 * in the player id set on it, answers payments unpaid unless a test's own call says otherwise, has
 * no exit dialog, and logs init and the lifecycle calls.
 */
package com.kyzh.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kyzh.gamesdk.GameInfoSetting;
import com.kyzh.gamesdk.bean.info.AccountEventResultInfo;
import com.kyzh.gamesdk.bean.info.PlayerInfo;
import com.kyzh.gamesdk.bean.params.GameRoleParams;
import com.kyzh.gamesdk.bean.params.PayParams;
import com.kyzh.gamesdk.listener.AccountCallBackLister;
import com.kyzh.gamesdk.listener.ExitCallBackLister;
import com.kyzh.gamesdk.listener.InitCallBackLister;
import com.kyzh.gamesdk.listener.PurchaseCallBackListener;

public class SDKAPI {
    /** How the next payment is answered; the stand-in only. */
    public enum PayAnswer { UNPAID, PAID, CANCELLED }

    private static final String TAG = "SDKAPI";
    private static final SDKAPI INSTANCE = new SDKAPI();

    private AccountCallBackLister mAccountListener;
    private String mPlayerId;
    private PayAnswer mPayAnswer = PayAnswer.UNPAID;
    private PayParams mPayParams;
    private GameRoleParams mGameRoleParams;
    private int mOrderCount;

    public static SDKAPI getInstance() { return INSTANCE; }

    public void init(Activity activity, final GameInfoSetting setting, AccountCallBackLister accountListener, final InitCallBackLister initListener) {
        Log.d(TAG, "init");
        mAccountListener = accountListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(setting.getAppId())) {
                    initListener.onFailure(-1, "appId is empty");
                } else {
                    initListener.onSuccess();
                }
            }
        });
    }

    /** The stand-in only: the player id that the next login signs in; null makes login fail. */
    public void setPlayerId(String playerId) { mPlayerId = playerId; }

    public void login(Activity activity) {
        if (mPlayerId == null) {
            mAccountListener.onAccountEventCallBack(new AccountEventResultInfo(1001, null));
        } else {
            mAccountListener.onAccountEventCallBack(new AccountEventResultInfo(1000, new PlayerInfo(mPlayerId)));
        }
    }

    public void logout(Activity activity) {
        mAccountListener.onAccountEventCallBack(new AccountEventResultInfo(1006, null));
    }

    /** The stand-in only: the player switches account, as in the channel's own account screen. */
    public void switchAccount(String playerId) {
        mPlayerId = playerId;
        mAccountListener.onAccountEventCallBack(new AccountEventResultInfo(1003, new PlayerInfo(playerId)));
    }

    /** The stand-in only: how the next payment is answered; after it, payments are unpaid again. */
    public void setPayAnswer(PayAnswer answer) { mPayAnswer = answer; }

    public void pay(Activity activity, PayParams params, PurchaseCallBackListener listener) {
        mPayParams = params;
        listener.onOrderId("LF" + (++mOrderCount));
        PayAnswer answer = mPayAnswer;
        mPayAnswer = PayAnswer.UNPAID;
        if (answer == PayAnswer.PAID) {
            listener.onSuccess();
        } else if (answer == PayAnswer.CANCELLED) {
            listener.onCancel();
        } else {
            listener.onFailure(-2, "未支付");
        }
        listener.onComplete();
    }

    /** The stand-in only: the params of the last payment. */
    public PayParams getPayParams() { return mPayParams; }

    public void submitRoleInfo(Activity activity, GameRoleParams params) { mGameRoleParams = params; }

    /** The stand-in only: the params of the last role report. */
    public GameRoleParams getGameRoleParams() { return mGameRoleParams; }

    public void exit(Activity activity, ExitCallBackLister listener) { listener.onNotExitDialog(); }

    public void onCreate(Activity activity, Bundle savedInstanceState) { Log.d(TAG, "onCreate"); }
    public void onStart(Activity activity) { Log.d(TAG, "onStart"); }
    public void onRestart(Activity activity) { Log.d(TAG, "onRestart"); }
    public void onPause(Activity activity) { Log.d(TAG, "onPause"); }
    public void onResume(Activity activity) { Log.d(TAG, "onResume"); }
    public void onStop(Activity activity) { Log.d(TAG, "onStop"); }
    public void onDestroy(Activity activity) { Log.d(TAG, "onDestroy"); }
    public void onNewIntent(Activity activity, Intent intent) { Log.d(TAG, "onNewIntent"); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
    }
}
