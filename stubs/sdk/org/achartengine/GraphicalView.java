// Stand-in for the AChartEngine library: a View drawing the pie slices, value labels and a legend; finds the touched slice.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1, touchY = -1, cx, cy, radius;

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    private double total() {
        double t = 0;
        for (int i = 0; i < series.getItemCount(); i++) t += series.getValue(i);
        return t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = Math.min(series.getItemCount(), renderer.getSeriesRendererCount());
        float pieHeight = getHeight() - renderer.legendHeight;
        cx = getWidth() / 2f;
        cy = pieHeight / 2f;
        radius = Math.min(getWidth(), pieHeight) * 0.35f;
        double total = total();
        float angle = renderer.startAngle;
        for (int i = 0; i < n && total > 0; i++) {
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
            float sweep = (float) (series.getValue(i) / total * 360);
            double mid = Math.toRadians(angle + sweep / 2);
            float off = r.highlighted ? radius * 0.1f : 0;
            float x = cx + (float) Math.cos(mid) * off, y = cy + (float) Math.sin(mid) * off;
            paint.setColor(r.color);
            canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), angle, sweep, true, paint);
            paint.setColor(renderer.labelsColor);
            paint.setTextSize(renderer.labelsTextSize);
            paint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            String label = series.getCategory(i) + (renderer.displayValues ? " " + series.getValue(i) : "");
            canvas.drawText(label, cx + (float) Math.cos(mid) * radius * 1.15f, cy + (float) Math.sin(mid) * radius * 1.15f, paint);
            angle += sweep;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(renderer.legendTextSize);
        float lx = 10, ly = pieHeight + renderer.legendTextSize;
        for (int i = 0; i < n; i++) {
            paint.setColor(renderer.getSeriesRendererAt(i).color);
            canvas.drawRect(lx, ly - renderer.legendTextSize * 0.8f, lx + renderer.legendTextSize * 0.8f, ly, paint);
            paint.setColor(renderer.labelsColor);
            canvas.drawText(series.getCategory(i), lx + renderer.legendTextSize, ly, paint);
            lx += renderer.legendTextSize * 1.5f + paint.measureText(series.getCategory(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** The slice under the last touch, or null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        double total = total();
        float dx = touchX - cx, dy = touchY - cy;
        if (!renderer.clickEnabled || total <= 0 || radius <= 0 || dx * dx + dy * dy > radius * radius) return null;
        double a = ((Math.toDegrees(Math.atan2(dy, dx)) - renderer.startAngle) % 360 + 360) % 360;
        for (int i = 0; i < series.getItemCount(); i++) {
            a -= series.getValue(i) / total * 360;
            // The selection carries only the slice index, whereas AChartEngine's SeriesSelection
            // also holds the series index and the slice's values.
            if (a < 0) return new SeriesSelection(i);
        }
        return null;
    }
}
