package com.dordanor.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tiles of one zoom by their x and y index.
 */
public class TileCache {

	private final Map<Long, Object> tiles = new HashMap<Long, Object>();
	private int zoom = -1;

	private static Long key(int x, int y) {
		// x takes the high 32 bits and y the low. The mask stops a negative y from sign-extending
		// over x: x 1, y -1 gives 0x00000001FFFFFFFF.
		return ((long) x << 32) | (y & 0xffffffffL);
	}

	/**
	 * The tile at x, y, or def when none is cached.
	 */
	public synchronized Object get(int x, int y, Object def) {
		Object tile = tiles.get(key(x, y));
		return tile != null ? tile : def;
	}

	public synchronized void set(int x, int y, Object tile) {
		tiles.put(key(x, y), tile);
	}

	public synchronized void clear() {
		tiles.clear();
	}

	/**
	 * Drops the tiles outside limits ({first, last}, last exclusive, as TileLimits gives them);
	 * drops them all when the zoom differs from the one the cached tiles were flushed for.
	 */
	public synchronized void flush(List<XY<Integer>> limits, int zoom) {
		// The zoom starts at -1, so the first flush always clears. A zoom change returns without
		// looking at limits.
		if (zoom != this.zoom) {
			tiles.clear();
			this.zoom = zoom;
			return;
		}
		XY<Integer> first = limits.get(0), last = limits.get(1);
		// Removing through the iterator keeps the HashMap from throwing
		// ConcurrentModificationException.
		for (Iterator<Long> it = tiles.keySet().iterator(); it.hasNext();) {
			long k = it.next();
			// The arithmetic shift gives back a negative x, and the int cast gives back y.
			int x = (int) (k >> 32), y = (int) k;
			if (x < first.getX() || x >= last.getX() || y < first.getY() || y >= last.getY())
				it.remove();
		}
	}
}
