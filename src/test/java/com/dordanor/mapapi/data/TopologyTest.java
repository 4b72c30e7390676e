/*
 * Checks Topology's routing on the sample topology. It checks the WKT of a route from the sample
 * fix north along one meridian, the vertices MapGeometry reads from that WKT, and whether nearby
 * points fall within the route's buffer.
 */
package com.dordanor.mapapi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordanor.util.LonLat;
import com.dordanor.util.MapGeometry;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.ProvisionedApp;

import org.junit.Test;

public class TopologyTest extends AppTest {
	private static final double LON = ProvisionedApp.LON, LAT = ProvisionedApp.LAT;

	/** From the sample fix to the end of Carrera 5 at Calle 5: crossings 5, 8 and 11. */
	private MapGeometry route() {
		// Both ends share the fix's longitude, so every vertex has x equal to LON. The start lies
		// at latitude 4.0099, as the expected WKT shows.
		return Topology.getInstance().find_route(new LonLat(LON, LAT), new LonLat(LON, 4.0115));
	}

	@Test
	public void theRouteWktGivesTheCrossingsAlongIt() {
		MapGeometry route = route();
		assertEquals(3, route.getVertices().size());
		// The middle vertex is the crossing at 4.0107; the 1e-9 tolerance absorbs double parsing.
		assertEquals(4.0107, route.getVertices().get(1).getY(), 1e-9);
		assertEquals("LINESTRING(-74.0123 4.0099, -74.0123 4.0107, -74.0123 4.0115)", route.getWktInfo());
		// From a crossing to itself the route is "LINESTRING M()": no vertices.
		LonLat crossing = new LonLat(LON, 4.0107);
		assertEquals(0, Topology.getInstance().find_route(crossing, crossing).getVertices().size());
	}

	@Test
	public void aPointIsOnTheRouteWithinItsBuffer() {
		MapGeometry route = route();
		// 0.0002 degrees east lies inside the buffer and 0.0006 east does not. 4.0125 is past the
		// route's end at 4.0115.
		assertTrue(Topology.getInstance().checkPointInLine(route, new LonLat(LON + 0.0002, 4.0105)));
		assertFalse(Topology.getInstance().checkPointInLine(route, new LonLat(LON + 0.0006, 4.0105)));
		assertFalse(Topology.getInstance().checkPointInLine(route, new LonLat(LON, 4.0125)));
	}
}
