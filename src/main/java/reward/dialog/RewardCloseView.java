/*
 * A text button labelled Close, drawn as a rounded translucent dark shape that darkens while
 * pressed. Setters restyle its text colour and background and move it down by a top margin.
 */
package reward.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.core.util.DensityUtils;

public class RewardCloseView extends TextView {

    public RewardCloseView(Context context) {
        super(context);
        setText("Close");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(context, 8);
        // Vertical padding is half the horizontal one: 8 dp at the sides, 4 dp above and below.
        setPadding(padding, padding / 2, padding, padding / 2);
        // Placeholder art: a dark pill, darker while pressed.
        StateListDrawable bg = new StateListDrawable();
        // The pressed state is added first because the empty state set matches every state and
        // would win if listed earlier.
        bg.addState(new int[]{android.R.attr.state_pressed}, pill(context, 0xCC000000));
        bg.addState(new int[0], pill(context, 0x80000000));
        setBackground(bg);
    }

    private static GradientDrawable pill(Context context, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // Corners of 14 dp, scaled to the screen density.
        shape.setCornerRadius(DensityUtils.dpToPxFloat(context, 14));
        return shape;
    }

    public void setCloseTextColor(String color) {
        // parseColor reads forms such as "#RRGGBB" and throws IllegalArgumentException on text it
        // cannot read.
        setTextColor(Color.parseColor(color));
    }

    // offset is in px from the parent's top; the view must already have margin layout params.
    public void setTopOffset(Context context, float offset) {
        // The cast fails unless the current params are MarginLayoutParams, and getLayoutParams is
        // null before the view is added to a parent.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
        // Rounded to the nearest pixel, so 10.5 becomes 11.
        params.topMargin = Math.round(offset);
        // Setting the params again is what requests a new layout with the changed margin.
        setLayoutParams(params);
    }

    // null removes the background.
    public void setRewardCloseBg(Drawable bg) {
        setBackground(bg);
    }
}
