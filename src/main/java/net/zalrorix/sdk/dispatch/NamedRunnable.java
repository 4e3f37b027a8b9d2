/*
 * Renames the running thread to a name formatted once, at construction, with Locale.US; for
 * example ("dns-%d", 7) gives "dns-7". The old name comes back in finally, even when execute
 * throws.
 */
package net.zalrorix.sdk.dispatch;

import java.util.Locale;

/**
 * Runnable that names its thread while it runs.
 */
public abstract class NamedRunnable implements Runnable {
    private final String name;

    public NamedRunnable(String format, Object... args) {
        this.name = String.format(Locale.US, format, args);
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();
}
