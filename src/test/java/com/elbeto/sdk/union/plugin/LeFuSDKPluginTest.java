/*
 * Checks the plugin the way the union core drives it, with the test class itself as the game's
 * three listeners. Each listener call appends a tagged string to a queue, and next() takes them in
 * order, so each assertion also checks that exactly that event came next. The channel SDK records
 * the last pay and role params and logs its lifecycle calls, and the tests read those back through
 * getPayParams, getGameRoleParams and the log tags. A fresh local verify server answers token
 * checks for each test, signing a player id p in as user u_p.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.kyzh.gamesdk.bean.params.GameRoleParams;
import com.kyzh.gamesdk.bean.params.PayParams;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drives the plugin as the union core does, against the channel and verify stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LeFuSDKPluginTest implements OnSdkLoginListener, OnSdkPayListener, OnSdkLogoutListener {
    /**
     * Valid params: a non-empty appId is what lets channel init succeed.
     */
    private static final String PARAMS = "{\"appId\":\"10001\",\"loginKey\":\"lk\",\"payKey\":\"pk\"}";
    private static final String SERVER_PAY_DATA = "{\"amount\":\"6.00\",\"cpOrderId\":\"cp-1\",\"callbackUrl\":\"cb\"}";

    /** What reaches the game's listeners, in order. */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Rebuilt by setUp for every test, so no plugin state or server port carries over between
     * tests.
     */
    private UnionVerifyServer server;
    private LeFuSDKPlugin plugin;
    private Activity activity;

    public void onLoginSuccess(UserInfo userInfo) { events.add("login:" + userInfo.getUserId()); }
    public void onLoginFailed(String message) { events.add("loginFailed:" + message); }
    public void onPaySuccess() { events.add("paySuccess"); }
    public void onPayFailed(String message) { events.add("payFailed:" + message); }
    public void onPayCancel() { events.add("payCancel"); }
    public void onLogout(Bundle bundle) { events.add("logout"); }

    @Before
    public void setUp() throws Exception {
        // Binds a free loopback port, so each test gets its own verify URL.
        server = new UnionVerifyServer();
        plugin = new LeFuSDKPlugin(RuntimeEnvironment.getApplication());
        plugin.setSDKParams(PARAMS);
        plugin.setVerifyUrl(server.getVerifyUrl());
        plugin.setOnSdkLoginListener(this);
        plugin.setOnSdkPayListener(this);
        plugin.setOnSdkLogoutListener(this);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * poll returns null after 10 seconds, so a missing event fails the following assertEquals
     * instead of hanging the test.
     */
    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Idling the main looper runs posted work, such as the channel's init answer, before the test
     * reads events.
     */
    private void login(String playerId) {
        SDKAPI.getInstance().setPlayerId(playerId);
        plugin.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only the message text of each log line under the tag, oldest first.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static RoleInfo role(int type, String serverId, String roleId, String roleName) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setType(type);
        roleInfo.setServerId(serverId);
        // A null server id keeps the server name null too, for the default-filling checks.
        roleInfo.setServerName(serverId == null ? null : "name-" + serverId);
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        return roleInfo;
    }

    /**
     * Returns the params the channel received for this payment, since the channel keeps the last
     * ones.
     */
    private PayParams pay(String serverPayData) {
        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData(serverPayData);
        plugin.pay(activity, payInfo);
        return SDKAPI.getInstance().getPayParams();
    }

    @Test
    public void lifecycleStartsInitOnceAndReachesChannel() {
        plugin.onApplicationCreate(RuntimeEnvironment.getApplication());
        plugin.onUSDKInit();
        plugin.onStart(activity);
        plugin.onStart(activity);
        plugin.onRestart(activity);
        plugin.onResume(activity);
        plugin.onPause(activity);
        plugin.onStop(activity);
        plugin.onNewIntent(activity, new Intent());
        plugin.onActivityResult(activity, 1, 0, null);
        plugin.onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
        plugin.onDestroy(activity);
        assertEquals(Arrays.asList("init", "onCreate", "onStart", "onStart", "onRestart", "onResume", "onPause",
                "onStop", "onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onDestroy"), logs("SDKAPI"));
        // The plugin must log both application-level hooks under its own tag.
        assertTrue(logs("USDK").containsAll(Arrays.asList("onApplicationCreate", "onUSDKInit")));
    }

    @Test
    public void loginWaitsForPendingInitThenSignsInVerifiedUser() throws Exception {
        plugin.onCreate(activity);
        login("p1");
        assertEquals("login:u_p1", next());
        assertTrue(plugin.isLogin());
        assertEquals(1, logs("SDKAPI").stream().filter("init"::equals).count());
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        plugin.setSDKParams(null);
        login("p1");
        assertEquals("loginFailed:渠道SDK初始化失败。", next());
        plugin.setSDKParams("not json");
        plugin.onCreate(activity);
        login("p1");
        assertEquals("loginFailed:渠道SDK初始化失败。", next());
        // Neither null nor non-JSON params may reach channel init.
        assertFalse(logs("SDKAPI").contains("init"));

        // Here channel init runs but fails, because appId is empty.
        plugin.setSDKParams("{\"appId\":\"\"}");
        login("p1");
        assertEquals("loginFailed:渠道SDK初始化失败。", next());

        plugin.setSDKParams(PARAMS);
        // A null player id makes the channel report a failed login; an empty one passes the
        // channel, and the verify server's refusal text reaches the game unchanged.
        login(null);
        assertEquals("loginFailed:登录失败", next());
        login("");
        assertEquals("loginFailed:playerId is empty", next());

        // Starting and then stopping a server leaves a URL whose port refuses connections, so
        // tokenVerify throws IOException.
        UnionVerifyServer closed = new UnionVerifyServer();
        plugin.setVerifyUrl(closed.getVerifyUrl());
        closed.stop();
        login("p1");
        assertEquals("loginFailed:登录失败。", next());
        assertFalse(plugin.isLogin());
    }

    @Test
    public void accountSwitchAndLogoutDropUserAndCachedRole() throws Exception {
        login("p1");
        assertEquals("login:u_p1", next());
        plugin.onReportRoleInfo(role(2, "s1", "r1", "Hero"));
        SDKAPI.getInstance().switchAccount("p2");
        assertEquals("logout", next());
        assertFalse(plugin.isLogin());
        assertNull(pay(SERVER_PAY_DATA).getRoleID());
        // Drains the failure of that payment, which the channel answers as unpaid by default.
        next();

        login("p2");
        assertEquals("login:u_p2", next());
        plugin.onReportRoleInfo(role(2, "s2", "r2", "Mage"));
        // An explicit logout must clear the cached role in the same way.
        plugin.logout(activity);
        assertEquals("logout", next());
        assertFalse(plugin.isLogin());
        assertNull(pay(SERVER_PAY_DATA).getServerID());
    }

    @Test
    public void payBuildsParamsAndReportsEachAnswer() throws Exception {
        plugin.onReportRoleInfo(role(2, "s1", "r1", "Hero"));
        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData(SERVER_PAY_DATA);
        payInfo.setProductId("p-9");
        payInfo.setProductName("Gems");
        payInfo.setRoleLevel("30");
        payInfo.setRoleName("Other");
        plugin.pay(activity, payInfo);
        // The channel answers unpaid by default, and its message must reach the game inside the
        // plugin's failure text.
        assertEquals("payFailed:支付失败（未支付）", next());
        PayParams params = SDKAPI.getInstance().getPayParams();
        assertEquals(Arrays.asList("6.00", "cp-1", "cp-1", "cb", "p-9", "Gems", "30", "Other", "r1", "s1", "name-s1"),
                Arrays.asList(params.getMoney(), params.getGorder(), params.getExtension(), params.getNotifyUrl(),
                        params.getProductId(), params.getProductName(), params.getRoleLevel(), params.getRoleName(),
                        params.getRoleID(), params.getServerID(), params.getServerName()));

        // A set answer applies to one payment only, then payments go back to unpaid.
        SDKAPI.getInstance().setPayAnswer(SDKAPI.PayAnswer.PAID);
        params = pay(SERVER_PAY_DATA);
        assertEquals("paySuccess", next());
        // With no product or level set, the defaults are product "1", the default name and level
        // "0", and the name comes from the reported role.
        assertEquals(Arrays.asList("1", "游戏充值", "0", "Hero"),
                Arrays.asList(params.getProductId(), params.getProductName(), params.getRoleLevel(), params.getRoleName()));
        SDKAPI.getInstance().setPayAnswer(SDKAPI.PayAnswer.CANCELLED);
        pay(SERVER_PAY_DATA);
        assertEquals("payCancel", next());

        // Empty pay data must fail with its own message; non-JSON data only has to fail.
        pay("");
        assertEquals("payFailed:server pay data is null。", next());
        pay("not json");
        assertTrue(next().startsWith("payFailed:"));
    }

    @Test
    public void roleReportMapsTypeAndFillsDefaults() {
        plugin.onReportRoleInfo(role(1, "s1", "r1", "Hero"));
        GameRoleParams params = SDKAPI.getInstance().getGameRoleParams();
        assertEquals(Arrays.asList(4, "s1", "name-s1", "r1", "Hero"), Arrays.asList(params.getReportId(),
                params.getServerId(), params.getServerName(), params.getRoleId(), params.getRoleName()));
        // Each pair is role type, then expected report id.
        for (int[] typeToReportId : new int[][] {{2, 1}, {3, 5}, {5, 7}, {4, 5}}) {
            plugin.onReportRoleInfo(role(typeToReportId[0], null, null, null));
            assertEquals(typeToReportId[1], SDKAPI.getInstance().getGameRoleParams().getReportId());
        }
        params = SDKAPI.getInstance().getGameRoleParams();
        // A role with all null fields must be sent with empty strings, level "1" and an empty
        // power.
        assertEquals(Arrays.asList("", "", "", "", "1", ""), Arrays.asList(params.getServerId(), params.getServerName(),
                params.getRoleId(), params.getRoleName(), params.getRoleLevel(), params.getPower()));
        // A null report must reach nothing, so the channel still holds the very same params
        // object.
        plugin.onReportRoleInfo(null);
        assertSame(params, SDKAPI.getInstance().getGameRoleParams());
    }

    @Test
    public void exitShowsOwnDialogWhenChannelHasNone() {
        plugin.exit(activity, null, new OnExitListener() {
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
    }
}
