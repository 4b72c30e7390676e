package com.dordanor.mapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.dordanor.util.LonLat;
import com.dordanor.util.MapConfig;
import com.dordanor.util.Marker;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.ProvisionedApp;

import org.junit.Before;
import org.junit.Test;

public class MapCanvasViewTest extends AppTest {
	private static final double LON = ProvisionedApp.LON, LAT = ProvisionedApp.LAT;
	private MapCanvasView map;

	/** A 320 x 332 map at zoom 17, centred on the taxi at the sample fix. */
	@Before
	public void setUp() {
		map = new MapCanvasView(app());
		map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(332, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 320, 332);
		map.initialize(new LonLat(LON, LAT), 17);
		map.getMarkerView().updateNavMarkerLocation(LON, LAT, 0.0, null);
	}

	private static int tile(String name) {
		return BitmapFactory.decodeFile(System.getProperty("gea.dir") + "/maps/17/" + name + ".png").getPixel(0, 0);
	}

	@Test
	public void aPositionIsDrawnOverTheTileOfItsColumnAndFlippedRow() throws Exception {
		// The fix lies at x 241, y 198 of column 38588, row 64074 from the top: files count rows from
		// the bottom, 2^17 - (64074 + 1) = 66997. The next column starts 15 pixels right of it, the
		// next row 58 pixels below.
		int here = tile("38588_66997"), right = tile("38589_66997"), below = tile("38588_66996");
		assertNotEquals(here, right);
		assertNotEquals(here, below);
		Bitmap shot = Bitmap.createBitmap(320, 332, Bitmap.Config.ARGB_8888);
		// Tiles load on threads of their own: drawn again until they show.
		until(() -> {
			map.draw(new Canvas(shot));
			return shot.getPixel(100, 166) == here && shot.getPixel(190, 166) == right && shot.getPixel(100, 260) == below;
		});
	}

	/** The zoom the map takes to show the taxi and a marker east of it. */
	private int envelopeZoom(double east) {
		map.showMarkerOnMap(new Marker(new LonLat(LON + east, LAT)));
		return MapConfig.getInstance().getZoom();
	}

	@Test
	public void theEnvelopeTakesTheHighestZoomThatShowsAllMarkers() {
		// A span of d degrees takes d * 256 * 2^z / 360 pixels at zoom z: 0.0005 takes 93 at 18,
		// 0.002 takes 186 at 17 (373 at 18), 0.005 takes 233 at 16 (466 at 17); 0.1 takes 582 even
		// at 13, the least zoom, which stays.
		assertEquals(18, envelopeZoom(0.0005));
		assertEquals(17, envelopeZoom(0.002));
		assertEquals(16, envelopeZoom(0.005));
		assertEquals(13, envelopeZoom(0.1));
	}
}
