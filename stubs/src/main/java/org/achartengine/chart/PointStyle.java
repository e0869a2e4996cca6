/*
 * Part of a small replacement for the AChartEngine charting library (not served by any registry
 * here), written for this app's score chart: only what ScoreActivity calls.
 */
package org.achartengine.chart;

/** How the points of a series are marked. */
public enum PointStyle {
    CIRCLE
}
