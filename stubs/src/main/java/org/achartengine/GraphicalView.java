/*
 * Part of a small replacement for the AChartEngine charting library (not served by any registry
 * here), written for this app's score chart: only what ScoreActivity calls.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A View that draws a chart from its dataset and renderer. A drag pans the chart and a tap on a
 * zoom button zooms it, as the renderer's settings allow.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private float lastX, lastY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas, getWidth(), getHeight(), dataset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && renderer.zoomButtonAt(event.getX(), event.getY(), getWidth())) {
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            renderer.pan(event.getX() - lastX, event.getY() - lastY, getWidth(), getHeight());
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
