/*
 * Stand-in for the BaasBox Android client (not available here): the outcome of a synchronous
 * call, either a value or the exception that made the call fail.
 */
package com.baasbox.android;

import android.util.Log;

/**
 * A call's value, or its failure.
 */
public class BaasResult<T> {
    private final T value;
    private final Exception error;

    private BaasResult(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    static <T> BaasResult<T> success(T value) {
        return new BaasResult<T>(value, null);
    }

    static <T> BaasResult<T> failure(Exception error) {
        Log.w("BaasBox", "request failed", error);
        return new BaasResult<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * The call's value; null when it failed.
     */
    public T value() {
        return value;
    }
}
