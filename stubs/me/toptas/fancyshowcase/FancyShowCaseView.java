// Stand-in for the FancyShowCaseView library (it can't be had): a small overlay on the
// activity's decor view that dims the screen, outlines the focused view and shows a title.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import me.toptas.fancyshowcase.listener.DismissListener;

public class FancyShowCaseView extends FrameLayout {
    private static final int DIM = 0xB3000000, OUTLINE = Color.WHITE, PAD = 8;
    private final Activity activity;
    private final Builder b;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean passingThrough;

    private FancyShowCaseView(Builder b) {
        super(b.activity);
        this.activity = b.activity;
        this.b = b;
        setWillNotDraw(false);
        setFitsSystemWindows(b.fitSystemWindows);
        dimPaint.setColor(DIM);
        linePaint.setColor(OUTLINE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        TextView title = new TextView(activity);
        title.setText(b.title);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setPadding(48, 48, 48, 48);
        if (b.titleSize > 0) title.setTextSize(b.titleSizeUnit, b.titleSize);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                b.titleGravity != 0 ? b.titleGravity : Gravity.CENTER));
    }

    /** Adds the overlay over the activity's window, unless it is already shown. */
    public void show() {
        if (getParent() != null) return;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay and tells the DismissListener; does nothing when not shown. */
    public void hide() {
        if (!(getParent() instanceof ViewGroup)) return;
        ((ViewGroup) getParent()).removeView(this);
        if (b.dismissListener != null) b.dismissListener.onDismiss("");
    }

    /** Hides the showcase currently shown on the activity, if any. */
    public static void hideCurrent(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof FancyShowCaseView) {
                ((FancyShowCaseView) decor.getChildAt(i)).hide();
                return;
            }
        }
    }

    /** The bounds of a view in this overlay's coordinates, or null when there is no view. */
    private RectF boundsOf(View v) {
        if (v == null) return null;
        int[] me = new int[2], it = new int[2];
        getLocationInWindow(me);
        v.getLocationInWindow(it);
        float l = it[0] - me[0], t = it[1] - me[1];
        return new RectF(l, t, l + v.getWidth(), t + v.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF f = boundsOf(b.focus);
        Path hole = new Path();
        hole.setFillType(Path.FillType.EVEN_ODD);
        hole.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (f != null) {
            f.inset(-PAD, -PAD);
            hole.addRoundRect(f, b.radius, b.radius, Path.Direction.CW);
        }
        canvas.drawPath(hole, dimPaint);
        if (f == null) return;
        canvas.drawRoundRect(f, b.radius, b.radius, linePaint);
    }

    private boolean passesThrough(float x, float y) {
        RectF focus = b.touchOnFocused ? boundsOf(b.focus) : null;
        RectF clickable = boundsOf(b.clickable);
        return (focus != null && focus.contains(x, y)) || (clickable != null && clickable.contains(x, y));
    }

    /** A gesture that starts on the focused/clickable view goes to the views below; others stop here. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) passingThrough = passesThrough(e.getX(), e.getY());
        if (passingThrough) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (b.closeOnTouch) hide();
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private View focus, clickable;
        private DismissListener dismissListener;
        private boolean closeOnTouch = true, fitSystemWindows, touchOnFocused;
        private CharSequence title;
        private int titleSize, titleSizeUnit, radius, titleGravity;

        public Builder(Activity activity) { this.activity = activity; }

        public Builder focusOn(View view) { focus = view; return this; }

        public Builder dismissListener(DismissListener listener) { dismissListener = listener; return this; }

        public Builder closeOnTouch(boolean close) { closeOnTouch = close; return this; }

        public Builder title(CharSequence text) { title = text; return this; }

        /** size in the TypedValue unit given (e.g. 2 = sp). */
        public Builder titleSize(int size, int unit) { titleSize = size; titleSizeUnit = unit; return this; }

        public Builder titleGravity(int gravity) { titleGravity = gravity; return this; }

        public Builder focusShape(FocusShape focusShape) { return this; }

        public Builder fitSystemWindows(boolean fit) { fitSystemWindows = fit; return this; }

        public Builder roundRectRadius(int px) { radius = px; return this; }

        /** The stand-in never animates the focus. */
        public Builder disableFocusAnimation() { return this; }

        public Builder enableTouchOnFocusedView(boolean enable) { touchOnFocused = enable; return this; }

        public Builder clickableOn(View view) { clickable = view; return this; }

        public FancyShowCaseView build() { return new FancyShowCaseView(this); }
    }
}
