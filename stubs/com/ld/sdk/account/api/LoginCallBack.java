// Stand-in for the LeiDian SDK's login view callback.
package com.ld.sdk.account.api;

public interface LoginCallBack {

    void loginSuccess(String uid, String timestamp, String sign);

    void loginFail(String desc);

    void loginLogout();

    void accountCancellation();

    void exitGame();
}
