package com.unity3d.scar.adapter.common;

/**
 * Receives the errors an adapter reports.
 */
public interface d_2<T> {
    void handleError(T error);
}
