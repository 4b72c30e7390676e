package com.dordanor.util;

import java.math.BigDecimal;

/**
 * A geographic point: x is the longitude and y the latitude, in degrees (EPSG:4326).
 */
public class LonLat extends XY<Double> {

	private static final long serialVersionUID = 1L;

	public LonLat(double lon, double lat) {
		super(lon, lat);
	}

	/**
	 * WKT of the point, e.g. "POINT(-74.0123 4.0101)": a dot as decimal mark and no exponent,
	 * whatever the device locale, so SpatiaLite's GeomFromText reads it.
	 */
	public String toWKTString() {
		return "POINT(" + coords(this) + ")";
	}

	/** "x y" of a point, as WKT writes each vertex */
	static String coords(LonLat p) {
		// BigDecimal.valueOf goes through Double.toString, and toPlainString then drops the
		// exponent that Double.toString writes for small or large values. The output never depends
		// on the locale.
		return BigDecimal.valueOf(p.getX()).toPlainString() + " "
				+ BigDecimal.valueOf(p.getY()).toPlainString();
	}
}
