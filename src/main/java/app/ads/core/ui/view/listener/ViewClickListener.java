/*
 * Callback for one click on a view, passing the view and its ad.
 */
package app.ads.core.ui.view.listener;

import android.view.View;

import app.ads.core.model.AdInfo;

public interface ViewClickListener {
    void onClick(View view, AdInfo adInfo);
}
