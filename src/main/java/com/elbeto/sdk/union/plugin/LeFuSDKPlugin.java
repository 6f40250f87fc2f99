/*
 * Adapts a channel game SDK, reached through SDKAPI, to the AbsSDKPlugin contract used by the
 * union layer. Activity lifecycle calls are passed straight to SDKAPI. Login first waits on a
 * small init state machine: initChannelSDK reads appId, loginKey and payKey from getSDKParams and
 * starts SDKAPI.init, and mInitListener then resumes the one pending OnEventChainListener. A
 * channel login event is checked with tokenVerify on a background thread before the game is told
 * of success. Role reports are cached and submitted, pay fills gaps in PayInfo from that cache,
 * and account switch or logout events clear both the user and the cache.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.kyzh.gamesdk.GameInfoSetting;
import com.kyzh.gamesdk.api.SDKAPI;
import com.kyzh.gamesdk.bean.info.AccountEventResultInfo;
import com.kyzh.gamesdk.bean.params.GameRoleParams;
import com.kyzh.gamesdk.bean.params.PayParams;
import com.kyzh.gamesdk.listener.AccountCallBackLister;
import com.kyzh.gamesdk.listener.ExitCallBackLister;
import com.kyzh.gamesdk.listener.InitCallBackLister;
import com.kyzh.gamesdk.listener.PurchaseCallBackListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class LeFuSDKPlugin extends AbsSDKPlugin {
    /**
     * Holds the single caller waiting for init to finish. Each initChannelSDK call overwrites it,
     * including the null passed from onCreate, so only the most recent caller hears the result
     * from mInitListener.
     */
    private OnEventChainListener mOnLoginEventChainListener;
    /**
     * Lets onStart run onCreate itself when the host never delivered onCreate, so init and
     * SDKAPI.onCreate still happen once.
     */
    private boolean mOnCreateInvoke;
    /**
     * Moves UN_INIT to INIT_ING to INIT_SUCCESS or INIT_FAIL; only INIT_SUCCESS is final, so after
     * INIT_FAIL a later call starts init again.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

    public LeFuSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(final Activity activity) {
        debug("onCreate");
        mOnCreateInvoke = true;
        // Starts init early with no waiting listener, so a later login usually finds the state
        // already INIT_SUCCESS and proceeds at once.
        initChannelSDK(activity, null);
        // SDKAPI.onCreate gets a fresh empty Bundle, not any saved activity state.
        SDKAPI.getInstance().onCreate(activity, new Bundle());
    }

    @Override
    public void onStart(Activity activity) {
        if (!mOnCreateInvoke) {
            onCreate(activity);
        }
        debug("onStart");
        SDKAPI.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
        SDKAPI.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
        SDKAPI.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
        SDKAPI.getInstance().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
        SDKAPI.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
        SDKAPI.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
        SDKAPI.getInstance().onNewIntent(activity,intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
        SDKAPI.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
        SDKAPI.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    @Override
    public void login(final Activity activity) {
        debug("login");
        // If init already succeeded this callback runs synchronously. If init is running, the
        // listener is stored and runs when mInitListener fires. Otherwise, from UN_INIT or
        // INIT_FAIL, init is started again.
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean success, String message) {
                if (success) {
                    SDKAPI.getInstance().login(activity);
                } else {
                    // On init failure the message is always the fixed text from
                    // mInitListener.onFailure, not the channel code or the exception text.
                    notifyLoginFailed(message);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        SDKAPI.getInstance().logout(activity);
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("pay");
        // Expected to be a JSON object with amount, cpOrderId and callbackUrl; optString yields an
        // empty string for any missing key, so a missing key is sent as "" rather than throwing.
        String serverPayData = payInfo.getServerPayData();

        // Null or empty data fails the payment before any JSON parsing or SDK call.
        if (TextUtils.isEmpty(serverPayData)){
            notifyPayFailed("server pay data is null。");
            return;
        }

        try {
            JSONObject job = new JSONObject(serverPayData);

            // 服务端下发的支付数据
            String amount = job.optString("amount");
            String cpOrderId = job.optString("cpOrderId");
            String callbackUrl = job.optString("callbackUrl");

            // 角色与商品信息，为空时使用缓存或默认值
            String roleLevel;
            if (!TextUtils.isEmpty(payInfo.getRoleLevel())){
                roleLevel = payInfo.getRoleLevel();
            }else {
                // Defaults to "0" here, while reportRoleInfo defaults the level to "1".
                roleLevel = "0";
            }

            String serverId;
            // Falls back to the cached value only when the PayInfo value is empty and the cache is
            // not; if both are empty the PayInfo value, possibly null, is passed through. The same
            // rule holds for the server name, role id and role name below.
            if (TextUtils.isEmpty(payInfo.getServerId()) && !TextUtils.isEmpty(mCacheServerId)) {
                debug("CP支付传的区服id为空，用缓存的区服id代替");
                serverId = mCacheServerId;
            }else {
                serverId = payInfo.getServerId();
            }

            String serverName;
            if (TextUtils.isEmpty(payInfo.getServerName()) && !TextUtils.isEmpty(mCacheServerName)) {
                debug("CP支付传的区服名为空，用缓存的区服名代替");
                serverName = mCacheServerName;
            }else {
                serverName = payInfo.getServerName();
            }

            String roleId;
            if (TextUtils.isEmpty(payInfo.getRoleId()) && !TextUtils.isEmpty(mCacheRoleId)) {
                debug("CP支付传的角色id为空，用缓存的角色id代替");
                roleId = mCacheRoleId;
            }else {
                roleId = payInfo.getRoleId();
            }

            String roleName;
            if (TextUtils.isEmpty(payInfo.getRoleName()) && !TextUtils.isEmpty(mCacheRoleName)) {
                debug("CP支付传的角色名为空，用缓存的角色名代替");
                roleName = mCacheRoleName;
            }else {
                roleName = payInfo.getRoleName();
            }

            String productName;
            if (!TextUtils.isEmpty(payInfo.getProductName())) {
                productName = payInfo.getProductName();
            }else {
                productName = "游戏充值";
            }

            String productId;
            if (TextUtils.isEmpty(payInfo.getProductId())) {
                productId = "1";
            }else {
                productId = payInfo.getProductId();
            }

            PayParams payParams = new PayParams();
            payParams.setProductName(productName);
            payParams.setProductDesc("游戏充值");
            payParams.setProductId(productId);
            payParams.setMoney(amount);
            payParams.setRoleID(roleId);
            payParams.setRoleName(roleName);
            payParams.setRoleLevel(roleLevel);
            payParams.setServerID(serverId);
            payParams.setServerName(serverName);
            payParams.setNotifyUrl(callbackUrl);
            // The cp order id is sent both as the extension and as the order field, and the server
            // data supplies the amount and notify URL.
            payParams.setExtension(cpOrderId);
            payParams.setGorder(cpOrderId);

            // The result arrives later through mPayListener, not through a return value.
            SDKAPI.getInstance().pay(activity, payParams, mPayListener);
        }catch (Exception e){
            e.printStackTrace();
            debug("pay->catch->"+e.getMessage());
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败。");
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo!=null) {
            debug("LeFuSDKPlugin.onReportRoleInfo->" + roleInfo.getType());
            // The cache is overwritten with whatever the report carries, including empty or null
            // values, and pay reads these fields later.
            mCacheServerId = roleInfo.getServerId();
            mCacheServerName = roleInfo.getServerName();
            mCacheRoleId = roleInfo.getRoleId();
            mCacheRoleName = roleInfo.getRoleName();
            debug("缓存角色信息->"+"cacheServerId="+ mCacheServerId +",cacheServerName="+ mCacheServerName + ",cacheRoleId=" + mCacheRoleId + ",cacheRoleName=" + mCacheRoleName);
        }else {
            debug("LeFuSDKPlugin.onReportRoleInfo->null");
        }
        // Called even for a null report; reportRoleInfo returns early in that case.
        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(final Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        debug("退出");
        // Three outcomes: the channel's own dialog confirms exit, the user cancels it, or the
        // channel shows no dialog and a local one is used instead.
        SDKAPI.getInstance().exit(activity, new ExitCallBackLister() {
            @Override
            public void onExitDialogSuccess() {
                debug("onExitDialogSuccess");
               SDKAPI.getInstance().onDestroy(activity);
               // Tears down the channel SDK first, then ends the process, so no later lifecycle
               // callbacks run.
               System.exit(0);
            }

            @Override
            public void onExitDialogCancel() {
                debug("onExitDialogCancel");
            }

            @Override
            public void onNotExitDialog() {
                debug("onNotExitDialog");
                // This fallback dialog has only a confirm button; closing it any other way leaves
                // the game running.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("退出游戏");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SDKAPI.getInstance().onDestroy(activity);
                        System.exit(0);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Last reported role, written by onReportRoleInfo, read by pay as a fallback, and cleared by
     * resetCache on account switch or logout.
     */
    private String mCacheServerId;
    private String mCacheServerName;
    private String mCacheRoleId;
    private String mCacheRoleName;

    /**
     * Verifies the channel player id with tokenVerify on a new thread, so the account callback
     * returns at once; the login notify calls therefore run on that thread.
     */
    private void tokenCheck(final String playerId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<>();
                    // Hashtable rejects null values, so a null playerId throws here and ends in
                    // the catch as a login failure.
                    params.put("playerId",playerId);
                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), "", params);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            // The current user is set before the game is notified, so isLogin is
                            // already true when the login callback runs.
                            UserInfo ui = createUsdkUserInfo(resp);
                            setCurrentUser(ui);
                            notifyLoginSuccess(ui);
                        } else {
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败。");
                }
            }
        }).start();
    }

    /**
     * Empty fields become empty strings and an empty level becomes "1", so the channel SDK never
     * gets null strings from this path.
     */
    private void reportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        String serverId = "";
        if (!TextUtils.isEmpty(roleInfo.getServerId())) {
            serverId = roleInfo.getServerId();
        }
        String serverName = "";
        if (!TextUtils.isEmpty(roleInfo.getServerName())) {
            serverName = roleInfo.getServerName();
        }
        String roleId = "";
        if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
            roleId = roleInfo.getRoleId();
        }
        String roleName = "";
        if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
            roleName = roleInfo.getRoleName();
        }
        String roleLevel = "1";
        if (!TextUtils.isEmpty(roleInfo.getRoleLevel())) {
            roleLevel = roleInfo.getRoleLevel();
        }
        String rolePower = "";
        if (!TextUtils.isEmpty(roleInfo.getRolePower())) {
            rolePower = roleInfo.getRolePower();
        }
        // 将联运角色上报类型映射为渠道SDK的上报id
        int reportId = 5;
        // For example type 2 is sent as 1 and type 5 as 7; type 4 and any other unlisted type keep
        // the default 5.
        switch (roleInfo.getType()) {
            case 1:
                reportId = 4;
                break;
            case 2:
                reportId = 1;
                break;
            case 3:
                reportId = 5;
                break;
            case 5:
                reportId = 7;
                break;
        }

        GameRoleParams gameRoleParams = new GameRoleParams();
        gameRoleParams.setReportId(reportId);
        gameRoleParams.setRoleId(roleId);
        gameRoleParams.setRoleName(roleName);
        gameRoleParams.setRoleLevel(roleLevel);
        gameRoleParams.setPower(rolePower);
        gameRoleParams.setServerId(serverId);
        gameRoleParams.setServerName(serverName);

        // Uses getCurrentActivity rather than an activity passed in, since role reports carry
        // none.
        SDKAPI.getInstance().submitRoleInfo(getCurrentActivity(), gameRoleParams);
    }

    /////初始化SDK start/////

    public enum SDKInitState {
        UN_INIT,
        INIT_ING,
        INIT_SUCCESS,
        INIT_FAIL
    }

    /**
     * Records the listener, then acts on the current state: on success it answers at once, while
     * init is running it only waits, and otherwise it starts init.
     */
    private void initChannelSDK(final Activity activity, OnEventChainListener listener) {
        mOnLoginEventChainListener = listener;
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (listener != null) {
                listener.onExecute(true, "渠道SDK已初始化成功");
            }
            return;
        }
        // The listener was already stored above, so it will still be answered when the running
        // init ends.
        if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
            return;
        }
        initChannelSDK(activity);
    }

    /**
     * Marks INIT_ING before starting init, so any init or login call made meanwhile waits instead
     * of starting a second init.
     */
    private void initChannelSDK(final Activity activity) {
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            return;
        }
        mSDKInitState = SDKInitState.INIT_ING;

        String json = getSDKParams();
        if (!TextUtils.isEmpty(json)) {
            try {
                final JSONObject jsonObject = new JSONObject(json);
                // optString gives empty strings for missing keys, so absent keys reach
                // GameInfoSetting as "" and only malformed JSON throws.
                String appId = jsonObject.optString("appId");
                String loginKey = jsonObject.optString("loginKey");
                String payKey = jsonObject.optString("payKey");

                //启动sdk
                GameInfoSetting gameInfoSetting = new GameInfoSetting(appId, loginKey, payKey);
                // Registers accountCallBackLister for all later account events, and mInitListener
                // for this init's result.
                SDKAPI.getInstance().init(activity, gameInfoSetting, accountCallBackLister, mInitListener);
            } catch (JSONException e) {
                // Malformed params fail init, so a chained login hears of it and a later call
                // retries.
                mInitListener.onFailure(-1, e.getMessage());
            }
        } else {
            // Missing params fail init too, and a chained login hears of it.
            debug("渠道SDK已初始化失败: getSDKParams is null");
            mInitListener.onFailure(-1, "getSDKParams is null");
        }
    }

    /**
     * Final step of init; it updates the state before resuming the waiting listener, so a login
     * started from that callback sees INIT_SUCCESS.
     */
    private final InitCallBackLister mInitListener = new InitCallBackLister() {

        @Override
        public void onSuccess() {
            //初始化SDK成功后,跳转SDK登录
            debug("渠道SDK初始化成功");
            mSDKInitState = SDKInitState.INIT_SUCCESS;
            if (mOnLoginEventChainListener != null) {
                mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
            }
        }

        @Override
        public void onFailure(int code, String message) {
            debug("渠道SDK初始化失败");
            // INIT_FAIL is not final: the next login or onCreate starts init again.
            mSDKInitState = SDKInitState.INIT_FAIL;
            if (mOnLoginEventChainListener != null) {
                mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败。");
            }
        }
    };

    private final AccountCallBackLister accountCallBackLister = new AccountCallBackLister() {
        @Override
        public void onAccountEventCallBack(AccountEventResultInfo accountEventResultInfo) {
            String playerId = null;
            // Player info is read only for login success and account switch, the only events
            // expected to carry it.
            if (accountEventResultInfo.getEventType() == 1000 || accountEventResultInfo.getEventType() == 1003) {
                playerId = accountEventResultInfo.getPlayerInfo().getPlayerId();
            }

            switch (accountEventResultInfo.getEventType()) { //回调状态
                case 1000: //登录成功
                    debug("渠道SDK登录成功->playerId:" + playerId);
                    // The channel player id is not trusted alone; tokenCheck verifies it before
                    // notifyLoginSuccess.
                    tokenCheck(playerId);
                    break;

                case 1001: //登录失败
                    debug("渠道SDK登录失败");
                    notifyLoginFailed("登录失败");
                    break;

                case 1002: //登录取消
                    debug("渠道SDK登录取消");
                    // A cancelled login sends no callback to the game, so any waiting login flow
                    // gets no result.
                    break;

                case 1003: //切换账号成功
                    debug("渠道SDK切换账号成功");
                    // An account switch logs out the current user and clears cached role data, so
                    // the next pay cannot reuse the old role. The game is told through its logout
                    // listener with an empty Bundle.
                    if (isLogin()) {
                        setCurrentUser(null);
                    }
                    resetCache();
                    if (getOnSdkLogoutListener() != null) {
                        debug("渠道SDK账号切换成功->通知游戏登出");
                        getOnSdkLogoutListener().onLogout(new Bundle());
                    } else {
                        debug("渠道SDK账号切换成功->getOnSdkLogoutListener() is null");
                    }
                    break;

                case 1004: //切换账号失败
                    debug("渠道SDK切换账号失败");
                    break;

                case 1008://取消注销
                    debug("渠道SDK注销账号取消");
                    break;

                case 1007://注销失败
                    debug("渠道SDK注销账号失败");
                    break;
                case 1006://注销成功
                    // Account logout gets the same cleanup and logout notice as an account switch.
                    debug("渠道SDK注销账号成功");
                    if (isLogin()) {
                        setCurrentUser(null);
                    }
                    resetCache();
                    if (getOnSdkLogoutListener() != null) {
                        debug("渠道SDK账号切换成功->通知游戏登出");
                        getOnSdkLogoutListener().onLogout(new Bundle());
                    } else {
                        debug("渠道SDK账号切换成功->getOnSdkLogoutListener() is null");
                    }
                    break;

            }
        }
    };

    /**
     * Maps channel pay results to the union callbacks; onOrderId and onComplete only log. A
     * failure with message "timeout" reaches the game as "支付失败（timeout）".
     */
    private final PurchaseCallBackListener mPayListener = new PurchaseCallBackListener() {
        @Override
        public void onOrderId(String orderId) {
            debug("渠道SDK支付->orderId:" + orderId);
        }

        @Override
        public void onSuccess() {
            debug("渠道SDK支付成功");
            notifyPaySuccess();
        }

        @Override
        public void onFailure(int errorCode, String message) {
            debug("渠道SDK支付失败->code:" + errorCode + ",msg:" + message);
            notifyPayFailed("支付失败（" + message + "）");
        }

        @Override
        public void onCancel() {
            debug("渠道SDK支付取消");
            notifyPayCancel();
        }

        @Override
        public void onComplete() {
            debug("支付完成");
        }
    };

    /**
     * Clears the role fallback used by pay, so a later pay falls back only on the values of a new
     * report.
     */
    private void resetCache() {
        mCacheServerId = null;
        mCacheServerName = null;
        mCacheRoleId = null;
        mCacheRoleName = null;
    }
    /////初始化SDK end/////

}
