/*
 * Checks RewardDialogView's layout for each style, its delayed action view, how panel clicks reach
 * the AdClickHandler, and its timer, rebind and close behaviour. Each test builds a view through
 * prepared(), which records timer ticks in ticks and handler calls in reports. Tests then drive
 * the view with clicks, touch events and Robolectric's main looper, whose idleFor runs posted
 * runnables in virtual time.
 */
package reward.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.base.config.AdConfig;
import app.ads.core.model.AdData;
import app.ads.core.model.AdInfo;
import app.ads.core.ui.view.listener.AdClickHandler;
import app.ads.core.util.DensityUtils;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogViewTest {
    /**
     * Each entry records the kind, the slot id or touch point, and the source, so one string
     * comparison checks the order and content of every handler call.
     */
    private final List<String> reports = new ArrayList<>();
    private final List<Long> ticks = new ArrayList<>();
    private final AdClickHandler handler = new AdClickHandler() {
        @Override
        public void onButtonClick(AdInfo info, int source) {
            // Button reports carry the slot id and the click point stored on the AdInfo; the area
            // report below leaves out the slot.
            reports.add("button " + info.getSlotId() + " " + info.getClickX() + "," + info.getClickY() + " " + source);
        }

        @Override
        public void onAreaClick(AdInfo info, int source) {
            reports.add("area " + info.getClickX() + "," + info.getClickY() + " " + source);
        }
    };

    // Set up, prepared and attached to a window, so posted runnables run.
    private RewardDialogView prepared(int style, boolean fullScreen, boolean actionEnabled) {
        // The anonymous subclass only records each elapsed time the timer passes, so tick timing
        // can be asserted.
        RewardDialogView view = new RewardDialogView(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onTimeTick(long timeElapsed) {
                ticks.add(timeElapsed);
            }
        };
        view.setup(new AdConfig(style, fullScreen, actionEnabled), new AdData("Title", "Desc", "Get"), "slot1", 1080, 1920);
        view.setTouchHandler(handler);
        view.onPrepare();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        return view;
    }

    private static View panel(RewardDialogView view) {
        return view.findViewById(RewardViewBase.dialogViewId);
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns null when no view shows the text, which lets tests assert that a label is
        // absent.
        return found.isEmpty() ? null : found.get(0);
    }

    private static int px(float dp) {
        return DensityUtils.dpToPx(RuntimeEnvironment.getApplication(), dp);
    }

    private static RelativeLayout.LayoutParams params(View v) {
        return (RelativeLayout.LayoutParams)v.getLayoutParams();
    }

    @Test
    public void preparedViewShowsPanelBoundToAdData() {
        RewardDialogView view = prepared(AdConfig.STYLE_BOTTOM, false, false);
        View panel = panel(view);
        assertTrue(panel instanceof RewardDialog);
        // The title, description and button text of the AdData each appear somewhere under the
        // panel.
        assertTrue(withText(panel, "Title") != null && withText(panel, "Desc") != null && withText(panel, "Get") != null);
        // contentLayout sits directly in the view, beside the panel rather than inside it.
        assertSame(view, view.contentLayout.getParent());
    }

    @Test
    public void eachStylePlacesPanelContentAndCloseView() {
        int[] styles = {AdConfig.STYLE_SIDE, AdConfig.STYLE_BOTTOM, AdConfig.STYLE_TALL};
        // For each style, in the order of styles: the panel's fixed size, the parent edge it is
        // aligned to, the rule that places the content beside it, and the close view's top margin
        // in dp.
        int[] sizes = {px(334), px(334), px(288)};
        int[] edges = {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM};
        int[] sides = {RelativeLayout.LEFT_OF, RelativeLayout.ABOVE, RelativeLayout.ABOVE};
        float[] offsets = {20, 350.3f, 449.3f};
        for(int i = 0; i < styles.length; i++) {
            RewardDialogView view = prepared(styles[i], false, false);
            RelativeLayout.LayoutParams p = params(panel(view));
            boolean side = i == 0;
            // The side style sizes the panel by width and fills the height; the others size it by
            // height and fill the width.
            assertEquals(sizes[i], side ? p.width : p.height);
            assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, side ? p.height : p.width);
            assertEquals(RelativeLayout.TRUE, p.getRules()[edges[i]]);
            // For rules that take an anchor, getRules holds the anchor's id, so the content is
            // left of the panel in the side style and above it otherwise.
            assertEquals(RewardViewBase.dialogViewId, params(view.contentLayout).getRules()[sides[i]]);
            // The margin is the dp value converted as a float and then rounded; at a density of 1,
            // for example, 350.3 dp becomes 350 px.
            assertEquals(Math.round(DensityUtils.dpToPxFloat(view.getContext(), offsets[i])), params(view.closeView).topMargin);
            // As the last child, the close view is drawn over the panel and the content.
            assertSame(view.closeView, view.getChildAt(view.getChildCount() - 1));
        }
    }

    @Test
    public void actionViewJoinsContentBottom100msAfterLayout() {
        RewardDialogView view = prepared(AdConfig.STYLE_SIDE, false, false);
        // 99 ms of idle main looper is one short of the delay, so the action view does not exist
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertNull(view.actionView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The action view is added inside the content layout and pinned to its bottom.
        assertSame(view.contentLayout, view.actionView.getParent());
        assertEquals(RelativeLayout.TRUE, params(view.actionView).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void panelClicksReachHandlerByRule() {
        for(boolean fullScreen : new boolean[]{true, false}) {
            View panel = panel(prepared(AdConfig.STYLE_BOTTOM, fullScreen, false));
            long now = SystemClock.uptimeMillis();
            // The down event at (10, 20) gives the panel a touch point before the clicks.
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
            withText(panel, "Get").performClick();
            panel.performClick();
        }
        // Each pass of two clicks gives exactly one report: a button report at 0,0 that ignores
        // the touch point, with source 3 in the full-screen pass and 0 in the other. With
        // actionEnabled false, the panel click adds no area report.
        assertEquals("[button slot1 0.0,0.0 3, button slot1 0.0,0.0 0]", reports.toString());

        reports.clear();
        RewardDialogView view = prepared(AdConfig.STYLE_BOTTOM, false, true);
        long now = SystemClock.uptimeMillis();
        panel(view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        panel(view).performClick();
        view.setTouchHandler(null);
        panel(view).performClick();
        withText(panel(view), "Get").performClick();
        // With actionEnabled on, the panel click reports an area click at the touch point with
        // source 4; after the handler is set to null, both further clicks report nothing and throw
        // nothing.
        assertEquals("[area 10.0,20.0 4]", reports.toString());
    }

    @Test
    public void tickCloseAndVisibilityReachHooks() {
        RewardDialogView view = prepared(AdConfig.STYLE_BOTTOM, false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Over two seconds the timer ticks once per second, passing the elapsed time in
        // milliseconds.
        assertEquals("[1000, 2000]", ticks.toString());

        view.adData = new AdData("Fresh", "New", null);
        view.setVisibility(View.INVISIBLE);
        view.setVisibility(View.VISIBLE);
        // Toggling visibility rebinds the changed adData, and a null button text is shown as
        // "Open".
        assertTrue(withText(panel(view), "Fresh") != null && withText(panel(view), "Open") != null);

        view.closeView.performClick();
        assertEquals(View.GONE, panel(view).getVisibility());
        // Clicking the close view hides both the panel and the content, and the following two
        // seconds bring no tick.
        assertEquals(View.GONE, view.contentLayout.getVisibility());
        ticks.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("[]", ticks.toString());

        RewardDialogView full = prepared(AdConfig.STYLE_BOTTOM, true, false);
        full.adData = new AdData("Fresh", "New", null);
        full.setVisibility(View.INVISIBLE);
        full.setVisibility(View.VISIBLE);
        // In the full-screen view the same toggle does not rebind, so the new title does not
        // appear.
        assertNull(withText(panel(full), "Fresh"));
    }
}
