/*
 * Part of a small replacement for the AChartEngine charting library (not served by any registry
 * here), written for this app's score chart: only what ScoreActivity calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn. */
public class XYSeriesRenderer {
    int color = Color.BLUE;
    float lineWidth = 1;
    float pointStrokeWidth = 1;
    PointStyle pointStyle;
    boolean displayBoundingPoints = true;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPointStrokeWidth(float pointStrokeWidth) {
        this.pointStrokeWidth = pointStrokeWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    /** Whether the line also runs through the points outside the X range, up to the chart's edge. */
    public void setDisplayBoundingPoints(boolean displayBoundingPoints) {
        this.displayBoundingPoints = displayBoundingPoints;
    }
}
