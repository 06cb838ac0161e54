// Stand-in for the union SDK's login listener, set by the game.
package com.elbeto.sdk.union.api;

import com.elbeto.sdk.union.bridge.UserInfo;

public interface OnLoginListener {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String message);
}
