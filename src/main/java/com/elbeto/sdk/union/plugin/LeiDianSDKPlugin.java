/*
 * Connects the union SDK's plug-in contract to the LdSdkManger channel SDK. onApplicationCreate
 * reads the appKey from the channel parameters; the first login checks user authorisation,
 * initializes the channel SDK and then, through a chained listener, shows the channel login view,
 * whose uid, sign and timestamp are verified on a worker thread before the game is told of success
 * or failure. pay and onReportRoleInfo translate the game's PayInfo and RoleInfo into LdPayInfo
 * and LdGameInfo. The init state, the latest chain listener and the isLogin flag are shared by
 * these paths and written from SDK callbacks and the verification thread.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;

import java.math.BigInteger;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雷电渠道SDK插件
 */
public class LeiDianSDKPlugin extends AbsSDKPlugin {

    /**
     * SDK的初始化的状态,只有第一次登录时才会初始化渠道SDK
     */
    public enum SDKInitState {
        UN_INIT,    //未初始化状态
        INIT_ING,   //正在初始化
        INIT_SUCCESS,//初始化成功
        INIT_FAIL;//初始化失败
    }

    /**
     * 接入渠道的appKey
     */
    private String mAppKey;

    /**
     * Starts at UN_INIT and is advanced only by initChannelSDK and its callbacks; INIT_FAIL is not
     * treated specially, so the next login attempts initialization again.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

    /**
     * Holds the listener from the most recent initChannelSDK call; the asynchronous init callbacks
     * deliver their result to whichever listener is stored at that moment.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    private OnExitListener mOnCpExitListener;

    /**
     * Set when the channel login view reports success and cleared by logout, channel logout, login
     * failure and failed token verification; while true, login returns before showing the login
     * view.
     */
    private boolean isLogin = false;

    public LeiDianSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
        //只在主进程读取渠道参数
        if (MainProcessUtil.isMainProcess(application)) {
            String params = getSDKParams();
            try {
                JSONObject jsonObject = new JSONObject(params);
                // optString gives an empty string when appKey is absent; on a JSONException
                // mAppKey stays null, and either value is passed unchanged to LdSdkManger.init.
                mAppKey = jsonObject.optString("appKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This hook and the Activity lifecycle hooks down to onBackPressed only log; none of them
     * forwards anything to LdSdkManger.
     */
    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");

    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");

    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");

    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");

    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");

    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
    }

    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
    }

    @Override
    public void login(final Activity activity) {
        debug("login");
        // Proceeds at once when the SDK is already initialized, otherwise only after the
        // asynchronous authorisation check and init complete.
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean success, String message) {
                if (success) {
                    //初始化渠道SDK成功继续进行下一步
                    if (isLogin) {
                        debug("sdk已经登录成功，请勿重复登录");
                        return;
                    }
                    LdSdkManger.getInstance().showLoginView(activity, new LoginCallBack() {
                        @Override
                        public void loginSuccess(String uid, String timestamp, String sign) {
                            debug("LdSdkManger.showLoginView->loginSuccess"
                                    + " uid=" + uid
                                    + ",timestamp=" + timestamp);
                            // Set before the token is verified, so a login call made during
                            // verification is ignored; tokenCheck clears it again on any failure.
                            isLogin = true;
                            // The SDK's sign is sent to the server as the user token.
                            tokenCheck(uid, sign, timestamp);
                        }

                        @Override
                        public void loginFail(String desc) {
                            debug("LdSdkManger.showLoginView->loginSuccess" + "->message:" + desc);
                            isLogin = false;
                            notifyLoginFailed("登录失败（" + desc + "）");
                        }

                        @Override
                        public void loginLogout() {
                            debug("LdSdkManger.showLoginView->loginLogout");
                            isLogin = false;
                            // A channel-side logout is handled like logout(): a registered game
                            // listener is told, otherwise the app restarts from the current
                            // activity.
                            if (getOnSdkLogoutListener() != null) {
                                debug("LdSdkManger.logout->onSuccess" + "->通知游戏登出");
                                getOnSdkLogoutListener().onLogout(null);
                            } else {
                                debug("LdSdkManger.logout->onSuccess" + "->getOnSdkLogoutListener() is null");
                                restartApp(getCurrentActivity());
                            }
                        }

                        @Override
                        public void accountCancellation() {
                            debug("LdSdkManger.showLoginView->accountCancellation");
                        }

                        @Override
                        public void exitGame() {
                            debug("LdSdkManger.showLoginView->exitGame");
                            // Activities are finished before the process is killed.
                            finishAllActivity();
                            killProcess();
                        }
                    });

                } else {
                    //初始化渠道SDK失败,回调给Game通知登录失败，以便于再次登录
                    notifyLoginFailed(message);
                }
            }
        });


    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        // Only local state is cleared; LdSdkManger is not asked to log out.
        isLogin = false;
        if (getOnSdkLogoutListener() != null) {
            debug("QuYouSdk.logout->onSuccess" + "->通知游戏登出");
            getOnSdkLogoutListener().onLogout(null);
        } else {
            debug("QuYouSdk.logout->onSuccess" + "->getOnSdkLogoutListener() is null");
            restartApp(getCurrentActivity());
        }
    }

    @Override
    public void pay(final Activity activity, PayInfo info) {
        debug("pay");
        // The server pay data must be a JSON object; attach becomes the order id and money the
        // amount, each an empty string when the key is missing.
        final String orderInfo = info.getServerPayData();
        if (TextUtils.isEmpty(orderInfo)) {
            notifyPayFailed("server pay data is null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            String orderNo = jsonObject.optString("attach");
            String orderAmount = jsonObject.optString("money");
            String goodsName = "";
            // TextUtils.isEmpty treats both null and "" as missing, so name and product id fall
            // back to defaults, while the fields below replace only null and pass an empty string
            // through unchanged.
            if (!TextUtils.isEmpty(info.getProductName())) {
                goodsName = info.getProductName();
            } else {
                goodsName = "游戏充值";
            }
            String productCode = "";
            if (!TextUtils.isEmpty(info.getProductId())) {
                productCode = info.getProductId();
            } else {
                productCode = "1";
            }
            String serverId = "";
            if (info.getServerId() != null) {
                serverId = info.getServerId();
            }
            String serverName = "";
            if (info.getServerName() != null) {
                serverName = info.getServerName();
            }
            String cpRoleId = "";
            if (info.getRoleId() != null) {
                cpRoleId = info.getRoleId();
            }
            String cpRoleName = "";
            if (info.getRoleName() != null) {
                cpRoleName = info.getRoleName();
            }

            LdPayInfo order = new LdPayInfo();
            order.orderId = orderNo;
            order.amount = orderAmount;
            order.productId = productCode;
            order.productDesc = goodsName;
            // The same text fills both description and name.
            order.productName = goodsName;
            order.roleId = cpRoleId;
            order.roleName = cpRoleName;
            order.serverId = serverId;
            order.serverName = serverName;

            // Each channel result maps to exactly one game notification: success, failure with the
            // channel's description, or cancel.
            LdSdkManger.getInstance().showChargeView(activity, order, new PayCallback() {
                @Override
                public void paySuccess(String uid, String orderId, String s1) {
                    debug("渠道SDK支付成功");
                    notifyPaySuccess();
                }

                @Override
                public void payFail(String desc) {
                    debug("渠道SDK支付失败 desc=" + desc);
                    notifyPayFailed(desc);
                }

                @Override
                public void payCancel() {
                    debug("渠道SDK支付取消");
                    notifyPayCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->catch->" + e.getMessage());
            // Malformed JSON and any other exception end here; an exception without a message is
            // reported with the fixed fallback text.
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败.");
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo != null) {
            debug("LdSdkManger.onReportRoleInfo->" + roleInfo.getType());
        } else {
            debug("LdSdkManger.onReportRoleInfo->roleInfo is null");
        }
        // Called even for a null roleInfo, which reportRoleInfo ignores.
        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        debug("退出");
        mOnCpExitListener = listener;

        LdSdkManger.getInstance().showExitView(activity, new ExitCallBack() {
            @Override
            public void onFinish(int code, String desc) {
                // Any code other than 0 leaves the game running with no further action.
                if (code == 0) {//确定退出
                    finishAllActivity();
                    killProcess();
                    System.exit(0);
                }
            }
        });

    }

    /**
     * 异步验证token
     *
     * @param uid       用户id
     * @param userToken 用户token
     * @param timestamp 时间戳
     */
    private void tokenCheck(final String uid, final String userToken, final String timestamp) {
        // tokenVerify runs on this worker thread. A null response and any exception both end as
        // the same generic login failure. Every failure leaves the plug-in logged out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> dataMap = new Hashtable<>();
                    dataMap.put("uid", uid);
                    dataMap.put("usertoken", userToken);
                    dataMap.put("timestamp", timestamp);
                    // The current activity is looked up on the worker thread when the request is
                    // made.
                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), "", dataMap);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            // token 验证成功
                            UserInfo userInfo = createUsdkUserInfo(resp);
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);
                        } else {
                            // token 验证失败
                            isLogin = false;
                            // The server's response message is passed to the game as the failure
                            // reason.
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        //token 验证无响应
                        isLogin = false;
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLogin = false;
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    /**
     * 初始化第三方SDK
     *
     * @param activity activity
     * @param listener 初始化完成回调
     */
    private void initChannelSDK(Activity activity, OnEventChainListener listener) {
        // Stored before the state checks, so a call made during INIT_ING replaces the earlier
        // listener, and only the newest one receives the pending result.
        mOnLoginEventChainListener = listener;
        // When already initialized the listener runs synchronously on the caller's thread; UN_INIT
        // and INIT_FAIL fall through to a fresh initialization.
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (listener != null) {
                listener.onExecute(true, "渠道SDK已初始化成功");
            }
            return;
        } else if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
            return;
        }
        initChannelSDK(activity);
    }

    private void initChannelSDK(final Activity activity) {
        // Set before the asynchronous steps start so that further login calls wait instead of
        // starting a second initialization.
        mSDKInitState = SDKInitState.INIT_ING;
        debug("LdSdkManger.init->mAppKey=" + mAppKey);
        //先检查用户授权，未授权则结束进程
        LdSdkManger.getInstance().checkUserEmpower(activity, "", new UserEmpowerCallback() {
            @Override
            public void callback(boolean isEmpower) {
                // When authorisation is refused the process is ended; the state stays INIT_ING and
                // the chain listener is never called.
                if (isEmpower) {
                    LdSdkManger.getInstance().init(activity, mAppKey, new InitCallBack() {
                        @Override
                        public void onSuccess() {
                            debug("LdSdkManger.init->onSuccess");
                            // The state is updated before the listener runs, so a login started
                            // from that listener sees INIT_SUCCESS.
                            mSDKInitState = SDKInitState.INIT_SUCCESS;
                            if (mOnLoginEventChainListener != null) {
                                mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功");
                            }
                        }

                        @Override
                        public void onFail(String desc) {
                            debug("LdSdkManger.init->onFail");
                            mSDKInitState = SDKInitState.INIT_FAIL;
                            if (mOnLoginEventChainListener != null) {
                                mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败");
                            }
                        }
                    });
                } else {
                    finishAllActivity();
                    killProcess();
                }
            }
        });
    }

    /**
     * 上传角色信息
     */
    private void reportRoleInfo(RoleInfo roleInfo) {
        // With no role data or no current activity nothing is sent to the channel.
        if (roleInfo == null || getCurrentActivity() == null) {
            return;
        }
        // Empty or null fields become empty strings, except role power, which defaults to "0" and
        // so is parsed to 0 below.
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
        String roleLevel = "";
        if (!TextUtils.isEmpty(roleInfo.getRoleLevel())) {
            roleLevel = roleInfo.getRoleLevel();
        }
        String rolePower = "0";
        if (!TextUtils.isEmpty(roleInfo.getRolePower())) {
            rolePower = roleInfo.getRolePower();
        }
        LdGameInfo gameInfo = new LdGameInfo();
        gameInfo.serverId = serverId;
        gameInfo.serverName = serverName;
        gameInfo.roleId = roleId;
        gameInfo.roleName = roleName;
        // roleType, money, partyName and vipLevel are fixed values and do not come from roleInfo.
        gameInfo.roleType = "";
        gameInfo.level = roleLevel;
        gameInfo.money = "";
        gameInfo.partyName = "工会";
        // Digit-only strings that fit an int are parsed. "123" gives 123, while "1.5", "-3" or a
        // digit string above 2147483647 gives 1.
        gameInfo.powerNum = isPureNumber(rolePower) && new BigInteger(rolePower).bitLength() < Integer.SIZE
                ? Integer.parseInt(rolePower) : 1;
        gameInfo.vipLevel = 12;

        // The outcome is only logged; the game is not notified of success or failure.
        LdSdkManger.getInstance().enterGame(getCurrentActivity(), gameInfo, new EntryCallback() {
            @Override
            public void callback(int code, String desc) {
                if (code == 0) {
                    debug("角色信息上传成功");
                } else {
                    debug("角色信息上传失败，desc=" + desc);
                }
            }
        });
    }

    /**
     * Returns true for an empty string because the loop never runs, and throws
     * NullPointerException for null; a sign or a decimal point gives false, so "-3" and "1.5"
     * fail.
     */
    public static boolean isPureNumber(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
