// Stand-in for the union SDK's logout listener, set by the game.
package com.elbeto.sdk.union.api;

public interface OnLogoutListener {

    void onLogout(String message);
}
