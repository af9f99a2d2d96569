// Stand-in for the AChartEngine library: how one slice is drawn.
package org.achartengine.renderer;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable {
    public int color;
    public boolean highlighted;

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
