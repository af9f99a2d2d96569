// Stand-in for the hedgehog RatingBar library: draws five stars, filled up to the given rating.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RatingBar extends View {
    private static final int COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float star;

    public RatingBar(Context context) {
        this(context, null);
    }

    /**
     * Attributes are ignored: always five 20dp stars and no touch input, unlike the library's
     * configurable, clickable stars.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float star) {
        this.star = Math.max(0, Math.min(COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * COUNT, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / (float) COUNT);
        for (int i = 0; i < COUNT; i++) {
            // Rounds to whole stars, so 2.5 fills three; the library can draw half stars.
            paint.setColor(i < Math.round(star) ? Color.rgb(0xFF, 0xB3, 0x00) : Color.LTGRAY);
            Path p = new Path();
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 5 * k - Math.PI / 2;
                float r = (k % 2 == 0 ? 0.5f : 0.2f) * size;
                float x = size * i + size / 2 + (float) Math.cos(a) * r, y = size / 2 + (float) Math.sin(a) * r;
                if (k == 0) p.moveTo(x, y);
                else p.lineTo(x, y);
            }
            p.close();
            canvas.drawPath(p, paint);
        }
    }
}
