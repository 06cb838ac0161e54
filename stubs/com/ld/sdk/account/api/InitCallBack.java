// Stand-in for the LeiDian SDK's init callback.
package com.ld.sdk.account.api;

public interface InitCallBack {

    void onSuccess();

    void onFail(String desc);
}
