// Stand-in for the AChartEngine library: how the whole pie chart is drawn (slices, labels, legend).
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer implements Serializable {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    public float startAngle, labelsTextSize = 10, legendTextSize = 12, chartTitleTextSize = 15;
    public boolean displayValues, clickEnabled, zoomButtonsVisible;
    public int legendHeight, labelsColor = Color.LTGRAY;

    /**
     * GraphicalView never reads this value here, whereas in AChartEngine a true value makes the
     * view show zoom in, zoom out and reset buttons.
     */
    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setDisplayValues(boolean displayValues) {
        this.displayValues = displayValues;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setLegendHeight(int height) {
        legendHeight = height;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void removeAllRenderers() {
        renderers.clear();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }
}
