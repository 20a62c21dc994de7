/*
 * Carries the result of one request: HttpRequest calls onResponse with the reply or onError with
 * the failure.
 */
package com.wellevia.activity.net;

/**
 * Outcome of one HTTP request.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);

    void onError(Throwable throwable);
}
