package com.dordanor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The tile indexes that cover a view of the map.
 */
public class TileLimits {

	/**
	 * canvasPos is where the map pixel mapPos lies on the view, so the view's top-left corner is
	 * the map pixel mapPos - canvasPos; the view is width by height pixels from there.
	 * Returns {first, last}: x from first.x to last.x and y from first.y to last.y, the last ones
	 * excluded, kept within the world. A y index is the tile row plus one, as MapCanvasView.render
	 * places tile y with its lower edge at y·256 (and TileImageFactory flips it to grid size - y).
	 */
	public static List<XY<Integer>> calculate(Vector canvasPos, Vector mapPos, int width, int height) {
		int grid = MapConfig.getInstance().getGrid_size();
		double left = mapPos.getX() - canvasPos.getX();
		double top = mapPos.getY() - canvasPos.getY();

		List<XY<Integer>> limits = new ArrayList<XY<Integer>>();
		// In the test's view, top = 64074·256 + 32. The floor is 64074 and the index is 64075.
		limits.add(new XY<Integer>(
				clamp(Math.floor(left / MapConfig.TILE_SIZE), 0, grid),
				clamp(Math.floor(top / MapConfig.TILE_SIZE) + 1, 1, grid + 1)));
		// Ceil keeps a tile the view only partly covers. The bottom 64074·256 + 364 gives ceil
		// 64076 and index 64077.
		limits.add(new XY<Integer>(
				clamp(Math.ceil((left + width) / MapConfig.TILE_SIZE), 0, grid),
				clamp(Math.ceil((top + height) / MapConfig.TILE_SIZE) + 1, 1, grid + 1)));
		return limits;
	}

	private static int clamp(double value, int min, int max) {
		// Clamped as a double before the cast. A view wholly off the world collapses to a range of
		// one edge tile or none.
		return (int) Math.max(min, Math.min(max, value));
	}
}
