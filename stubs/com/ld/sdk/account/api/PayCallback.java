// Stand-in for the LeiDian SDK's charge view callback.
package com.ld.sdk.account.api;

public interface PayCallback {

    void paySuccess(String uid, String orderId, String desc);

    void payFail(String desc);

    void payCancel();
}
