/*
 * Builds a vertical card of title, description and action button in code, binds AdData text to it,
 * and reports clicks. dispatchTouchEvent records each touch-down point, so both the button and
 * background click callbacks get an AdInfo with the slot id and that point. bindData fills the
 * views and then notifies the DialogListener. applySideStyle, applyBottomStyle or applyTallStyle
 * sets corner rounding, gravity and top padding for where the card sits.
 */
package reward.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.core.model.AdData;
import app.ads.core.model.AdInfo;
import app.ads.core.ui.view.listener.ViewClickListener;
import app.ads.core.util.DensityUtils;

/**
 * The ad panel: title, description and a button on a light card.
 */
public class RewardDialog extends LinearLayout {
    public interface DialogListener {
        // Called once the panel shows bound data.
        void onDialogShow();
    }

    private final TextView titleView;
    private final TextView descView;
    private final TextView buttonView;
    /**
     * Optional; bindData skips the callback while it is null.
     */
    private DialogListener dialogListener;
    /**
     * Receives clicks on the button only.
     */
    private ViewClickListener btnClick;
    /**
     * Receives clicks anywhere else on the card, since the button handles its own clicks.
     */
    private ViewClickListener bgClick;
    /**
     * Slot id from the last bindData; null until then, and passed into click reports either way.
     */
    private String extra;
    /**
     * Last ACTION_DOWN position relative to this view; 0 until a touch arrives.
     */
    private float touchX;
    private float touchY;

    public RewardDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp on each side; the same value later sets the button's top margin.
        int padding = DensityUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF212121);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);

        descView = new TextView(context);
        descView.setTextColor(0xFF616161);
        descView.setTextSize(14);
        // The description spans the width with 8 dp above it.
        LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.topMargin = DensityUtils.dpToPx(context, 8);
        addView(descView, descParams);

        buttonView = new TextView(context);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setTextSize(16);
        buttonView.setGravity(Gravity.CENTER);
        // Placeholder art: a blue bar, darker while pressed.
        StateListDrawable buttonBg = new StateListDrawable();
        // The pressed drawable goes before the default one, because the empty state set matches
        // any state.
        buttonBg.addState(new int[]{android.R.attr.state_pressed}, shape(0xFF1565C0, DensityUtils.dpToPxFloat(context, 6)));
        buttonBg.addState(new int[0], shape(0xFF1E88E5, DensityUtils.dpToPxFloat(context, 6)));
        buttonView.setBackground(buttonBg);
        // The button fills the width and is a fixed 44 dp tall.
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 44));
        buttonParams.topMargin = padding;
        addView(buttonView, buttonParams);

        // Button clicks go only to btnClick, not to the card's own listener.
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnClick != null) {
                    btnClick.onClick(v, clickInfo());
                }
            }
        });
        // Setting this makes the card clickable; taps on the title or description, which are not
        // clickable, also end up here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bgClick != null) {
                    bgClick.onClick(v, clickInfo());
                }
            }
        });
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    // Remembers where the last touch went down, in panel coordinates, for the click report.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event is stored, so a click reports where the finger first touched, not
        // where it lifted.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        // The event is always passed on, so recording the point never keeps it from the children
        // or click handling.
        return super.dispatchTouchEvent(event);
    }

    private AdInfo clickInfo() {
        // A new AdInfo is made per click, with the slot id and the last touch point.
        return new AdInfo(extra).setClickX(touchX).setClickY(touchY);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setBtnClick(ViewClickListener btnClick) {
        this.btnClick = btnClick;
    }

    public void setBgClick(ViewClickListener bgClick) {
        this.bgClick = bgClick;
    }

    public void applySideStyle() {
        // Panel on the right edge: rounded on its left side, content centred vertically.
        float r = DensityUtils.dpToPxFloat(getContext(), 12);
        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two left corners get r.
        applyStyle(Gravity.CENTER_VERTICAL, new float[]{r, r, 0, 0, 0, 0, r, r}, 16);
    }

    public void applyBottomStyle() {
        // Bottom sheet: top corners rounded, content starting at the top, 24 dp top padding.
        applyStyle(Gravity.TOP, topCorners(), 24);
    }

    public void applyTallStyle() {
        // The tall panel is shorter, so it gets less top padding.
        applyStyle(Gravity.TOP, topCorners(), 16);
    }

    private float[] topCorners() {
        float r = DensityUtils.dpToPxFloat(getContext(), 12);
        // Top-left and top-right get 12 dp; the bottom corners stay square.
        return new float[]{r, r, r, r, 0, 0, 0, 0};
    }

    private void applyStyle(int gravity, float[] radii, int paddingTopDp) {
        setGravity(gravity);
        // Each call sets a new white background, replacing the earlier card style.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadii(radii);
        setBackground(bg);
        // Only the top padding changes; the other three sides keep their current values.
        setPadding(getPaddingLeft(), DensityUtils.dpToPx(getContext(), paddingTopDp), getPaddingRight(), getPaddingBottom());
    }

    // extra is the slot id; it goes into every click report.
    public void bindData(AdData adData, String extra) {
        // Stored before refresh and the show callback, so clicks from then on report this slot.
        this.extra = extra;
        refresh(adData);
        // The listener fires even when adData is null and refresh left the old text showing.
        if(dialogListener != null) {
            dialogListener.onDialogShow();
        }
    }

    public void refresh(AdData adData) {
        // Null leaves the current text in place.
        if(adData == null) {
            return;
        }
        titleView.setText(adData.getTitle());
        descView.setText(adData.getDescription());
        String buttonText = adData.getButtonText();
        // Null or empty button text falls back to "Open".
        buttonView.setText(buttonText == null || buttonText.isEmpty() ? "Open" : buttonText);
    }
}
