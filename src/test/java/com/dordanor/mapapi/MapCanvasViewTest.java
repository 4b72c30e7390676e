package com.dordanor.mapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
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
		// Pixel (0, 0) tells the tiles apart. Files are read from the gea.dir folder.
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
			// The fix is at the view's middle (160, 166), so the next column starts at 175 and the
			// next row at 224. Then 190 lies in the right tile and 260 in the one below.
			return shot.getPixel(100, 166) == here && shot.getPixel(190, 166) == right && shot.getPixel(100, 260) == below;
		});
	}

	/** The zoom the map takes to show the taxi and a marker east of it. */
	private int envelopeZoom(double east) {
		// showMarkerOnMap sets the zoom in the shared MapConfig, which is read back here.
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
		// Each call adds one more marker on the same map, and the expected zooms are checked in
		// this order.
		assertEquals(13, envelopeZoom(0.1));
	}

	@Test
	public void aRecreatedSurfaceKeepsThePositionAndTheLayers() {
		MarkerView markers = map.getMarkerView();
		double x = map.getCanvasPos().getX(), y = map.getCanvasPos().getY();
		// Destroyed, recreated and destroyed again: the layers and the canvas position must
		// outlive both destroys.
		map.surfaceDestroyed(map.getHolder()); // the app goes to the background
		map.surfaceCreated(map.getHolder()); // and comes back
		map.surfaceDestroyed(map.getHolder());
		assertSame(markers, map.getMarkerView());
		assertEquals(x, map.getCanvasPos().getX(), 0);
		assertEquals(y, map.getCanvasPos().getY(), 0);
	}

	/** A touch event of two fingers (one for ACTION_DOWN and ACTION_UP) span pixels apart across the middle. */
	private void touch(int action, float span) {
		// ACTION_DOWN and ACTION_UP carry one pointer; a move and a pointer down or up carry two.
		int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			// Fingers at 160 ± span/2, across the middle of the 320-pixel width. For span 400 they
			// are at -40 and 360.
			at[i].x = 160 + (i == 0 ? -span : span) / 2;
			at[i].y = 166;
		}
		long t = SystemClock.uptimeMillis();
		// The arguments after the coordinates are meta state 0, buttons 0, precision 1 by 1,
		// device 0, edge flags 0, touchscreen source and flags 0.
		map.onTouchEvent(MotionEvent.obtain(t, t, action, count, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void aPinchToHalfTheSpanZoomsOutOneLevel() {
		touch(MotionEvent.ACTION_DOWN, 400);
		// Pointer index 1 in the action bits: the second finger goes down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400);
		// The span goes from 400 to 180 in steps of 20, a ratio of 0.45. That is past half, and
		// the zoom goes one level out.
		for (float span = 380; span >= 180; span -= 20)
			touch(MotionEvent.ACTION_MOVE, span);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180);
		touch(MotionEvent.ACTION_UP, 180);
		// From setUp's 17.
		assertEquals(16, MapConfig.getInstance().getZoom());
	}
}
