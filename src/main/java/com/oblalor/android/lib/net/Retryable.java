package com.oblalor.android.lib.net;

/**
 * Lets a caller run an operation again on demand.
 */
public interface Retryable {
    void retry();
}
