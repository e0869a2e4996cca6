package com.dalsalix.pinkoespongoes;

/**
 * The Trajectory Polyline class.
 * Computes the bat height along polygonal and circular paths depending on the level.
 */
public class TrajectoryPolyline {
	
	public double xP2;
	public double yP2;
	
	private double tanAlpha1;
	private double tanAlpha2;
	
	public double maxBatPosition;
	
	/** The canvas width. */
	private double canvasWidth;
	
	/** The canvas height. */
	private double canvasHeight;

	private double xP1;
	private double yP1;
	private double xP3;
	private double yP3;
	
	public double batWidth = 0.0d;
	public double batHeight = 0.0d;
	
	public double radius;

	public TrajectoryPolyline(int w, int h) {
		this.batWidth = w;
		this.batHeight = h;
	}
	
	/**
	 * canvasChanges must run first, or the level's geometry fields are still zero. The level type
	 * wraps every MAX_LEVEL, and a negative remainder falls to default.
	 */
	public double getY(int position, int typeOfLevel){
		double y = 0.0d;
		int result = 0;
		switch(typeOfLevel%GamingThread.MAX_LEVEL) {
			case 2:
				// A triangle rising from 0 at the edges to maxBatPosition at mid-width. For
				// example, 1000x2000 gives slope 600/500 = 1.2, so position 250 rises 300 and y =
				// 1700.
				if (position < xP2) {
					y = tanAlpha1 * position;
					result = (int) y;
				}
				else {
					y = tanAlpha2 * (canvasWidth - position);
					result = (int) y;
				}
				y = canvasHeight - result;
				result = (int) y;
				break;
			case 1:
				if (position < xP2) {
					// A semicircle of radius xP2 centered at mid-width. Beyond the canvas the sqrt
					// is NaN, and casting NaN to int gives 0.
					y = Math.sqrt (radius * radius - (xP2 - position) * (xP2 - position));
				}
				else if (position == xP2) {
					y = radius;
				}
				else {
					y = Math.sqrt (radius * radius - (position - xP2) * (position - xP2));
				}
				result = (int) y;
				// Scales the rise down to at most maxBatPosition. For example, radius 500 on a
				// 1000-high canvas (max 300) turns a rise of 500 into 300.
				if (radius > maxBatPosition)	{
					y = result * maxBatPosition / radius;
					result = (int) y;
				}
				y = canvasHeight - result;
				result = (int) y;
				break;
			case 3:
				if (position < xP2) {
					y = Math.sqrt (radius * radius - (xP2 - position) * (xP2 - position));
				}
				else if (position == xP2) {
					y = radius;
				}
				else {
					y = Math.sqrt (radius * radius - (position - xP2) * (position - xP2));
				}
				result = (int) y;
				if (radius > maxBatPosition)	{
					y = result * maxBatPosition / radius;
					result = (int) y;
				}
				// Here the rise is added instead of subtracted. The bat sits highest at the edges
				// and lowest at mid-width. The base is lifted by the rise's scaled maximum.
				y = canvasHeight - Math.min(radius, maxBatPosition) - batHeight + result;
				result = (int) y;
				break;
			case 4:
				if (position < xP2) {
					y = position * tanAlpha1;
					result = (int) y;
				}
				else {
					y = tanAlpha2 * (canvasWidth - position);
					result = (int) y;
				}
				// Starts at yP2 - batHeight at the edges and descends by the triangle rise toward
				// the middle.
				y = yP2 - batHeight + result;
				result = (int) y;
				break;
			//0, 5, 6, 7, 8, 9, 10, 11
			default:
				result = (int) (canvasHeight - batHeight);
				break;
		}
		return result;
	}
	
	/**
	 * Resolution Change
	 */
	public void canvasChanges(int width, int height, int typeOfLevel) {
		
		canvasWidth = width;
		canvasHeight = height;
		
		// Integer arithmetic. For example, height 1999 gives 599.
		maxBatPosition = 30*height/100;
		
		switch(typeOfLevel%GamingThread.MAX_LEVEL) {
			case 2:
			case 4:
				xP1 = 0.0d;
				yP1 = canvasHeight;
				// Integer arithmetic. For example, width 1001 gives 500.
				xP2 = 50*width/100;
				yP2 = height-maxBatPosition;
				xP3 = canvasWidth;
				yP3 = canvasHeight;

				tanAlpha1 = (canvasHeight-yP2)/xP2;
				tanAlpha2 = (canvasHeight-yP2)/(canvasWidth-xP2);
				break;
			case 1:
			case 3:
				xP1 = 0.0d;
				yP1 = canvasHeight;
				xP2 = 50 * width / 100;
				yP2 = canvasHeight;
				xP3 = canvasWidth;
				yP3 = canvasHeight;

				radius = xP2;
				break;
			default:
				break;
		}
		
	}
}
