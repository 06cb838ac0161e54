// Stand-in for the LeiDian SDK's role report callback.
package com.ld.sdk.account.api;

public interface EntryCallback {

    void callback(int code, String desc);
}
