// Stand-in for com.rxjava.rxlife.ObservableLife of the RxLife library for RxJava 3 (not on Maven
// Central): what RxLife.to(owner) converts an Observable into. Its subscription is disposed when
// the owner's lifecycle reaches ON_DESTROY, or at once if the owner is already destroyed.
package com.rxjava.rxlife;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /**
     * Only this Observer form of subscribe exists in this stub; RxLife's ObservableLife also has
     * subscribe forms that take Consumers and return a Disposable.
     */
    public void subscribe(Observer<? super T> observer) {
        upstream.subscribe(new LifeObserver<>(observer, owner.getLifecycle()));
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {
        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private volatile Disposable upstream;
        private volatile boolean done;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            upstream = d;
            downstream.onSubscribe(this);
            // Lifecycle 只允许在主线程添加/移除观察者
            onMainThread(() -> {
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    dispose();
                } else if (!done) {
                    lifecycle.addObserver(this);
                }
            });
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void onNext(@NonNull T t) {
            if (!done) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (!done) {
                finish();
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                finish();
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            if (!done) {
                finish();
                upstream.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return done;
        }

        private void finish() {
            done = true;
            onMainThread(() -> lifecycle.removeObserver(this));
        }

        private static void onMainThread(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(runnable);
            }
        }
    }
}
