/*
 * Keeps the persisted HTTP DNS config and decides when to fetch a fresh copy from the network.
 * init must run first: it records whether the app is a persistent system app, starts a background
 * handler thread and loads the stored config. refreshIfExpired then either ends the flow at update
 * state 3 when the config is still fresh, or sets state 1 and fetches at once or after
 * getDelayTime minutes on the handler thread. A successful fetch calls preParseDomains, which
 * after 500 ms submits a resolve task for each of at most the first 10 listed domains to the
 * dispatcher.
 */
package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalrorix.sdk.dispatch.Dispatcher;
import net.zalrorix.sdk.dispatch.NamedRunnable;
import app.interceptor.Callback;
import net.zalrorix.sdk.log.Logger;
import net.zalrorix.monitor.NoopInterceptorListener;
import app.config2.ConfigRequest;
import net.zalrorix.sdk.util.AppUtils;

public class ConfigUpdater {

    /**
     * Written by init and read from the handler thread and the request callbacks, so it is
     * volatile to make the instance set in init visible on those threads.
     */
    private volatile HttpDnsConfig config;
    private Handler handler;
    /**
     * Stays false unless init finds both FLAG_PERSISTENT and FLAG_SYSTEM set; it selects which
     * rule checkUpdateConfig applies.
     */
    private boolean systemPersistent;
    private final Dispatcher engine;

    public ConfigUpdater(Dispatcher engine) {
        this.engine = engine;
    }

    /**
     * Builds a request from the engine's call factory and enqueues it with a no-op listener, so no
     * interceptor events are reported for this call.
     */
    private void doUpdateConfig() {
        if (Logger.enabled) {
            Logger.info("ConfigUpdater", "doUpdateConfig");
        }
        ConfigRequest request = engine.getCallFactory().newRequest();
        engine.getCallFactory().newCall(engine, request, new NoopInterceptorListener()).enqueue(new Callback<HttpDnsConfig>() {

            @Override
            public void onFailure(int code, String msg) {
                if (Logger.enabled) {
                    Logger.error("ConfigUpdater", "config update failed!, code:" + code + ",msg:" + msg);
                }
                // Failure still ends the flow with state 3, which checkUpdateConfig treats as
                // allowing another attempt.
                config.setUpdateState(3);
            }

            @Override
            public void onSuccess(HttpDnsConfig result) {
                config.setUpdateState(3);
                preParseDomains();
            }
        });
    }

    /**
     * Does nothing if the config is missing, pre-parse is switched off, the list is empty, or init
     * has not yet created the handler.
     */
    public void preParseDomains() {
        if (config == null) {
            if (Logger.enabled) {
                Logger.warn("ConfigUpdater", "config is null!");
            }
            return;
        }
        if (!config.isPreParseEnabled()) {
            if (Logger.enabled) {
                Logger.info("ConfigUpdater", "config pre-parse switch is closed!");
            }
            return;
        }
        final List<String> domains = config.getPreParseList();
        if (domains == null || domains.isEmpty()) {
            if (Logger.enabled) {
                Logger.warn("ConfigUpdater", "config pre-parse domains is empty!");
            }
            return;
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Logger.enabled) {
                        Logger.info("ConfigUpdater", "pre-parse domains");
                    }
                    // Caps the work at 10 lookups; for example a list of 25 domains resolves only
                    // its first 10, taken as a subList view of the config's list.
                    final List<String> preParseDomains = domains.size() > 10 ? domains.subList(0, 10) : domains;
                    for (final String domain : preParseDomains) {
                        // Each domain goes to the dispatcher as its own named task, so the handler
                        // thread only queues the work and does not wait for any lookup.
                        engine.submit(new NamedRunnable("v-pre-parse") {
                            @Override
                            protected void execute() {
                                engine.resolve(domain);
                            }
                        });
                    }
                }
            }, 500);
        }
    }

    /**
     * Always returns true; checkUpdateConfig dereferences the config without a null check, so it
     * needs init to run first.
     */
    public boolean init(Context context, String accountId) {
        ApplicationInfo appInfo = AppUtils.getApplicationInfo(context);
        if (appInfo != null) {
            // When the application info cannot be read, the flag keeps its default of false and
            // the app is treated as not system persistent.
            systemPersistent = (appInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0 && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (Logger.enabled) {
                Logger.info("ConfigUpdater", "this " + (systemPersistent ? "is" : "is not") + " system persistent app");
            }
        }
        // A dedicated looper thread carries the delayed refresh and the pre-parse step, so neither
        // runs on the caller's thread.
        HandlerThread delayUpdate = new HandlerThread("v-delay-config");
        delayUpdate.start();
        handler = new Handler(delayUpdate.getLooper());
        //#1:获取配置名
        String configName = AppUtils.getConfigName(context, accountId);
        //#2:初始化配置
        config = new HttpDnsConfig(context, configName);
        return true;
    }

    public HttpDnsConfig getConfig() {
        return config;
    }

    /**
     * States 0 and 3 both allow an update, except that a non-persistent app at state 3 is allowed
     * only while no account is configured; states 1 and 2 always return false.
     */
    public boolean checkUpdateConfig() {
        if (Logger.enabled) {
            Logger.info("ConfigUpdater", "check update config, this " + (systemPersistent ? "is" : "is not") + " system persistent app");
        }
        if (systemPersistent) {
            return config.getUpdateState() == 0 || config.getUpdateState() == 3;
        } else {
            return config.getUpdateState() == 0 || (config.getUpdateState() == 3 && !config.isAccountConfigured());
        }
    }

    /**
     * 在配置信息没有过期的情况下，标记更新已经结束，配置信息是过期的，则结合条件做强制更新和延时更新
     *
     * @return 成功则true, 失败则false
     */
    public boolean refreshIfExpired() {
        if (config == null) {
            if (Logger.enabled) {
                Logger.error("ConfigUpdater", "please first init SDK!");
            }
            return false;
        }

        // A fresh config needs no fetch, so the flow ends right away at state 3.
        if (!config.isConfigExpired()) {
            if (Logger.enabled) {
                Logger.info("ConfigUpdater", "config is not expired");
            }
            config.setUpdateState(3);
        } else {
            // State 1 marks the fetch as running, so checkUpdateConfig returns false until a
            // callback sets state 3.
            config.setUpdateState(1);
            // shouldForceUpdate also increments or resets the saved expire count, so each call
            // here counts one expired check.
            if (config.shouldForceUpdate()) {
                if (Logger.enabled) {
                    Logger.error("ConfigUpdater", "force update config for expire count");
                }
                doUpdateConfig();
            } else {
                if (Logger.enabled) {
                    Logger.error("ConfigUpdater", "delay update config " + config.getDelayTime() + " minutes");
                }
                // The delay is minutes turned into milliseconds; for example a delay time of 5
                // waits 5 × 60000 = 300000 ms before fetching.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doUpdateConfig();
                    }
                }, config.getDelayTime() * TimeUnit.MINUTES.toMillis(1));
            }

        }

        return true;
    }
}
