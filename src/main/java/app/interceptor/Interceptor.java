/*
 * One step in a chain: intercept receives the chain, reads the call context, and may call proceed
 * to run the later steps and use their result.
 */
package app.interceptor;

import net.zalrorix.call.CallContext;

public interface Interceptor<T> {


    T intercept(Chain<T> chain);


    String getName();

    interface Chain<T> {
        // 包含了网络请求所需要的上下文信息
        CallContext<T> getRequest();

        void setResult(Interceptor<T> currentInterceptor, T result);

        T proceed();

        Interceptor<T> getCurrentInterceptor();
    }
}
