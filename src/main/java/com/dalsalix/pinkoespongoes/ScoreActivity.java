/*
 * Shows a line chart comparing two saved scores for each level. onCreate reads both scores from a
 * private shared-preferences file, using keys from this class's constants. It fills two XYSeries
 * with one point per level and styles each series with its own renderer. It then sets the chart
 * options and places the chart as the only view of a vertical layout. Scores are read once per
 * creation, so the chart does not update while it is on screen.
 */
package com.dalsalix.pinkoespongoes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The Class ScoreActivity. Displays a line chart of the scores per level.
 */
public class ScoreActivity extends Activity {

	/**
	 * Keys for the per-level "Android Score" values; LnTOPSC is read into index n-1 of the
	 * top-score array.
	 */
	public static final String L1TOPSC = "L1TopSc";
	public static final String L2TOPSC = "L2TopSc";
	public static final String L3TOPSC = "L3TopSc";
	public static final String L4TOPSC = "L4TopSc";
	public static final String L5TOPSC = "L5TopSc";
	public static final String L6TOPSC = "L6TopSc";
	public static final String L7TOPSC = "L7TopSc";
	public static final String L8TOPSC = "L8TopSc";
	public static final String L9TOPSC = "L9TopSc";
	public static final String L10TOPSC = "L10TopSc";
	public static final String L11TOPSC = "L11TopSc";
	public static final String L12TOPSC = "L12TopSc";
	public static final String CURLEVEL = "curLevel";
	/**
	 * Keys for the per-level "Your Score" values, read into index n-1 of the bottom-score array.
	 */
	public static final String L1BOTSC = "L1BotSc";
	public static final String L2BOTSC = "L2BotSc";
	public static final String L3BOTSC = "L3BotSc";
	public static final String L4BOTSC = "L4BotSc";
	public static final String L5BOTSC = "L5BotSc";
	public static final String L6BOTSC = "L6BotSc";
	public static final String L7BOTSC = "L7BotSc";
	public static final String L8BOTSC = "L8BotSc";
	public static final String L9BOTSC = "L9BotSc";
	public static final String L10BOTSC = "L10BotSc";
	public static final String L11BOTSC = "L11BotSc";
	public static final String L12BOTSC = "L12BotSc";

	/**
	 * Set in onCreate and then used for every score lookup below.
	 */
	public SharedPreferences savedStatusSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mode 0 is private access; the file name comes from a string resource, so the file
		// matches anything else that opens it by that resource.
		savedStatusSettings = getSharedPreferences(
				getString(R.string.STATUS_FILE), 0);

		// Get high scores for both players
		int iTopScore[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// A key that has never been saved gives the default 0, so an unplayed level plots as a
		// point at zero.
		iTopScore[0] = savedStatusSettings.getInt(ScoreActivity.L1TOPSC, 0);
		iTopScore[1] = savedStatusSettings.getInt(ScoreActivity.L2TOPSC, 0);
		iTopScore[2] = savedStatusSettings.getInt(ScoreActivity.L3TOPSC, 0);
		iTopScore[3] = savedStatusSettings.getInt(ScoreActivity.L4TOPSC, 0);
		iTopScore[4] = savedStatusSettings.getInt(ScoreActivity.L5TOPSC, 0);
		iTopScore[5] = savedStatusSettings.getInt(ScoreActivity.L6TOPSC, 0);
		iTopScore[6] = savedStatusSettings.getInt(ScoreActivity.L7TOPSC, 0);
		iTopScore[7] = savedStatusSettings.getInt(ScoreActivity.L8TOPSC, 0);
		iTopScore[8] = savedStatusSettings.getInt(ScoreActivity.L9TOPSC, 0);
		iTopScore[9] = savedStatusSettings.getInt(ScoreActivity.L10TOPSC, 0);
		iTopScore[10] = savedStatusSettings.getInt(ScoreActivity.L11TOPSC, 0);
		iTopScore[11] = savedStatusSettings.getInt(ScoreActivity.L12TOPSC, 0);

		int iBotScore[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		iBotScore[0] = savedStatusSettings.getInt(ScoreActivity.L1BOTSC, 0);
		iBotScore[1] = savedStatusSettings.getInt(ScoreActivity.L2BOTSC, 0);
		iBotScore[2] = savedStatusSettings.getInt(ScoreActivity.L3BOTSC, 0);
		iBotScore[3] = savedStatusSettings.getInt(ScoreActivity.L4BOTSC, 0);
		iBotScore[4] = savedStatusSettings.getInt(ScoreActivity.L5BOTSC, 0);
		iBotScore[5] = savedStatusSettings.getInt(ScoreActivity.L6BOTSC, 0);
		iBotScore[6] = savedStatusSettings.getInt(ScoreActivity.L7BOTSC, 0);
		iBotScore[7] = savedStatusSettings.getInt(ScoreActivity.L8BOTSC, 0);
		iBotScore[8] = savedStatusSettings.getInt(ScoreActivity.L9BOTSC, 0);
		iBotScore[9] = savedStatusSettings.getInt(ScoreActivity.L10BOTSC, 0);
		iBotScore[10] = savedStatusSettings.getInt(ScoreActivity.L11BOTSC, 0);
		iBotScore[11] = savedStatusSettings.getInt(ScoreActivity.L12BOTSC, 0);

		// Specify the dataset for two series of data

		XYSeries botScoreSeries = new XYSeries("Your Score");
		XYSeries topScoreSeries = new XYSeries("Android Score");
		// The score arrays hold 12 entries, so MAX_LEVEL must not exceed 12 or indexing throws; a
		// smaller value leaves the later levels off the chart.
		for (int i = 0; i < GamingThread.MAX_LEVEL; i++) {
			// X is the level number starting at 1, so array index 0 becomes the point for level 1.
			botScoreSeries.add(i + 1, iBotScore[i]);
			topScoreSeries.add(i + 1, iTopScore[i]);
		}

		// Create a renderer with a different color for each series.
		XYSeriesRenderer seriesBotRenderer = new XYSeriesRenderer();
		seriesBotRenderer.setLineWidth(2);
		// Orange, opaque, with circle markers; this renderer is meant for "Your Score".
		seriesBotRenderer.setColor(Color.argb(255, 248, 154, 12));
		seriesBotRenderer.setDisplayBoundingPoints(true);
		seriesBotRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesBotRenderer.setPointStrokeWidth(3);

		XYSeriesRenderer seriesTopRenderer = new XYSeriesRenderer();
		seriesTopRenderer.setLineWidth(2);
		seriesTopRenderer.setColor(Color.argb(255, 147, 92, 166));
		seriesTopRenderer.setDisplayBoundingPoints(true);
		seriesTopRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesTopRenderer.setPointStrokeWidth(3);

		// Creating an XYMultipleSeriesRenderer to customize the chart
		XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();

		// Add single renderer to multiple renderer
		multipleSeriesRenderer.addSeriesRenderer(seriesTopRenderer);
		// achartengine pairs renderers with series by position, so this order (top, then bottom)
		// must match the addSeries order below, or the colours swap between series.
		multipleSeriesRenderer.addSeriesRenderer(seriesBotRenderer);
		// Set chart properties
		multipleSeriesRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		multipleSeriesRenderer.setBackgroundColor(Color.BLACK);
		multipleSeriesRenderer.setApplyBackgroundColor(true);
		multipleSeriesRenderer.setChartTitle("Your Pinkoes Pongoes Score");
		multipleSeriesRenderer.setXTitle("Levels");
		multipleSeriesRenderer.setYTitle("Points");
		multipleSeriesRenderer.setAxesColor(Color.WHITE);
		multipleSeriesRenderer.setLabelsColor(Color.WHITE);
		multipleSeriesRenderer.setDisplayValues(true);
		// A later call re-enables panning on both axes, and the last call is the one that takes
		// effect.
		multipleSeriesRenderer.setPanEnabled(false, false);
		// Both axes start at -1 to 14, leaving one unit of space around levels 1 to 12; Y values
		// above 14 start out of view and are reached by panning or zooming.
		multipleSeriesRenderer.setYAxisMax(14);
		multipleSeriesRenderer.setYAxisMin(-1);
		multipleSeriesRenderer.setXAxisMax(14);
		multipleSeriesRenderer.setXAxisMin(-1);
		multipleSeriesRenderer.setShowGrid(true);

		// These are the requested numbers of axis labels; the library may space them differently.
		multipleSeriesRenderer.setXLabels(12);
		multipleSeriesRenderer.setYLabels(24);
		multipleSeriesRenderer.setXLabelsAlign(Paint.Align.LEFT);
		multipleSeriesRenderer.setYLabelsAlign(Paint.Align.LEFT);
		multipleSeriesRenderer.setPanEnabled(true, true);
		multipleSeriesRenderer.setZoomRate(1.1f);
		multipleSeriesRenderer.setZoomButtonsVisible(true);

		// Creating a dataset to hold each series 
		XYMultipleSeriesDataset multipleSeriesDataset = new XYMultipleSeriesDataset();

		// Adding topSeries and botSeries to the dataset 
		multipleSeriesDataset.addSeries(topScoreSeries);
		multipleSeriesDataset.addSeries(botScoreSeries);
		// Builds the view from the dataset and renderer; the series order here decides which
		// renderer each series gets.
		GraphicalView chartView = ChartFactory.getLineChartView(
				getBaseContext(), multipleSeriesDataset, multipleSeriesRenderer);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The chart fills the width, and its height is left to the view's own measurement.
		LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(chartView, chartParams);

		setContentView(layout);
	}

}
