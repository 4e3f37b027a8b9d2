/*
 * Runs a list of interceptors in order, using one chain object per position. proceed builds the
 * chain for the next index, tells the call context's listener before and after, runs the
 * interceptor at the current index with that next chain, and returns its result. Each listener
 * notice is skipped when the context has no listener.
 */
package app.interceptor;

import java.util.List;

import net.zalrorix.call.CallContext;

public class RealChain<T> implements Interceptor.Chain<T> {
    private final int index;
    private final CallContext<T> request;
    private final List<Interceptor<T>> interceptors;

    public RealChain(List<Interceptor<T>> interceptors, int index, CallContext<T> callContext) {
        this.interceptors = interceptors;
        this.request = callContext;
        this.index = index;
    }

    @Override
    public CallContext<T> getRequest() {
        return request;
    }

    @Override
    public void setResult(Interceptor<T> currentInterceptor, T result) {
        if (request.getListener() == null) {
            return;
        }
        request.getListener().onResult(this, currentInterceptor, result);
    }

    @Override
    public T proceed() {
        // Past the end, including an empty list, proceed returns null, so the last interceptor has
        // to produce its own result.
        if (index >= interceptors.size()) {
            return null;
        }
        // 链中的下一个拦截器
        RealChain<T> next = new RealChain<>(interceptors, index + 1, request);
        Interceptor<T> interceptor = interceptors.get(index);
        // The notices come from the next chain, so an observer sees a chain whose index is one
        // past the interceptor it is told about.
        next.notifyIntercepting(interceptor);
        T result = interceptor.intercept(next);
        next.notifyIntercepted(interceptor);
        return result;
    }

    /*
     * 回调拦截器执行后的接口
     * */
    public void notifyIntercepted(Interceptor<T> currentInterceptor) {
        if (request.getListener() == null) {
            return;
        }
        request.getListener().onIntercepted(this, currentInterceptor);
    }

    @Override
    public Interceptor<T> getCurrentInterceptor() {
        // On the chain handed to an interceptor the index is already one past it, so this returns
        // the following interceptor, or null after the last one.
        if (index < interceptors.size()) {
            return interceptors.get(index);
        }
        return null;
    }

    /*
     * 回调拦截器拦截的接口
     * */
    public void notifyIntercepting(Interceptor<T> currentInterceptor) {
        if (request.getListener() == null) {
            return;
        }
        request.getListener().onIntercepting(this, currentInterceptor);
    }
}
