package com.dordanor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class TileLimitsTest {

	private static String limits(int zoom, Vector canvasPos, Vector mapPos, int width, int height) {
		// MapConfig is shared, so this zoom stays set for whatever runs next.
		MapConfig.getInstance().setZoom(zoom);
		List<XY<Integer>> l = TileLimits.calculate(canvasPos, mapPos, width, height);
		// Written as "first.x,first.y last.x,last.y".
		return l.get(0).getX() + "," + l.get(0).getY() + " " + l.get(1).getX() + "," + l.get(1).getY();
	}

	@Test
	public void theLimitsHoldTheTilesUnderTheViewWithinTheWorld() {
		// The sample fix (x 241, y 198 in tile column 38588, row 64074) at the middle of a 320 x 332
		// view: columns 38588 and 38589, rows 64074 and 64075 (indexes 64075 and 64076).
		assertEquals("38588,64075 38590,64077",
				limits(17, new Vector(160, 166), new Vector(38588 * 256 + 241, 64074 * 256 + 198), 320, 332));
		// Beyond the top-left and the bottom-right corners of the world at zoom 13 (8192 tiles).
		assertEquals("0,1 1,2", limits(13, new Vector(300, 300), new Vector(100, 100), 320, 332));
		// Left 8192·256 - 10 gives column 8191, and the last column is clamped to 8192. The row
		// index 8191 + 1 = 8192, and the last index is clamped to grid + 1, 8193.
		assertEquals("8191,8192 8192,8193", limits(13, new Vector(0, 0), new Vector(8192 * 256 - 10, 8192 * 256 - 10), 320, 332));
	}
}
