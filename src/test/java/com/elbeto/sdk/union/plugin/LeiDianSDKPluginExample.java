/*
 * Runs one scripted session: init, login through the authorisation and login dialogs, an order, a
 * role report, logout and a second login as another account, then exit. Each dialog is answered
 * right after the call that shows it, because click and type act on the latest dialog.
 */
package com.elbeto.sdk.union.plugin;

import static android.content.DialogInterface.BUTTON_POSITIVE;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the union SDK (the host) and the game around the plug-in under Robolectric and
 * prints every log line, the game's answers among them. Run it with `mvn -q test-compile exec:exec`;
 * the confirmed exit at its end ends the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LeiDianSDKPluginExample {

    @Test
    public void run() throws InterruptedException {
        // Routes Robolectric's captured log lines to stdout.
        ShadowLog.stream = System.out;
        Game game = new Game("{\"appKey\":\"example-app-key\"}");
        game.plugin.onApplicationCreate(RuntimeEnvironment.getApplication());

        game.plugin.login(game.activity);
        Game.click(BUTTON_POSITIVE); // agree to the authorisation
        Game.type("player1");
        Game.click(BUTTON_POSITIVE); // log in
        // Waits for the login answer so the order is placed only after login; the value itself is
        // only logged.
        game.answer();

        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData("{\"attach\":\"order-1001\",\"money\":\"6.00\"}");
        payInfo.setProductName("60 gems");
        game.plugin.pay(game.activity, payInfo);

        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setType("enterServer");
        roleInfo.setServerId("1");
        roleInfo.setRoleId("role-1");
        roleInfo.setRoleName("Hero");
        roleInfo.setRolePower("1500");
        game.plugin.onReportRoleInfo(roleInfo);

        game.plugin.logout(game.activity);
        // No authorisation click this time: the login view comes up directly.
        game.plugin.login(game.activity);
        Game.type("player2");
        Game.click(BUTTON_POSITIVE);
        game.answer();

        game.plugin.exit(game.activity, roleInfo, null);
        Game.click(BUTTON_POSITIVE); // confirm the exit
    }
}
