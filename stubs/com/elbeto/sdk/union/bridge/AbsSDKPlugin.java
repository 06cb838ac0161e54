// Stand-in for the union SDK's plug-in base (the host): it tracks activities, holds the channel
// params, the game's listeners and the current user, and checks channel logins as its server would.
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public abstract class AbsSDKPlugin {
    private final List<Activity> activities = new ArrayList<>();
    private String sdkParams;
    private OnLoginListener onLoginListener;
    private OnPayListener onPayListener;
    private OnLogoutListener onSdkLogoutListener;
    private UserInfo currentUser;

    public AbsSDKPlugin(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity, Bundle state) {
                        activities.add(activity);
                    }

                    public void onActivityDestroyed(Activity activity) {
                        activities.remove(activity);
                    }

                    public void onActivityStarted(Activity activity) {
                    }

                    public void onActivityResumed(Activity activity) {
                    }

                    public void onActivityPaused(Activity activity) {
                    }

                    public void onActivityStopped(Activity activity) {
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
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

    public abstract void onBackPressed(Activity activity);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo info);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    protected void debug(String msg) {
        Log.d("USDK", msg);
    }

    public String getSDKParams() {
        return sdkParams;
    }

    public void setSDKParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    protected void killProcess() {
        Process.killProcess(Process.myPid());
    }

    protected void restartApp(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        killProcess();
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    public OnLogoutListener getOnSdkLogoutListener() {
        return onSdkLogoutListener;
    }

    public void setOnSdkLogoutListener(OnLogoutListener onSdkLogoutListener) {
        this.onSdkLogoutListener = onSdkLogoutListener;
    }

    protected void notifyLoginSuccess(UserInfo userInfo) {
        onLoginListener.onLoginSuccess(userInfo);
    }

    protected void notifyLoginFailed(String message) {
        onLoginListener.onLoginFailed(message);
    }

    protected void notifyPaySuccess() {
        onPayListener.onPaySuccess();
    }

    protected void notifyPayFailed(String message) {
        onPayListener.onPayFailed(message);
    }

    protected void notifyPayCancel() {
        onPayListener.onPayCancel();
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    protected void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    protected TokenVerifyResponse tokenVerify(Activity activity, String extension, Hashtable<String, Object> data) throws Exception {
        String uid = (String) data.get("uid");
        String token = (String) data.get("usertoken");
        if (TextUtils.isEmpty(uid)) {
            return new TokenVerifyResponse("uid is empty", uid, token);
        }
        String text = uid + data.get("timestamp") + new JSONObject(getSDKParams()).optString("appKey");
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        boolean signed = String.format("%032x", new BigInteger(1, digest)).equals(token);
        return new TokenVerifyResponse(signed ? null : "usertoken does not match the sign", uid, token);
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.uid, resp.token);
    }

    public static class TokenVerifyResponse {
        private final String respMsg;
        private final String uid;
        private final String token;

        TokenVerifyResponse(String respMsg, String uid, String token) {
            this.respMsg = respMsg;
            this.uid = uid;
            this.token = token;
        }

        public boolean isSuccess() {
            return respMsg == null;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
