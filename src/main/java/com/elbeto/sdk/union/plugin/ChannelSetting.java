/*
 * Keeps one process-wide flag, false until set, behind static accessors; toString on any instance
 * reports that shared static value rather than per-object state.
 */
package com.elbeto.sdk.union.plugin;

/**
 * 渠道相关设置
 */
public class ChannelSetting {

    /**
     * 是否可接入，默认不可接入
     */
    private static boolean isApplication = false;


    /**
     * 是否能接入,true:可接入
     */
    public static boolean isIsApplication() {
        return isApplication;
    }

    public static void setIsApplication(boolean isApplication) {
        ChannelSetting.isApplication = isApplication;
    }

    @Override
    public String toString() {
        return "ChannelSetting{" +
                "isApplication=" + isApplication +
                '}';
    }
}
