/*
 * Runs the whole plugin flow once under Robolectric and prints what the game's listeners receive,
 * with no assertions. It wires a plugin to a local verify server, drives the activity lifecycle,
 * logs in, reports a role, pays, logs out and exits, then prints the exit dialog's title.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.OnSdkLoginListener;
import com.elbeto.sdk.union.bridge.OnSdkLogoutListener;
import com.elbeto.sdk.union.bridge.OnSdkPayListener;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.server.UnionVerifyServer;
import com.kyzh.gamesdk.api.SDKAPI;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the union core's part once, with listeners that print what the game would
 * get. Run it with `mvn -q test -Dtest=ExampleHost`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost implements OnSdkLoginListener, OnSdkPayListener, OnSdkLogoutListener {
    /**
     * Counted down by either login answer, so run waits for login's outcome whichever way it goes.
     */
    private final CountDownLatch mLoginAnswered = new CountDownLatch(1);

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        System.out.println("login success: userId=" + userInfo.getUserId() + ", token=" + userInfo.getToken());
        mLoginAnswered.countDown();
    }

    @Override
    public void onLoginFailed(String message) {
        System.out.println("login failed: " + message);
        mLoginAnswered.countDown();
    }

    @Override
    public void onPaySuccess() { System.out.println("pay success"); }
    @Override
    public void onPayFailed(String message) { System.out.println("pay failed: " + message); }
    @Override
    public void onPayCancel() { System.out.println("pay cancelled"); }
    @Override
    public void onLogout(Bundle bundle) { System.out.println("logout"); }

    @Test
    public void run() throws Exception {
        UnionVerifyServer server = new UnionVerifyServer();
        LeFuSDKPlugin plugin = new LeFuSDKPlugin(RuntimeEnvironment.getApplication());
        plugin.setSDKParams("{\"appId\":\"10001\",\"loginKey\":\"login-key\",\"payKey\":\"pay-key\"}");
        plugin.setVerifyUrl(server.getVerifyUrl());
        plugin.setOnSdkLoginListener(this);
        plugin.setOnSdkPayListener(this);
        plugin.setOnSdkLogoutListener(this);

        // setup creates, starts and resumes the activity, so the plugin's lifecycle callback has
        // already recorded it as the current activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);
        plugin.onStart(activity);
        plugin.onResume(activity);
        // Runs the tasks posted to the main looper, such as the channel's init answer, before
        // login starts.
        shadowOf(Looper.getMainLooper()).idle();

        // The channel signs in the player id set here, and the verify server then answers with
        // userId u_player42.
        SDKAPI.getInstance().setPlayerId("player42");
        plugin.login(activity);
        // A timeout only makes await return false, so the run goes on even without a login answer.
        mLoginAnswered.await(10, TimeUnit.SECONDS);

        RoleInfo roleInfo = new RoleInfo();
        // The plugin tests expect type 2 to be sent to the channel as report id 1.
        roleInfo.setType(2);
        roleInfo.setServerId("s1");
        roleInfo.setRoleId("r1");
        roleInfo.setRoleName("Hero");
        plugin.onReportRoleInfo(roleInfo);
        System.out.println("role reported: reportId=" + SDKAPI.getInstance().getGameRoleParams().getReportId());

        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData("{\"amount\":\"6.00\",\"cpOrderId\":\"cp-0001\",\"callbackUrl\":\"http://localhost/pay\"}");
        plugin.pay(activity, payInfo);

        plugin.logout(activity);
        plugin.exit(activity, roleInfo, new OnExitListener() {
        });
        // The channel offers no exit dialog, so this relies on the plugin showing its own; with
        // none shown, getLatestAlertDialog returns null and this line throws.
        System.out.println("exit dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Stops the local HTTP server started at the top of the run.
        server.stop();
    }
}
