// Stand-in for com.rxjava.rxlife.RxLife of the RxLife library for RxJava 3 (not on Maven Central):
// binds an Observable to a LifecycleOwner so that the subscription is disposed at ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> to(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
