// Stand-in for the snowfall view library: SnowfallView, white flakes falling while started.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import java.util.Random;

public class SnowfallView extends View {
    private static final int FLAKES = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private float[] xs;
    private float[] ys;
    private boolean falling;

    public SnowfallView(Context context) {
        this(context, null);
    }

    /**
     * attrs go only to View, so styled library attributes such as the flake count are ignored and
     * 40 white dots are drawn.
     */
    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void restartFalling() {
        setFalling(true);
    }

    public void stopFalling() {
        setFalling(false);
    }

    private void setFalling(boolean falling) {
        this.falling = falling;
        xs = null;
        ys = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!falling || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (xs == null) {
            xs = new float[FLAKES];
            ys = new float[FLAKES];
            for (int i = 0; i < FLAKES; i++) {
                xs[i] = random.nextFloat() * getWidth();
                ys[i] = random.nextFloat() * getHeight();
            }
        }
        for (int i = 0; i < FLAKES; i++) {
            float y = ys[i] + 2f + i % 3;
            ys[i] = y > getHeight() ? 0f : y;
            canvas.drawCircle(xs[i], ys[i], 3f + i % 3, paint);
        }
        postInvalidateOnAnimation();
    }
}
