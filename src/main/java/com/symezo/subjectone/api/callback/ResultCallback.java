/*
 * onStart and onComplete default to doing nothing, so a subclass need only supply onNext and
 * onError.
 */
package com.symezo.subjectone.api.callback;

/** Result of an ApiBase request. */
public abstract class ResultCallback<T> {
    public void onStart() {
    }

    public abstract void onNext(T result);

    public abstract void onError(Throwable e);

    public void onComplete() {
    }
}
