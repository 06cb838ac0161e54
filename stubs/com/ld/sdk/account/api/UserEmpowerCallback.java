// Stand-in for the LeiDian SDK's authorisation callback.
package com.ld.sdk.account.api;

public interface UserEmpowerCallback {

    void callback(boolean isEmpower);
}
