/*
 * Checks Polygon's point-in-polygon test on two squares given as closed rings of 'lon lat' pairs:
 * CENTRO spans longitudes -74.0160 to -74.0090 and latitudes 4.0070 to 4.0130, NORTE the same
 * longitudes from 4.0130 to 4.0190.
 */
package com.quavedor.geo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordanor.util.LonLat;

import org.junit.Test;

/** The zones of gea/data.sql: CENTRO, and NORTE above it sharing its northern edge. */
public class PolygonTest {
	private final Polygon centro = new Polygon("1", "CENTRO",
			"-74.0160 4.0070,-74.0090 4.0070,-74.0090 4.0130,-74.0160 4.0130,-74.0160 4.0070");
	private final Polygon norte = new Polygon("2", "NORTE",
			"-74.0160 4.0130,-74.0090 4.0130,-74.0090 4.0190,-74.0160 4.0190,-74.0160 4.0130");

	@Test
	public void aPointIsInsideOrOutside() {
		assertTrue(centro.lon_lat_in_polygon(new LonLat(-74.0123, 4.0101)));
		assertFalse(norte.lon_lat_in_polygon(new LonLat(-74.0123, 4.0101)));
		assertFalse(centro.lon_lat_in_polygon(new LonLat(-74.0123, 4.0250)));
		assertFalse(centro.lon_lat_in_polygon(new LonLat(-74.0200, 4.0101)));
	}

	@Test
	public void aVertexTwoZonesShareFallsInOneOfThem() {
		LonLat corner = new LonLat(-74.0090, 4.0130);
		// The corner (-74.0090, 4.0130) lies on both squares but is counted in NORTE only, so a
		// point on this shared vertex belongs to one zone, not both.
		assertFalse(centro.lon_lat_in_polygon(corner));
		assertTrue(norte.lon_lat_in_polygon(corner));
	}

	@Test
	public void fewerThanThreeVerticesHoldNothing() {
		Polygon segment = new Polygon("3", "LINEA", "-74.0160 4.0070,-74.0090 4.0130");
		assertFalse(segment.lon_lat_in_polygon(new LonLat(-74.0125, 4.0100)));
	}
}
