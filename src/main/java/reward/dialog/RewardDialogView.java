/*
 * Builds a rewarded-ad view that places a dialog panel in one of three layouts (side, bottom or
 * tall) beside the inherited content layout and close view. Each layout method creates and wires a
 * RewardDialog and adds it with fixed dp sizes. It then anchors the content layout to the dialog's
 * id, repositions the close view, and schedules the action view to be attached 100 ms later. Both
 * click listeners forward taps to the inherited touch handler, and the hide and visibility hooks
 * act on the dialog built by whichever layout method ran.
 */
package reward.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import app.ads.base.config.AdConfig;
import app.ads.core.model.AdData;
import app.ads.core.model.AdInfo;
import app.ads.core.ui.view.listener.AdClickHandler;
import app.ads.core.ui.view.listener.ViewClickListener;
import app.ads.core.util.DensityUtils;
import app.ads.core.util.ViewIds;
import app.ads.core.util.task.SafeRunnable;

public class RewardDialogView extends RewardViewBase {
    /**
     * Assigned only in createDialog, which each layout method calls first; onHide and
     * onUpdateVisibility dereference it, so they rely on a layout method having run.
     */
    private RewardDialog dialog;

    final ViewClickListener btnClickListener = new ViewClickListener() {
        @Override
        public void onClick(View view, AdInfo adInfo) {
            if(touchHandler != null && adData != null && adInfo != null) {
                // source type: 3 in full screen, 0 otherwise
                int sourceType = isFullScreen ? 3 : 0;
                // Click coordinates are zeroed before forwarding, so button taps never report a
                // touch position.
                adInfo.setClickX(0.0d).setClickY(0.0d);
                touchHandler.onButtonClick(adInfo, sourceType);
            }
        }
    };

    final ViewClickListener bgClickListener = new ViewClickListener() {
        @Override
        public void onClick(View view, AdInfo adInfo) {
            // The handler is read once, so the null check and the call use the same reference.
            // Besides the null checks, a tap is forwarded only while actionEnabled is set, and it
            // always reports area code 4.
            AdClickHandler actionListener = touchHandler;
            if(actionListener != null && actionEnabled && adData != null && adInfo != null) {
                actionListener.onAreaClick(adInfo, 4);
            }
        }
    };

    public RewardDialogView(Context context) {
        super(context);
    }

    private void createDialog() {
        dialog = new RewardDialog(context);
        // The shared dialog id is what the LEFT_OF and ABOVE rules on the content layout refer to,
        // so it must be set before those rules are added.
        dialog.setId(RewardViewBase.dialogViewId);
        dialog.setDialogListener(dialogListener);
        dialog.setBtnClick(btnClickListener);
        dialog.setBgClick(bgClickListener);
    }

    // Adds the action view to the bottom of the content layout after a short delay.
    private void attachActionViewDelayed() {
        // After 100 ms, prepareActionView runs and then getActionView is read. If that returns
        // null, nothing is added.
        postDelayed(new SafeRunnable() {
            @Override
            public void safeRun() {
                prepareActionView();
                actionView = getActionView();
                if(actionView != null) {
                    actionView.setId(ViewIds.generateId());
                    // The bottom rule is added only for RelativeLayout params. Other params are
                    // left as they are when the view is added.
                    if(actionView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams)actionView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    contentLayout.addView(actionView);
                }
            }
        }, 100);
    }

    @Override
    protected void layoutSideDialog() {
        createDialog();
        // The panel is 334 dp wide, fills the height and sits at the right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 334), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(dialog, params);
        dialog.applySideStyle();
        dialog.bindData(adData, extra);

        // The cast assumes the content layout already holds RelativeLayout params. With LEFT_OF,
        // content stops at the panel's left edge instead of lying under it.
        RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        containerParam.addRule(RelativeLayout.LEFT_OF, dialog.getId());
        contentLayout.setLayoutParams(containerParam);

        // Only the side layout sets black close text and clears the close background. It also uses
        // the smallest top offset, 20 dp.
        closeView.setCloseTextColor("#000000");
        closeView.setTopOffset(getContext(),DensityUtils.dpToPxFloat(getContext(), 20));
        closeView.bringToFront();
        closeView.setRewardCloseBg(null);

        attachActionViewDelayed();
    }

    @Override
    protected void layoutBottomDialog() {
        createDialog();
        // The panel is 334 dp tall, full width and at the bottom, and the content is laid out
        // above it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 334));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(dialog, params);
        dialog.applyBottomStyle();
        dialog.bindData(adData, extra);

        RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        containerParam.addRule(RelativeLayout.ABOVE, dialog.getId());
        contentLayout.setLayoutParams(containerParam);

        // The bottom layout offsets the close view by 350.3 dp, and the tall layout by 449.3 dp.
        closeView.setTopOffset(getContext(),DensityUtils.dpToPxFloat(getContext(), 350.3f));
        closeView.bringToFront();

        attachActionViewDelayed();
    }

    @Override
    protected void layoutTallDialog() {
        createDialog();
        // The tall layout uses a shorter 288 dp panel at the bottom, with the content above it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 288));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(dialog, params);
        dialog.applyTallStyle();
        dialog.bindData(adData, extra);

        RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        containerParam.addRule(RelativeLayout.ABOVE, dialog.getId());
        contentLayout.setLayoutParams(containerParam);

        closeView.setTopOffset(getContext(),DensityUtils.dpToPxFloat(getContext(), 449.3f));
        closeView.bringToFront();

        attachActionViewDelayed();
    }

    @Override
    protected void onTimeTick(long timeElapsed) {
        super.onTimeTick(timeElapsed);
    }

    @Override
    public void setup(AdConfig config, AdData adData, String slotId, int slotWidth, int slotHeight) {
        super.setup(config, adData, slotId, slotWidth, slotHeight);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // The black background is set after the base preparation has run.
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onHide() {
        super.onHide();
        // The base hide runs first, and then the dialog is removed from layout with GONE.
        dialog.setVisibility(View.GONE);
    }

    @Override
    protected void onUpdateVisibility() {
        // The dialog is refreshed with the current ad data only when not in full screen. In full
        // screen this method does nothing.
        if(!isFullScreen) {
            dialog.refresh(adData);
        }
    }
}
