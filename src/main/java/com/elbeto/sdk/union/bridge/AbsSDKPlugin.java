/*
 * Gives each channel plugin the shared plumbing around its abstract hooks: it tracks the last
 * resumed activity, keeps the params, verify URL and the game's three listeners that the host
 * sets, and relays results to those listeners through the notify methods. A subclass implements
 * login, pay, role report, exit and the lifecycle hooks. A login built on it can call tokenVerify
 * off the main thread, turn the answer into a UserInfo with createUsdkUserInfo, record it with
 * setCurrentUser and then call notifyLoginSuccess or notifyLoginFailed. Any listener may be unset,
 * and the notify methods then do nothing.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a channel plugin. The union core builds it with the app's Context, hands it the SDK
 * params, the verify URL and the game's listeners, and forwards the lifecycle and the game's calls.
 */
public abstract class AbsSDKPlugin {
    /**
     * Tag of every debug message; the tests read the plugin's log lines under it.
     */
    private static final String TAG = "USDK";

    /**
     * Written only by the lifecycle callback below, so it stays null until an activity of the app
     * resumes.
     */
    private Activity mCurrentActivity;
    private String mSDKParams;
    private String mVerifyUrl;
    /**
     * isLogin is only a null check on this, so setCurrentUser(null) marks the user signed out.
     */
    private UserInfo mCurrentUser;
    private OnSdkLoginListener mOnSdkLoginListener;
    private OnSdkPayListener mOnSdkPayListener;
    private OnSdkLogoutListener mOnSdkLogoutListener;

    /**
     * Needs a Context whose application context is an Application, else the cast throws
     * ClassCastException; the callbacks are never unregistered, so they live as long as the app.
     */
    public AbsSDKPlugin(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // Only resume is tracked, so getCurrentActivity keeps returning the most recently
            // resumed activity even after it is paused or destroyed.
            @Override
            public void onActivityResumed(Activity activity) { mCurrentActivity = activity; }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * login, logout and pay return nothing; their outcomes reach the game only through the notify
     * methods and the logout listener.
     */
    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public void setSDKParams(String sdkParams) { mSDKParams = sdkParams; }
    public String getSDKParams() { return mSDKParams; }
    public void setVerifyUrl(String verifyUrl) { mVerifyUrl = verifyUrl; }
    public void setOnSdkLoginListener(OnSdkLoginListener listener) { mOnSdkLoginListener = listener; }
    public void setOnSdkPayListener(OnSdkPayListener listener) { mOnSdkPayListener = listener; }
    public void setOnSdkLogoutListener(OnSdkLogoutListener listener) { mOnSdkLogoutListener = listener; }
    public OnSdkLogoutListener getOnSdkLogoutListener() { return mOnSdkLogoutListener; }
    public Activity getCurrentActivity() { return mCurrentActivity; }
    public void debug(String message) { Log.d(TAG, message); }
    public void setCurrentUser(UserInfo userInfo) { mCurrentUser = userInfo; }
    public boolean isLogin() { return mCurrentUser != null; }

    /**
     * Each notify method forwards to its listener only when one is set; with none set, the event
     * is dropped without error.
     */
    public void notifyLoginSuccess(UserInfo userInfo) {
        if (mOnSdkLoginListener != null) {
            mOnSdkLoginListener.onLoginSuccess(userInfo);
        }
    }

    public void notifyLoginFailed(String message) {
        if (mOnSdkLoginListener != null) {
            mOnSdkLoginListener.onLoginFailed(message);
        }
    }

    public void notifyPaySuccess() {
        if (mOnSdkPayListener != null) {
            mOnSdkPayListener.onPaySuccess();
        }
    }

    public void notifyPayFailed(String message) {
        if (mOnSdkPayListener != null) {
            mOnSdkPayListener.onPayFailed(message);
        }
    }

    public void notifyPayCancel() {
        if (mOnSdkPayListener != null) {
            mOnSdkPayListener.onPayCancel();
        }
    }

    /**
     * POSTs the token and the params, form-encoded, to the union server's verify URL and parses its
     * JSON answer. Blocks, so it must run off the main thread; I/O errors are thrown to the caller.
     */
    public TokenVerifyResponse tokenVerify(Activity activity, String token, Hashtable<String, Object> params) throws IOException, JSONException {
        // The token goes first, then each param as &key=value, all URL-encoded as UTF-8: token "a
        // b" with {playerId=p1} gives "token=a+b&playerId=p1". Hashtable order is unspecified, and
        // a Hashtable holds no null values, so String.valueOf never sees null.
        StringBuilder body = new StringBuilder("token=").append(URLEncoder.encode(token, "UTF-8"));
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // A null or malformed verify URL throws MalformedURLException, an IOException, before any
        // connection is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(mVerifyUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The output stream is closed before the response is read, which ends the request
            // body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // throws NoSuchElementException, and a status of 400 or above makes getInputStream
            // throw IOException.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            // A body that is not a JSON object throws JSONException to the caller.
            return new TokenVerifyResponse(new JSONObject(scanner.next()));
        } finally {
            // Runs on every path, including when writing, reading or parsing throws.
            connection.disconnect();
        }
    }

    /**
     * Copies only userId and token and checks nothing, so a refused answer gives empty strings.
     */
    public UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        return new UserInfo(response.getUserId(), response.getToken());
    }

    /** The union server's answer to tokenVerify. */
    public static class TokenVerifyResponse {
        private final JSONObject json;

        public TokenVerifyResponse(JSONObject json) { this.json = json; }
        /**
         * The opt getters never throw: a missing success reads as false and a missing string field
         * as "".
         */
        public boolean isSuccess() { return json.optBoolean("success"); }
        public String getRespMsg() { return json.optString("msg"); }
        public String getUserId() { return json.optString("userId"); }
        public String getToken() { return json.optString("token"); }
    }

    /** A step chained after another one, told whether that one succeeded. */
    public interface OnEventChainListener {
        /**
         * success tells whether the previous step worked; message carries its text.
         */
        void onExecute(boolean success, String message);
    }
}
