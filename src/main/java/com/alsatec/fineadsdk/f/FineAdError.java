/*
 * Wraps an error value of any type for AdCallback.onAdError, and toString prints a null error as a
 * fixed message.
 */
package com.alsatec.fineadsdk.f;

public class FineAdError<T> {

    public T error;

    public FineAdError(T t) {
        error = t;
    }

    @Override
    public String toString() {
        return "FineAdError{" +
                "error=" + describeError() +
                '}';
    }

    private String describeError() {
        return error == null ? "null error info" : "error " + error;
    }

}
