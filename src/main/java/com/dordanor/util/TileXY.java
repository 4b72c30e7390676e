package com.dordanor.util;

/**
 * A pixel position on the Mercator map of the current zoom (MapConfig): x grows eastwards and y
 * southwards from the top-left corner of the world.
 */
public class TileXY extends Vector {

	private static final long serialVersionUID = 1L;

	public TileXY(double x, double y) {
		super(x, y);
	}

	public TileXY(Vector xy) {
		super(xy);
	}

	/**
	 * Inverse of MapCanvasView.getTileXY: lon = (x - origin) / pixelsPerDegree and
	 * lat = 2·atan(exp((origin - y) / pixelsPerRadian)) - π/2.
	 */
	public LonLat getLonLat() {
		MapConfig config = MapConfig.getInstance();
		// x at the bitmap origin gives longitude 0. At zoom 17 each pixel is 360/33554432 of a
		// degree.
		double lon = (x - config.getBitmap_origin()) / config.getPixel_per_degree();
		// y at the origin gives latitude 0. A y above it, which is smaller, gives a positive
		// latitude that stays below 90.
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((config.getBitmap_origin() - y)
				/ config.getPixel_per_radian())) - Math.PI / 2);
		return new LonLat(lon, lat);
	}
}
