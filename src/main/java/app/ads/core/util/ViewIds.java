/*
 * Hands out view ids from View.generateViewId, which avoids ids that aapt resources use.
 */
package app.ads.core.util;

import android.view.View;

public final class ViewIds {
    private ViewIds() {
    }

    public static int generateId() {
        return View.generateViewId();
    }
}
