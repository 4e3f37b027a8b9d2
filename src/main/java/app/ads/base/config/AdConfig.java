/*
 * Holds an ad dialog's settings: the style, which is meant to be one of the three constants, a
 * full-screen flag and whether background clicks act. Values are fixed at construction, and the
 * constructor accepts any int as the style.
 */
package app.ads.base.config;

public class AdConfig {
    public static final int STYLE_SIDE = 1;
    public static final int STYLE_BOTTOM = 2;
    public static final int STYLE_TALL = 3;

    private final int dialogStyle;
    private final boolean fullScreen;
    private final boolean actionEnabled;

    public AdConfig(int dialogStyle, boolean fullScreen, boolean actionEnabled) {
        this.dialogStyle = dialogStyle;
        this.fullScreen = fullScreen;
        this.actionEnabled = actionEnabled;
    }

    public int getDialogStyle() {
        return dialogStyle;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    // Whether a click on the dialog background counts as a click on the ad.
    public boolean isActionEnabled() {
        return actionEnabled;
    }
}
