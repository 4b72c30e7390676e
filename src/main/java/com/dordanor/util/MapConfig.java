package com.dordanor.util;

/**
 * The map's scale for the current zoom, shared by every map view, and the tile cache.
 * At zoom z the world is a grid of 2^z by 2^z tiles of TILE_SIZE pixels (grid size), so the
 * whole map (canvas size) is TILE_SIZE·2^z pixels wide and high, with longitude 0 and latitude 0
 * at its middle (bitmap origin).
 */
public class MapConfig {

	/** Side of a tile in pixels, as MapCanvasView places them */
	public static final int TILE_SIZE = 256;

	private static MapConfig instance = null;

	private int zoom;
	private int grid_size;
	private int canvas_size;
	private double bitmap_origin;
	private double pixel_per_degree;
	private double pixel_per_radian;
	private TileCache tileCache = new TileCache();

	private MapConfig() {
		// A new config starts at zoom 17, which is 131072 tiles a side.
		setZoom(17);
	}

	/**
	 * Synchronized so that two threads asking at once share one instance.
	 */
	public static synchronized MapConfig getInstance() {
		if (instance == null)
			instance = new MapConfig();
		return instance;
	}

	/**
	 * Sets the zoom and the scales that follow from it.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
		// Example at zoom 17: grid 131072, canvas 33554432 pixels, origin 16777216. TILE_SIZE·2^z
		// fits an int up to zoom 22 and reaches 2^31 at 23.
		grid_size = 1 << zoom;
		canvas_size = TILE_SIZE * grid_size;
		bitmap_origin = canvas_size / 2.0;
		pixel_per_degree = canvas_size / 360.0;
		// The world's width spans 2π radians of longitude. The Mercator y in TileXY scales by this
		// value.
		pixel_per_radian = canvas_size / (2 * Math.PI);
	}

	public int getZoom() {
		return zoom;
	}

	/** Tiles along each side of the world at this zoom */
	public int getGrid_size() {
		return grid_size;
	}

	/** Pixels along each side of the world at this zoom */
	public int getCanvas_size() {
		return canvas_size;
	}

	/** Pixel position of longitude 0 (x) and latitude 0 (y) */
	public double getBitmap_origin() {
		return bitmap_origin;
	}

	public double getPixel_per_degree() {
		return pixel_per_degree;
	}

	public double getPixel_per_radian() {
		return pixel_per_radian;
	}

	public TileCache getTileCache() {
		return tileCache;
	}
}
