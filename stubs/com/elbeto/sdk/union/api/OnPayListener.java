// Stand-in for the union SDK's pay listener, set by the game.
package com.elbeto.sdk.union.api;

public interface OnPayListener {

    void onPaySuccess();

    void onPayFailed(String message);

    void onPayCancel();
}
