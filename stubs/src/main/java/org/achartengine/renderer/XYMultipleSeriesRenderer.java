/*
 * Part of a small replacement for the AChartEngine charting library (not served by any registry
 * here), written for this app's score chart: only what ScoreActivity calls. It draws a line chart
 * from its settings, with a legend and, where asked, "+" and "-" zoom buttons; GraphicalView pans
 * and zooms it through pan() and zoomButtonAt().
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
    private static final float LEFT = 3 * TEXT_SIZE, TOP = 2 * TEXT_SIZE;
    private static final float RIGHT_MARGIN = TEXT_SIZE, BOTTOM_MARGIN = 4 * TEXT_SIZE;
    private static final float BUTTON_SIZE = 2 * TEXT_SIZE;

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
     * Moves the visible ranges with a drag of (dx, dy) pixels over a width x height chart, on each
     * axis where panning is on.
     */
    public void pan(float dx, float dy, int width, int height) {
        if (panXEnabled) {
            double shift = -dx * (xAxisMax - xAxisMin) / (width - LEFT - RIGHT_MARGIN);
            xAxisMin += shift;
            xAxisMax += shift;
        }
        if (panYEnabled) {
            double shift = dy * (yAxisMax - yAxisMin) / (height - TOP - BOTTOM_MARGIN);
            yAxisMin += shift;
            yAxisMax += shift;
        }
    }

    /**
     * Zooms when (x, y) is on a visible zoom button of a chart that is width pixels wide: "+"
     * narrows both ranges around their centre by the zoom rate, "-" widens them by it.
     *
     * @return whether a zoom button was there
     */
    public boolean zoomButtonAt(float x, float y, int width) {
        float right = width - RIGHT_MARGIN;
        if (!zoomButtonsVisible || y < TOP || y > TOP + BUTTON_SIZE
                || x < right - 2 * BUTTON_SIZE || x > right) {
            return false;
        }
        double factor = x < right - BUTTON_SIZE ? 1 / zoomRate : zoomRate;
        double xCentre = (xAxisMin + xAxisMax) / 2, xHalf = (xAxisMax - xAxisMin) / 2 * factor;
        double yCentre = (yAxisMin + yAxisMax) / 2, yHalf = (yAxisMax - yAxisMin) / 2 * factor;
        xAxisMin = xCentre - xHalf;
        xAxisMax = xCentre + xHalf;
        yAxisMin = yCentre - yHalf;
        yAxisMax = yCentre + yHalf;
        return true;
    }

    /**
     * Draws the chart into a width x height area: background and margins, grid and labels, axes,
     * titles, a legend, then each series as a line with its points and, where asked, their values,
     * and last the zoom buttons in the plot's top right corner.
     */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset) {
        float left = LEFT, top = TOP;
        float right = width - RIGHT_MARGIN, bottom = height - BOTTOM_MARGIN;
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
        for (long k = (long) Math.ceil(xAxisMin / xStep); k * xStep <= xAxisMax; k++) {
            double x = k * xStep;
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
        for (long k = (long) Math.ceil(yAxisMin / yStep); k * yStep <= yAxisMax; k++) {
            double y = k * yStep;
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
        canvas.drawText(xTitle, (left + right) / 2, bottom + 2.25f * TEXT_SIZE, paint);
        canvas.save();
        canvas.rotate(-90, TEXT_SIZE, (top + bottom) / 2);
        canvas.drawText(yTitle, TEXT_SIZE, (top + bottom) / 2, paint);
        canvas.restore();

        // The legend, in the bottom margin: a short line in each series' colour, then its title.
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = left, legendY = height - 0.5f * TEXT_SIZE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeriesRenderer renderer = seriesRenderers.get(i);
            String title = dataset.getSeriesAt(i).getTitle();
            paint.setColor(renderer.color);
            paint.setStrokeWidth(renderer.lineWidth);
            canvas.drawLine(legendX, legendY - TEXT_SIZE / 3, legendX + TEXT_SIZE, legendY - TEXT_SIZE / 3, paint);
            canvas.drawText(title, legendX + 1.5f * TEXT_SIZE, legendY, paint);
            legendX += 2.5f * TEXT_SIZE + paint.measureText(title);
        }
        paint.setTextAlign(Paint.Align.CENTER);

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

        if (zoomButtonsVisible) {
            String[] words = { "+", "-" };
            for (int i = 0; i < 2; i++) {
                float buttonLeft = right - (2 - i) * BUTTON_SIZE;
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(buttonLeft + 2, top + 2, buttonLeft + BUTTON_SIZE - 2, top + BUTTON_SIZE - 2, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(words[i], buttonLeft + BUTTON_SIZE / 2, top + BUTTON_SIZE / 2 + TEXT_SIZE / 3, paint);
            }
        }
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
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : String.valueOf((float) value);
    }
}
