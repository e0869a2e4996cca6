/*
 * Part of a small replacement for the AChartEngine charting library (not served by any registry
 * here), written for this app's score chart: only what ScoreActivity calls. It draws a line chart
 * from its settings; panning and the zoom buttons are not rebuilt, their settings are only kept.
 */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

/** The settings of a whole chart, with one series renderer for each series of the dataset. */
public class XYMultipleSeriesRenderer {
    private static final float TEXT_SIZE = 20;
    private static final int GRID_COLOR = Color.argb(75, 200, 200, 200);

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private boolean displayValues;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private double xAxisMin = 0;
    private double xAxisMax = 10;
    private double yAxisMin = 0;
    private double yAxisMax = 10;
    private boolean showGrid;
    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float zoomRate = 1.5f;
    private boolean zoomButtonsVisible;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setDisplayValues(boolean display) {
        displayValues = display;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /** About how many labels the X axis gets; they fall on round values. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setXLabelsAlign(Paint.Align align) {
        xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setZoomRate(float rate) {
        zoomRate = rate;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    /**
     * Draws the chart into a width x height area: background and margins, grid and labels, axes,
     * titles, then each series as a line with its points and, where asked, their values.
     */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset) {
        float left = 3 * TEXT_SIZE, top = 2 * TEXT_SIZE;
        float right = width - TEXT_SIZE, bottom = height - 3 * TEXT_SIZE;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);

        if (applyBackgroundColor) {
            canvas.drawColor(backgroundColor);
        }
        paint.setColor(marginsColor);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        double xScale = (right - left) / (xAxisMax - xAxisMin);
        double yScale = (bottom - top) / (yAxisMax - yAxisMin);
        double xStep = roundStep((xAxisMax - xAxisMin) / xLabels);
        for (double x = Math.ceil(xAxisMin / xStep) * xStep; x <= xAxisMax; x += xStep) {
            float px = (float) (left + (x - xAxisMin) * xScale);
            paint.setColor(GRID_COLOR);
            if (showGrid) {
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(labelsColor);
            paint.setTextAlign(xLabelsAlign);
            canvas.drawText(label(x), px, bottom + TEXT_SIZE, paint);
        }
        double yStep = roundStep((yAxisMax - yAxisMin) / yLabels);
        for (double y = Math.ceil(yAxisMin / yStep) * yStep; y <= yAxisMax; y += yStep) {
            float py = (float) (bottom - (y - yAxisMin) * yScale);
            paint.setColor(GRID_COLOR);
            if (showGrid) {
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(labelsColor);
            paint.setTextAlign(yLabelsAlign);
            canvas.drawText(label(y), 1.25f * TEXT_SIZE, py, paint);
        }

        paint.setColor(axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setColor(labelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(chartTitle, width / 2f, 1.5f * TEXT_SIZE, paint);
        canvas.drawText(xTitle, (left + right) / 2, height - 0.5f * TEXT_SIZE, paint);
        canvas.save();
        canvas.rotate(-90, TEXT_SIZE, (top + bottom) / 2);
        canvas.drawText(yTitle, TEXT_SIZE, (top + bottom) / 2, paint);
        canvas.restore();

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer renderer = seriesRenderers.get(i);
            paint.setColor(renderer.color);
            Path line = new Path();
            for (int j = 0; j < series.getItemCount(); j++) {
                double x = series.getX(j);
                boolean inRange = x >= xAxisMin && x <= xAxisMax;
                if (!inRange && !renderer.displayBoundingPoints) {
                    continue;
                }
                float px = (float) (left + (x - xAxisMin) * xScale);
                float py = (float) (bottom - (series.getY(j) - yAxisMin) * yScale);
                if (line.isEmpty()) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
                if (inRange && renderer.pointStyle == PointStyle.CIRCLE) {
                    canvas.drawCircle(px, py, 2 * renderer.pointStrokeWidth, paint);
                }
                if (inRange && displayValues) {
                    canvas.drawText(label(series.getY(j)), px, py - TEXT_SIZE / 2, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(renderer.lineWidth);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.restore();
    }

    /** The smallest of 1, 2 and 5 times a power of ten that is at least rawStep. */
    private static double roundStep(double rawStep) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        for (double factor : new double[] { 1, 2, 5 }) {
            if (factor * magnitude >= rawStep) {
                return factor * magnitude;
            }
        }
        return 10 * magnitude;
    }

    private static String label(double value) {
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : String.valueOf(value);
    }
}
