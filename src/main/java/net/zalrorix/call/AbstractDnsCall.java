/*
 * Base for DNS calls that holds everything an interceptor chain reads through CallContext, and
 * runs the subclass's doExecute either on the caller's thread or through the dispatcher. The
 * synchronous execute reports the call to the dispatcher after doExecute returns. enqueue wraps
 * the callback in an AsyncCall and hands it to the dispatcher; that AsyncCall passes the result or
 * an error to the callback and then reports itself finished.
 */
package net.zalrorix.call;

import androidx.annotation.NonNull;

import app.interceptor.Callback;
import app.interceptor.Observer;
import app.config.HttpDnsConfig;
import net.zalrorix.sdk.dispatch.Dispatcher;
import net.zalrorix.sdk.dispatch.NamedRunnable;
import net.zalrorix.sdk.net.DnsNetwork;
import app.config2.DnsOptions;

import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;

/**
 * <p>请求实现</p>
 */
public abstract class AbstractDnsCall<T> implements CallContext<T> {
  final Dispatcher dispatcher;
  final DnsOptions options;
  protected HttpDnsConfig config;
  private SSLSocketFactory socketFactory;
  private HostnameVerifier hostnameVerifier;
  private DnsNetwork network;
  private Observer<T> listener;

  public AbstractDnsCall(@NonNull Dispatcher dispatcher, @NonNull DnsOptions options, @NonNull HttpDnsConfig config,
                         SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier, Observer<T> listener) {
    this.dispatcher = dispatcher;
    this.options = options;
    this.config = config;
    this.socketFactory = socketFactory;
    this.hostnameVerifier = hostnameVerifier;
    // The network is read from the dispatcher once, at construction, rather than on each
    // getNetwork call.
    this.network = dispatcher.getNetwork();
    this.listener = listener;
  }

  @Override
  public DnsNetwork getNetwork() {
    return this.network;
  }

  @Override
  public SSLSocketFactory getSocketFactory() {
    return socketFactory;
  }

  public void enqueue(Callback<T> callback) {
    this.dispatcher.enqueue(new AsyncCall(callback));
  }

  @Override
  public Observer<T> getListener() {
    return listener;
  }

  /**
   * Returns the config this call runs with.
   */
  @Override
  public HttpDnsConfig getConfig() {
    return config;
  }

  /**
   * Returns options that initiated this call.
   */
  @Override
  public DnsOptions getOptions() {
    return options;
  }

  @Override
  public HostnameVerifier getHostnameVerifier() {
    return hostnameVerifier;
  }

  public T execute() {
    // If doExecute throws, the exception propagates to the caller and dispatcher.executed is not
    // reached.
    T entity = doExecute();
    dispatcher.executed(this);
    return entity;
  }

  public abstract T doExecute();

  public final class AsyncCall extends NamedRunnable {
    private final Callback<T> callback;

    public AsyncCall(Callback<T> callback) {
      super("v-httpDns-call:%s", "");
      this.callback = callback;
    }

    @Override
    protected void execute() {
      try {
        // lets the compiler accept the IOException handler below
        if (false) {
          throw (IOException) null;
        }
        T entity = doExecute();
        callback.onSuccess(entity);
      } catch (IOException | RuntimeException e) {
        // Any IOException or runtime failure, whether from doExecute or from onSuccess itself,
        // becomes a 500 status with the exception's text.
        callback.onFailure(HTTP_INTERNAL_ERROR, e.toString());
      } finally {
        // Runs on success and failure alike, so the dispatcher hears that every enqueued call has
        // ended.
        dispatcher.finished(this);
      }
    }
  }
}
