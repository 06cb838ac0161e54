// Stand-in for the LeiDian channel SDK: its authorisation, login and exit views are plain
// AlertDialogs, its sign-in signs logins with the appKey, and its billing answers unpaid.
package com.ld.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LdSdkManger {
    private static final String TAG = "LdSdk";
    private static LdSdkManger instance;
    private String appKey;

    public static synchronized LdSdkManger getInstance() {
        if (instance == null) {
            instance = new LdSdkManger();
        }
        return instance;
    }

    public void checkUserEmpower(Activity activity, String extra, UserEmpowerCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Allow this game to use your LeiDian account?")
                .setPositiveButton("Agree", (dialog, which) -> callback.callback(true))
                .setNegativeButton("Refuse", (dialog, which) -> callback.callback(false))
                .setCancelable(false)
                .show();
    }

    public void init(Activity activity, String appKey, InitCallBack callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFail("appKey is empty");
            return;
        }
        this.appKey = appKey;
        callback.onSuccess();
    }

    public void showLoginView(Activity activity, LoginCallBack callback) {
        EditText account = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("LeiDian account")
                .setView(account)
                .setPositiveButton("Log in", (dialog, which) -> {
                    String uid = account.getText().toString();
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    callback.loginSuccess(uid, timestamp, md5(uid + timestamp + appKey));
                })
                .setNegativeButton("Switch account", (dialog, which) -> callback.loginLogout())
                .setNeutralButton("Exit game", (dialog, which) -> callback.exitGame())
                .setOnCancelListener(dialog -> callback.loginFail("login cancelled"))
                .show();
    }

    public void showChargeView(Activity activity, LdPayInfo order, PayCallback callback) {
        Log.i(TAG, "showChargeView orderId=" + order.orderId + ", amount=" + order.amount
                + ", productId=" + order.productId + ", productName=" + order.productName
                + ", productDesc=" + order.productDesc + ", roleId=" + order.roleId + ", roleName=" + order.roleName
                + ", serverId=" + order.serverId + ", serverName=" + order.serverName);
        if (TextUtils.isEmpty(order.orderId) || TextUtils.isEmpty(order.amount)) {
            callback.payFail("order has no orderId or amount");
        } else {
            callback.payCancel();
        }
    }

    public void enterGame(Activity activity, LdGameInfo info, EntryCallback callback) {
        Log.i(TAG, "enterGame serverId=" + info.serverId + ", serverName=" + info.serverName
                + ", roleId=" + info.roleId + ", roleName=" + info.roleName + ", roleType=" + info.roleType
                + ", level=" + info.level + ", money=" + info.money + ", partyName=" + info.partyName
                + ", powerNum=" + info.powerNum + ", vipLevel=" + info.vipLevel);
        if (TextUtils.isEmpty(info.roleId)) {
            callback.callback(1, "roleId is empty");
        } else {
            callback.callback(0, "ok");
        }
    }

    public void showExitView(Activity activity, ExitCallBack callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onFinish(0, "confirm"))
                .setNegativeButton("Cancel", (dialog, which) -> callback.onFinish(1, "cancel"))
                .show();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
