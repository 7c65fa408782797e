package com.unity3d.scar.adapter.common;

/**
 * Receives the errors an adapter reports.
 */
public interface ErrorHandler<T> {
    void handleError(T error);
}
