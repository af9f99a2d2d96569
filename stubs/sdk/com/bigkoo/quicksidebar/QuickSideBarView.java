// Stand-in for the QuickSideBar library: a vertical letter index; touching a letter reports it.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.List;

public class QuickSideBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so nothing draws and touches are refused until setLetters is called; the
     * library starts from its built-in letter list.
     */
    private List<String> letters = new ArrayList<String>();
    private OnQuickSideBarTouchListener listener;
    private int current = -1;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach only View; color and the 12sp size stay fixed here, while the library reads
     * text styling from them.
     */
    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(ArrayList<String> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return letters.isEmpty() ? 0 : Math.min(getHeight() / (float) letters.size(), paint.getTextSize() * 1.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        for (int i = 0; i < letters.size(); i++) {
            paint.setFakeBoldText(i == current);
            canvas.drawText(letters.get(i), getWidth() / 2f, h * (i + 1) - (h - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        if (h == 0) return false;
        int index = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() / h)));
        boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        if (up) {
            current = -1;
        } else if (index != current) {
            current = index;
            if (listener != null) listener.onLetterChanged(letters.get(index), index, h * index);
        }
        if (listener != null) listener.onLetterTouching(!up);
        invalidate();
        return true;
    }
}
