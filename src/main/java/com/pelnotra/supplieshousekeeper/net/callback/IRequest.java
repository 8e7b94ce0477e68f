/*
 * Two no-argument hooks, onRequestStart and onRequestEnd, that bracket a request.
 */
package com.pelnotra.supplieshousekeeper.net.callback;

public interface IRequest {
    void onRequestStart();
    void onRequestEnd();
}
