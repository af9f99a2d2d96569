/*
 * Draws its state from mFraction, which runs from 0 (unchecked) to 1 (checked) and sets the fill's
 * alpha and radius and the tick's alpha. mChecked alone answers isChecked. Clicks and toggle
 * animate the change, while setChecked(boolean) jumps straight to the end state.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box drawn in code: a grey ring when unchecked, a filled circle with a white tick when
 * checked. A click toggles it while it is clickable; setChecked(b, true) fades the change in.
 */
public class SmoothCheckBox extends View implements Checkable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private boolean mChecked;
    private float mFraction = 0f;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!mChecked, true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 25dp square, for example 50px at density 2, but resolveSize lets an exact or
        // smaller parent size win.
        int size = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f, cx = w / 2f, cy = h / 2f;
        // The stroke is an eighth of the radius: a 50px box gives r = 25, a stroke of 3.125 and a
        // ring of radius 21.875.
        float stroke = r / 8f;
        mPaint.setStrokeWidth(stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffdfdfdf);
        canvas.drawCircle(cx, cy, r - stroke, mPaint);
        if (mFraction > 0f) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xff3bbee3);
            mPaint.setAlpha((int) (255 * mFraction));
            // The fill grows from half the ring radius to the full ring as the fraction goes from
            // 0 to 1; at 0.6 it has alpha 153 and 0.8 of the ring radius.
            canvas.drawCircle(cx, cy, (r - stroke) * (0.5f + mFraction / 2f), mPaint);
            mTick.reset();
            mTick.moveTo(cx - r * 0.45f, cy);
            mTick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            mTick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0xffffffff);
            mPaint.setAlpha((int) (255 * mFraction));
            mPaint.setStrokeWidth(stroke * 1.5f);
            canvas.drawPath(mTick, mPaint);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        mChecked = checked;
        final float target = checked ? 1f : 0f;
        if (!animate) {
            mFraction = target;
            invalidate();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // A run started for an earlier state stops here once the box has been set the
                // other way, leaving the newer run in charge.
                if (mChecked != (target == 1f)) {
                    return;
                }
                mFraction += target > mFraction ? 0.2f : -0.2f;
                // Steps of 0.2 every 16ms reach the target in five frames; the clamp pins any
                // float overshoot to exactly 0 or 1, so the repost check below ends the loop.
                mFraction = Math.max(0f, Math.min(1f, mFraction));
                invalidate();
                if (mFraction != target) {
                    postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public void toggle() {
        setChecked(!mChecked, true);
    }
}
