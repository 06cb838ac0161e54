// Stand-in for the LeiDian SDK's exit view callback.
package com.ld.sdk.account.api;

public interface ExitCallBack {

    void onFinish(int code, String desc);
}
