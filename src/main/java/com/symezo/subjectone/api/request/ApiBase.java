/*
 * Runs the request Observables built by ExamApi, ForumApi and UserApi, which extend this class and
 * pass a Retrofit call plus a ResultCallback to execute. execute checks connectivity first, then
 * subscribes on the RxJava io scheduler and delivers events on the Android main thread. It
 * delivers them through a DisposableObserver that toObserver builds from the callback.
 * getRequestUrl walks private fields of the objects behind the Observable by reflection to recover
 * the request URL.
 */
package com.symezo.subjectone.api.request;

import android.util.Log;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.net.exception.NetException;
import com.symezo.subjectone.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.lang.reflect.Field;

public class ApiBase {

    /** Subscribes the request on a background thread, or fails with NetException when offline. */
    public static <T> void execute(Observable<T> observable, ResultCallback<T> callback) {
        // The observer is built before the connectivity check so the offline path reports through
        // the same callback as a failed request. When offline only onError runs, and onNext and
        // onComplete are never called.
        Observer observer = toObserver(callback);
        if (!NetworkUtils.isNetworkAvailable(DriverExamOneApplication.getInstance())) {
            observer.onError(new NetException());
            return;
        }

        getRequestUrl(observable);

        // Network work runs on the io scheduler and callback methods run on the main thread, so
        // callers may touch views inside them.
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Each RxJava event is forwarded one to one to the callback. The callback must be non-null,
     * because every method dereferences it.
     */
    protected static <T> Observer<T> toObserver(final ResultCallback<T> callback) {
        return new io.reactivex.observers.DisposableObserver<T>() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                // Logs at info level before forwarding, including the NetException that execute
                // sends when offline.
                Log.i("liuqf","onError1:"+throwable.toString());
                callback.onError(throwable);
            }

            @Override
            public void onNext(T result) {
                callback.onNext(result);
            }
        };
    }

    /** Reads the request URL out of the Retrofit call behind the observable via reflection. */
    protected static <T> String getRequestUrl(Observable<T> observable) {
        // Each step reads a field declared on the exact runtime class, because getDeclaredField
        // ignores superclasses. A null object at any step, or a missing field, yields null.
        if (observable == null) return null;
        String url = null;
        Field subscribeField = null;
        try {
            // The chain runs onSubscribe, then parent, then originalCall, then serviceMethod. The
            // last of these holds the relativeUrl and httpMethod read below.
            subscribeField = observable.getClass().getDeclaredField("onSubscribe");
            subscribeField.setAccessible(true);
            Object observableOnSubscribe = subscribeField.get(observable);
            if (observableOnSubscribe == null) return null;

            Field sourceField = observableOnSubscribe.getClass().getDeclaredField("parent");
            sourceField.setAccessible(true);
            Object okhttpCall = sourceField.get(observableOnSubscribe);
            if (okhttpCall == null) return null;

            Field originalCallField = okhttpCall.getClass().getDeclaredField("originalCall");
            originalCallField.setAccessible(true);
            okhttpCall = originalCallField.get(okhttpCall);
            if (okhttpCall == null) return null;

            Field serviceMethodField = okhttpCall.getClass().getDeclaredField("serviceMethod");
            serviceMethodField.setAccessible(true);
            Object serviceMethod = serviceMethodField.get(okhttpCall);
            if (serviceMethod == null) return null;

            Field relativeUrlField = serviceMethod.getClass().getDeclaredField("relativeUrl");
            relativeUrlField.setAccessible(true);
            String relativeUrl = (String) relativeUrlField.get(serviceMethod);


            Field httpMethodField = serviceMethod.getClass().getDeclaredField("httpMethod");
            httpMethodField.setAccessible(true);
            String httpMethod = (String) httpMethodField.get(serviceMethod);


            // With no relative URL, the first call argument is taken as the URL. Every ApiService
            // method passes its full URL as that first @Url argument.
            if (relativeUrl == null) {
                Field argsField = okhttpCall.getClass().getDeclaredField("args");
                argsField.setAccessible(true);
                Object[] args = (Object[]) argsField.get(okhttpCall);
                if (args != null && args.length > 0) {
                    url = args[0].toString();
                }
            } else {
                // Only GET requests get path placeholders filled in. Other methods return the
                // relative URL unchanged.
                if ("GET".equals(httpMethod)) {
                    Field argsField = okhttpCall.getClass().getDeclaredField("args");
                    argsField.setAccessible(true);
                    Object[] args = (Object[]) argsField.get(okhttpCall);

                    Field parameterHandlersField = serviceMethod.getClass().getDeclaredField("parameterHandlers");
                    parameterHandlersField.setAccessible(true);
                    Object[] parameterHandlers = (Object[]) parameterHandlersField.get(serviceMethod);

                    // Placeholders are replaced only when there is one argument per parameter
                    // handler, and they are paired by index. For example, relativeUrl user/{id}
                    // with a handler named id and argument 42 becomes user/42.
                    if (args != null && parameterHandlers != null && args.length == parameterHandlers.length) {
                        for (int i = 0; i < parameterHandlers.length; i++) {
                            Field nameField = parameterHandlers[i].getClass().getDeclaredField("name");
                            nameField.setAccessible(true);
                            relativeUrl = relativeUrl.replace("{" + nameField.get(parameterHandlers[i]) + "}", args[i].toString());
                        }
                    }
                }

                url = relativeUrl;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return url;
    }
}
