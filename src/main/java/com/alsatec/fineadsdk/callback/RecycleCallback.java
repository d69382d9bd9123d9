/*
 * Single parameterless callback, onFinish, for a caller to implement.
 */
package com.alsatec.fineadsdk.callback;

public interface RecycleCallback {
    void onFinish();
}
