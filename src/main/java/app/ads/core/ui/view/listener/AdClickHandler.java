/*
 * Receives a click on the ad's button or its area, with a source code.
 */
package app.ads.core.ui.view.listener;

import app.ads.core.model.AdInfo;

public interface AdClickHandler {
    void onButtonClick(AdInfo adInfo, int sourceType);

    void onAreaClick(AdInfo adInfo, int sourceType);
}
