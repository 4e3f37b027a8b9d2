/*
 * Receives an asynchronous call's outcome: a typed result on success, or a code and message on
 * failure.
 */
package app.interceptor;

public interface Callback<T> {


    void onSuccess(T result);

    void onFailure(int code, String msg);
}
