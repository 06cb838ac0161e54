/*
 * Stands in for the game around the plug-in under Robolectric: it builds the plug-in and a live
 * Activity, registers itself as the login, pay and logout listener, and turns each callback into
 * one line that is both logged and queued. Tests start an SDK call, answer the channel's dialogs
 * with click and type, which act on the most recently shown AlertDialog, and then take the queued
 * lines in arrival order with answer.
 */
package com.elbeto.sdk.union.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.bridge.UserInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host and the game for the example and the tests: the plug-in, an activity, a user at the
 * LeiDian dialogs, and the game's answers, logged and kept.
 */
class Game implements OnLoginListener, OnPayListener, OnLogoutListener {
    /**
     * Declared before activity, so the plug-in's lifecycle callbacks are already registered when
     * the activity is created.
     */
    final LeiDianSDKPlugin plugin = new LeiDianSDKPlugin(RuntimeEnvironment.getApplication());
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    Game(String params) {
        plugin.setSDKParams(params);
        plugin.setOnLoginListener(this);
        plugin.setOnPayListener(this);
        plugin.setOnSdkLogoutListener(this);
    }

    /** Login answers come from the plug-in's worker thread. */
    String answer() throws InterruptedException {
        // Gives null after five seconds without an answer, so a callback that never comes fails
        // the caller's check instead of hanging the test.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (!dialog.isShowing()) {
            throw new IllegalStateException("no dialog is showing");
        }
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main thread, so its callbacks have run and any next
        // dialog is showing before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(String account) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
    }

    private void tell(String answer) {
        Log.i("Game", answer);
        answers.add(answer);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        // getCurrentUser is read at callback time, so the line also shows whether the user was
        // stored before the game was told.
        tell("login success uid=" + userInfo.getUid() + " token=" + userInfo.getToken()
                + " current=" + plugin.getCurrentUser().getUid());
    }

    @Override
    public void onLoginFailed(String message) {
        tell("login failed: " + message);
    }

    @Override
    public void onPaySuccess() {
        tell("pay success");
    }

    @Override
    public void onPayFailed(String message) {
        tell("pay failed: " + message);
    }

    @Override
    public void onPayCancel() {
        tell("pay cancel");
    }

    @Override
    public void onLogout(String message) {
        tell("logout");
    }
}
