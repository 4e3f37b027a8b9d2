/*
 * Base container for the reward ad: setup copies the style and flags from the AdConfig, then
 * onPrepare builds a full-size content layout and a top-right close view, and hands the panel
 * layout to the subclass method that matches the dialog style. When the panel reports it has
 * shown, a one-second tick starts and calls onTimeTick with the total elapsed ms until onHide
 * stops it. Visibility changes of this view or its window call onUpdateVisibility once onPrepare
 * has run. setup must come before onPrepare, because onPrepare reads the style that setup stores.
 */
package reward.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.base.config.AdConfig;
import app.ads.core.model.AdData;
import app.ads.core.ui.view.listener.AdClickHandler;
import app.ads.core.util.DensityUtils;
import app.ads.core.util.ViewIds;
import app.ads.core.util.task.SafeRunnable;

/**
 * Holds the ad content, the close view and the ad panel laid out by a subclass in the style the
 * AdConfig gives.
 */
public abstract class RewardViewBase extends RelativeLayout {
    /**
     * Static, so every instance shares this one id for its panel view.
     */
    protected static final int dialogViewId = ViewIds.generateId();
    private static final long TICK_MS = 1000;

    protected final Context context;
    protected AdData adData;
    // The slot id, passed on to the panel.
    protected String extra;
    protected AdClickHandler touchHandler;
    protected boolean isFullScreen;
    protected boolean actionEnabled;
    protected RelativeLayout contentLayout;
    protected RewardCloseView closeView;
    protected View actionView;
    /**
     * Set by setup and read in onPrepare to pick the layout.
     */
    private int dialogStyle;
    /**
     * Milliseconds since the panel last showed, kept between ticks.
     */
    private long timeElapsed;

    // Starts the countdown once the panel shows its data.
    protected final RewardDialog.DialogListener dialogListener = new RewardDialog.DialogListener() {
        @Override
        public void onDialogShow() {
            // Removing the pending tick first keeps a second show from running two ticks at once,
            // and the count restarts at 0.
            removeCallbacks(tick);
            timeElapsed = 0;
            // The first tick comes one second after the show and passes 1000.
            postDelayed(tick, TICK_MS);
        }
    };

    private final SafeRunnable tick = new SafeRunnable() {
        @Override
        public void safeRun() {
            // Adds a fixed 1000 per tick rather than measuring time, so the third tick passes 3000
            // even if the posts ran late.
            timeElapsed += TICK_MS;
            onTimeTick(timeElapsed);
            // Reposts itself, so ticking continues until onHide or a new show removes it.
            postDelayed(this, TICK_MS);
        }
    };

    public RewardViewBase(Context context) {
        super(context);
        this.context = context;
    }

    public void setup(AdConfig config, AdData adData, String slotId, int slotWidth, int slotHeight) {
        this.adData = adData;
        this.extra = slotId;
        dialogStyle = config.getDialogStyle();
        isFullScreen = config.isFullScreen();
        actionEnabled = config.isActionEnabled();
    }

    public void setTouchHandler(AdClickHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    /**
     * Needs setup first; otherwise dialogStyle is still 0 from construction.
     */
    public void onPrepare() {
        contentLayout = new RelativeLayout(context);
        // Added first, so the close view and the panel added later draw above it.
        addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        closeView = new RewardCloseView(context);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHide();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top-right corner, 12 dp from the right edge; it has no top margin until setTopOffset
        // sets one.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.rightMargin = DensityUtils.dpToPx(context, 12);
        addView(closeView, closeParams);

        // Any style other than side or tall gets the bottom layout.
        if(dialogStyle == AdConfig.STYLE_SIDE) {
            layoutSideDialog();
        } else if(dialogStyle == AdConfig.STYLE_TALL) {
            layoutTallDialog();
        } else {
            layoutBottomDialog();
        }
    }

    protected abstract void layoutSideDialog();

    protected abstract void layoutBottomDialog();

    protected abstract void layoutTallDialog();

    // Builds the action view once: a strip with the ad title, for the bottom of the content.
    protected void prepareActionView() {
        // Built only once; later calls keep the first strip, including the title taken from adData
        // at that time.
        if(actionView != null) {
            return;
        }
        TextView strip = new TextView(context);
        strip.setText(adData == null ? null : adData.getTitle());
        strip.setTextColor(Color.WHITE);
        // Translucent black behind white text.
        strip.setBackgroundColor(0x99000000);
        int padding = DensityUtils.dpToPx(context, 12);
        strip.setPadding(padding, padding, padding, padding);
        // The params suit a RelativeLayout parent; where the strip goes is up to the subclass.
        strip.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        actionView = strip;
    }

    protected View getActionView() {
        return actionView;
    }

    // Called every second after the panel shows, with the time since then in ms.
    protected void onTimeTick(long timeElapsed) {
    }

    protected void onHide() {
        // Stops the countdown, then hides the content and the close view while this container
        // itself stays visible.
        removeCallbacks(tick);
        contentLayout.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
    }

    protected void onUpdateVisibility() {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateVisibility(visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateVisibility(visibility);
    }

    // Only a prepared view that becomes visible is updated.
    private void updateVisibility(int visibility) {
        // contentLayout is set only by onPrepare, so calls before it are skipped. The visibility
        // here may be an ancestor's, and changes to both the view and its window route here, so
        // onUpdateVisibility can run more than once per appearance.
        if(contentLayout != null && visibility == View.VISIBLE) {
            onUpdateVisibility();
        }
    }
}
