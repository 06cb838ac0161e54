/*
 * Robolectric tests of LeiDianSDKPlugin, each playing the game through Game. A test starts the
 * plug-in with an appKey, walks the channel dialogs, and then checks the game's queued answers,
 * the newest log line under the "USDK" or "LdSdk" tag, whether the activity is finishing, or the
 * restart intent. start and the helpers below fix the order every test relies on: params set,
 * onApplicationCreate, login, the authorisation click, then account entry.
 */
package com.elbeto.sdk.union.plugin;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.PayCallback;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LeiDianSDKPluginTest {
    private static final String PARAMS = "{\"appKey\":\"test-key\"}";
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets its own plug-in; tests that need
     * other params replace it through start.
     */
    private Game game = start(PARAMS);

    private Game start(String params) {
        Game started = new Game(params);
        started.plugin.onApplicationCreate(application);
        return started;
    }

    /** Login up to the login view, the user agreeing to the authorisation. */
    private void openLoginView() {
        game.plugin.login(game.activity);
        Game.click(BUTTON_POSITIVE);
    }

    private void logIn(String account) {
        Game.type(account);
        Game.click(BUTTON_POSITIVE);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Log items keep call order, so the last one is the newest; this fails if nothing was
        // logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    private void assertRestarted() {
        Intent restart = shadowOf(game.activity).getNextStartedActivity();
        // restartApp adds exactly these two flags, so a match shows that the restart path ran.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void loginTellsTheGameTheAccountOnce() throws Exception {
        openLoginView();
        logIn("player1");
        String answer = game.answer();
        // The token is 32 hex digits, the signature the channel makes, and current=player1 shows
        // that the user was stored before the game was told.
        assertTrue(answer, answer.matches("login success uid=player1 token=[0-9a-f]{32} current=player1"));

        game.plugin.login(game.activity);
        // A second login only logs under USDK, and the game gets no answer.
        assertEquals("sdk已经登录成功，请勿重复登录", lastLog("USDK"));
    }

    @Test
    public void loginFailuresReachTheGameAndTheNextLoginWorks() throws Exception {
        // "{}" has no appKey, so channel init fails, and the failure reaches the game once the
        // user agrees to the authorisation.
        game = start("{}");
        openLoginView();
        assertEquals("login failed: 渠道SDK初始化失败", game.answer());
        game.plugin.setSDKParams(PARAMS);
        // Setting the params and running onApplicationCreate again on the same plug-in lets init
        // succeed.
        game.plugin.onApplicationCreate(application);
        openLoginView();
        // An empty account passes the channel but fails the host's uid check.
        logIn("");
        assertEquals("login failed: uid is empty", game.answer());

        // After one agreed authorisation, later logins open the login view directly.
        game.plugin.login(game.activity);
        logIn("player1");
        assertTrue(game.answer().startsWith("login success uid=player1 "));
    }

    @Test
    public void onlyTheMainProcessReadsTheAppKey() throws Exception {
        ActivityManager am = application.getSystemService(ActivityManager.class);
        // Lists this pid under the package name plus ":remote", so MainProcessUtil reports a
        // non-main process and init fails just as it does with no appKey.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                application.getPackageName() + ":remote", Process.myPid(), null)));
        game = start(PARAMS);
        openLoginView();
        assertEquals("login failed: 渠道SDK初始化失败", game.answer());
    }

    @Test
    public void refusingOrExitingFinishesTheActivities() {
        game.plugin.login(game.activity);
        // Refusing the authorisation finishes the activity, and so does Exit game, the neutral
        // button of the login view.
        Game.click(BUTTON_NEGATIVE);
        assertTrue(game.activity.isFinishing());

        game = start(PARAMS);
        openLoginView();
        Game.click(BUTTON_NEUTRAL);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void switchAccountOrLogoutTellsTheGameOrRestartsTheApp() throws Exception {
        openLoginView();
        // Switch account in the login view reaches the game as a logout, as does logout itself.
        Game.click(BUTTON_NEGATIVE);
        assertEquals("logout", game.answer());
        game.plugin.logout(game.activity);
        assertEquals("logout", game.answer());

        // Without a logout listener, both paths restart the app instead.
        game.plugin.setOnSdkLogoutListener(null);
        game.plugin.login(game.activity);
        Game.click(BUTTON_NEGATIVE);
        assertRestarted();
        game.plugin.logout(game.activity);
        assertRestarted();
    }

    private String pay(String serverPayData) throws InterruptedException {
        PayInfo info = new PayInfo();
        info.setServerPayData(serverPayData);
        info.setProductName("");
        info.setProductId("");
        game.plugin.pay(game.activity, info);
        return game.answer();
    }

    @Test
    public void payMakesTheOrderAndTellsTheGameTheAnswer() throws Exception {
        // The channel cancels every well-formed order; the log shows that attach became orderId,
        // money became amount, and the empty product id and name were given defaults.
        assertEquals("pay cancel", pay("{\"attach\":\"order-7\",\"money\":\"6.00\"}"));
        assertTrue(lastLog("LdSdk").startsWith(
                "showChargeView orderId=order-7, amount=6.00, productId=1, productName=游戏充值, productDesc=游戏充值"));
        // Empty server data fails before any order is made, and text that is not JSON fails with
        // the parser's message.
        assertEquals("pay failed: server pay data is null", pay(""));
        assertTrue(pay("not json").startsWith("pay failed: "));

        // Replaces the channel singleton by reflection with one whose charge view pays; the
        // finally block resets it to null so that getInstance builds a fresh one for later tests.
        Field instance = LdSdkManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new LdSdkManger() {
            @Override
            public void showChargeView(Activity activity, LdPayInfo order, PayCallback callback) {
                callback.paySuccess("player1", order.orderId, "paid");
            }
        });
        try {
            assertEquals("pay success", pay("{\"attach\":\"order-8\",\"money\":\"6.00\"}"));
        } finally {
            instance.set(null, null);
        }
    }

    private String report(String power) {
        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setServerName("One");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        role.setRolePower(power);
        game.plugin.onReportRoleInfo(role);
        // The channel logs each role report, so its last line shows what enterGame received.
        return lastLog("LdSdk");
    }

    @Test
    public void roleReportSendsTheRoleWithThePowerRule() {
        // No type is set and the report still goes to enterGame; roleType and money come out
        // empty, while partyName and vipLevel are fixed.
        assertEquals("enterGame serverId=s1, serverName=One, roleId=r1, roleName=Hero, roleType=, level=10,"
                + " money=, partyName=工会, powerNum=123, vipLevel=12", report("123"));
        // Power rule: null gives 0, text that is not pure digits such as "1.5" gives 1, and digits
        // beyond int range such as 3000000000 also give 1.
        assertTrue(report(null).contains("powerNum=0,"));
        assertTrue(report("1.5").contains("powerNum=1,"));
        assertTrue(report("3000000000").contains("powerNum=1,"));

        int sent = ShadowLog.getLogsForTag("LdSdk").size();
        // A null role sends nothing, so the count of channel log lines stays the same.
        game.plugin.onReportRoleInfo(null);
        assertEquals(sent, ShadowLog.getLogsForTag("LdSdk").size());
    }

    @Test
    public void cancelInTheExitViewLeavesTheGameRunning() {
        game.plugin.exit(game.activity, null, null);
        // Cancel answers with code 1, and the activity keeps running.
        Game.click(BUTTON_NEGATIVE);
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void isPureNumberAcceptsDigitsOnly() {
        assertTrue(LeiDianSDKPlugin.isPureNumber("0123"));
        // Leading zeros pass; a sign or a decimal point does not.
        assertFalse(LeiDianSDKPlugin.isPureNumber("-3"));
        assertFalse(LeiDianSDKPlugin.isPureNumber("1.5"));
    }

    @Test
    public void lifecycleCallsLogTheirNames() {
        // Clears earlier logs so that only these calls' names are joined, in call order.
        ShadowLog.clear();
        LeiDianSDKPlugin plugin = game.plugin;
        Activity activity = game.activity;
        plugin.onUSDKInit();
        plugin.onCreate(activity);
        plugin.onStart(activity);
        plugin.onRestart(activity);
        plugin.onResume(activity);
        plugin.onPause(activity);
        plugin.onStop(activity);
        plugin.onDestroy(activity);
        plugin.onNewIntent(activity, null);
        plugin.onActivityResult(activity, 1, 0, null);
        plugin.onRequestPermissionsResult(activity, 1, null, null);
        plugin.onBackPressed(activity);
        StringBuilder names = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("USDK")) {
            names.append(item.msg).append(' ');
        }
        assertEquals("onUSDKInit onCreate onStart onRestart onResume onPause onStop onDestroy onNewIntent"
                + " onActivityResult onRequestPermissionsResult onBackPressed ", names.toString());
    }

    @Test
    public void channelSettingSharesItsFlag() {
        ChannelSetting.setIsApplication(true);
        assertEquals("ChannelSetting{isApplication=true}", new ChannelSetting().toString());
        // The flag is static, so it is reset here to keep later tests from inheriting true.
        ChannelSetting.setIsApplication(false);
    }
}
