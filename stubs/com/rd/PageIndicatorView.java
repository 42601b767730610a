// Stand-in for romandanylyk PageIndicatorView (library not served here): a row of dots, one per page,
// the selected one filled and the others drawn as rings of the stroke width. The dots change at once:
// no animation is drawn, whatever the animation type.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.RtlMode;

/**
 * Draws every dot in dark gray with a fixed 6 dp radius and 8 dp gap, and reads none of the layout
 * attributes the library takes for count, radius, colors or animation, so those settings come only
 * from the setters here.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int gap;
    private int count;
    private int selection;
    private int strokeWidth = 1;
    private RtlMode rtlMode;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = Math.round(6 * density);
        gap = Math.round(8 * density);
        paint.setColor(Color.DKGRAY);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
    }

    /** Stroke width of the unselected rings, in pixels. */
    public void setStrokeWidth(int strokePx) {
        strokeWidth = strokePx;
        invalidate();
    }

    public void setRtlMode(RtlMode mode) {
        rtlMode = mode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count * 2 * radius + Math.max(count - 1, 0) * gap + getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean rtl = rtlMode == RtlMode.Auto && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int rowWidth = count * 2 * radius + Math.max(count - 1, 0) * gap;
        float left = (getWidth() - rowWidth) / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < count; i++) {
            int slot = rtl ? count - 1 - i : i;
            float cx = left + radius + slot * (2 * radius + gap);
            boolean selected = i == selection;
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, selected ? radius : radius - strokeWidth / 2f, paint);
        }
    }
}
