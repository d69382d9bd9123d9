package com.alsatec.fineadsdk.d;

/**
 * A single completion signal that carries no result and no error.
 */
public interface Callback2 {
    void onFinish();
}
