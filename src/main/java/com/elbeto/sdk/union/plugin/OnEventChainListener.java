/*
 * Callback by which a finished step hands its success flag and message on to the next step.
 */
package com.elbeto.sdk.union.plugin;

/**
 * 事件链回调：上一步完成后通知下一步
 */
public interface OnEventChainListener {

    void onExecute(boolean success, String message);
}
