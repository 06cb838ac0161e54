// Stand-in for the union SDK's exit listener, which the game hands to exit().
package com.elbeto.sdk.union.api;

public interface OnExitListener {
}
