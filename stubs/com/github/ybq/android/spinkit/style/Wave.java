// Stand-in for ybq SpinKit's Wave indicator (library not served here): five bars whose heights rise and
// fall one after another. The ProgressBar showing it drives the wave through the drawable's level.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Wave extends Drawable {
    private static final int BARS = 5;
    private static final int MAX_LEVEL = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Wave() {
        paint.setColor(Color.GRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float slot = bounds.width() / (float) BARS;
        float phase = getLevel() / (float) MAX_LEVEL;
        for (int i = 0; i < BARS; i++) {
            // each bar lags the one before it by a tenth of the cycle
            double angle = 2 * Math.PI * (phase - i * 0.1);
            float scale = 0.4f + 0.6f * (float) ((Math.sin(angle) + 1) / 2);
            float half = bounds.height() * scale / 2;
            float left = bounds.left + i * slot + slot * 0.15f;
            canvas.drawRect(left, bounds.exactCenterY() - half, left + slot * 0.7f,
                    bounds.exactCenterY() + half, paint);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
