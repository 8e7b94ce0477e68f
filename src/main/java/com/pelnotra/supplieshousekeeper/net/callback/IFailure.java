/*
 * Single-method callback with no arguments, so it carries no detail about the failure.
 */
package com.pelnotra.supplieshousekeeper.net.callback;

public interface IFailure {
    void onFailure();
}
