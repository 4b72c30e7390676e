package com.dordanor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map, as a list of geographic vertices.
 */
public class MapGeometry {

	private List<LonLat> vertices = new ArrayList<LonLat>();

	public MapGeometry() {
	}

	/**
	 * Reads the vertices of a line in WKT, as SpatiaLite's routing returns it:
	 * "LINESTRING M(-74.1 4.6 0, -74.2 4.7 12.5)". Plain, Z and M forms are read alike; only x and
	 * y of each vertex are kept. Text without parentheses gives no vertices.
	 */
	public MapGeometry(String wkt) {
		int open = wkt.indexOf('(');
		int close = wkt.lastIndexOf(')');
		// Text with no "(", or with no ")" after it, gives an empty line.
		if (open < 0 || close < open)
			return;
		// Inner parentheses are removed so that nested forms split into vertices too. "()" splits
		// into one empty string, which the length check below skips.
		String[] points = wkt.substring(open + 1, close).replace("(", "").replace(")", "").split(",");
		for (String point : points) {
			// Trimmed first, so the space after a comma does not give an empty first field. \s+
			// takes any run of spaces.
			String[] xy = point.trim().split("\\s+");
			if (xy.length > 1) {
				// A third or fourth value (Z, M) is ignored. A value that is not a number throws
				// NumberFormatException.
				vertices.add(new LonLat(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
			}
		}
	}

	/**
	 * The live list: callers may add vertices to it.
	 */
	public List<LonLat> getVertices() {
		return vertices;
	}

	/**
	 * The line as 2D WKT, "LINESTRING(x y, x y, ...)", for GeomFromText.
	 */
	public String getWktInfo() {
		// An empty list gives "LINESTRING()".
		StringBuilder wkt = new StringBuilder("LINESTRING(");
		for (int i = 0; i < vertices.size(); i++) {
			if (i > 0)
				wkt.append(", ");
			wkt.append(LonLat.coords(vertices.get(i)));
		}
		return wkt.append(")").toString();
	}
}
