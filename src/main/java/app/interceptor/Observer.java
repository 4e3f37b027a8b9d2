/*
 * Listener told before and after each interceptor runs, and when an interceptor reports a result
 * through the chain.
 */
package app.interceptor;

public interface Observer<T> {


    void onResult(Interceptor.Chain<T> chain, Interceptor<T> currentInterceptor,
                  T result);


    void onIntercepting(Interceptor.Chain<T> chain, Interceptor<T> currentInterceptor);


    void onIntercepted(Interceptor.Chain<T> chain, Interceptor<T> currentInterceptor);

}
