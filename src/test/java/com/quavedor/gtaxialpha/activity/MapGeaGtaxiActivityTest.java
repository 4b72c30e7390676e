/*
 * Checks the map screen on the provisioned device: following the taxi's fixes, speed and address,
 * zoom limits, the slide-out menu and back key, address search with its marker and route, points
 * of interest by category, and the camera warning. draw renders the view into a bitmap, and at
 * maps a longitude and latitude to the pixel drawn there, so the tests assert colours at known
 * spots.
 */
package com.quavedor.gtaxialpha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordanor.mapapi.MapCanvasView;
import com.dordanor.util.LonLat;
import com.dordanor.util.MapConfig;
import com.dordanor.util.Vector;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.ProvisionedApp;
import com.quavedor.gtaxialpha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MapGeaGtaxiActivityTest extends AppTest {
	private static final double LON = ProvisionedApp.LON, LAT = ProvisionedApp.LAT;
	/**
	 * The colour of the map where no tile has been drawn yet.
	 */
	private static final int GREY = 0xFFCCCCCC;

	private MapGeaGtaxiActivity map;
	private MapCanvasView mpCv;
	private Bitmap shot;

	/** Signs in and opens the map with the main screen's map button. */
	private void openMap() throws Exception {
		GTaxiMain main = signIn();
		main.findViewById(R.id.mapButton).performClick();
		map = next(main, MapGeaGtaxiActivity.class);
		mpCv = (MapCanvasView) map.findViewById(R.id.mapCanvasView1);
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private void key(int code) {
		View decor = map.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Draws the map into shot (its surface, which would have it drawn, is not created here). */
	private boolean draw() {
		shot = Bitmap.createBitmap(mpCv.getWidth(), mpCv.getHeight(), Bitmap.Config.ARGB_8888);
		mpCv.draw(new Canvas(shot));
		return true;
	}

	/** The colour drawn dx pixels right of a position. */
	private int at(LonLat position, int dx) {
		// The position's tile coordinates, less the centre tile's, plus the canvas position of
		// that centre, give its pixel, rounded to whole pixels.
		Vector xy = mpCv.getTileXY(position).sub(mpCv.getCenterTile()).add(mpCv.getCanvasPos());
		return shot.getPixel((int) Math.round(xy.getX()) + dx, (int) Math.round(xy.getY()));
	}

	private int icon(int drawable) {
		Bitmap icon = BitmapFactory.decodeResource(map.getResources(), drawable);
		// The icon's centre pixel, matched against the pixel drawn at a spot on the map.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	@Test
	public void theMapFollowsTheTaxiZoomsSlidesItsMenuAndGoesBack() throws Exception {
		openMap();
		assertEquals(17, MapConfig.getInstance().getZoom());
		assertEquals("Direccion: Carrera 5 entre Calles 3 y 4", text(R.id.tvAddressName));
		assertEquals("-74.0123,4.0101", text(R.id.postitionText));
		// 10 m/s is 36 km/h, and the latitude moves from 4.0101 to 4.0103.
		app().fix(LON, LAT + 0.0002, 0, 10);
		until(() -> text(R.id.postitionText).equals("-74.0123,4.0103"));
		assertEquals("Velocidad: 36 KM/H", text(R.id.tvSpeed));
		// The taxi's icon in the middle, over tiles (they load on threads of their own).
		int w = mpCv.getWidth() / 2, h = mpCv.getHeight() / 2;
		// 60 pixels left of the centre, off the icon, turning from grey shows the tiles are in;
		// the centre pixel must then be the north-pointing icon's, for bearing 0.
		until(() -> draw() && shot.getPixel(w - 60, h) != GREY);
		assertEquals(icon(R.drawable.north_nav_icon), shot.getPixel(w, h));
		app().fix(LON - 0.003, LAT, 0, 0);
		until(() -> text(R.id.tvAddressName).equals("Direccion: No encontrada"));

		map.findViewById(R.id.zoomInbutton).performClick();
		// Two taps from 17 reach only 18, and six taps out from 18 stop at 13, so the zoom stays
		// within 13 to 18.
		map.findViewById(R.id.zoomInbutton).performClick();
		assertEquals(18, MapConfig.getInstance().getZoom());
		for (int i = 0; i < 6; i++)
			map.findViewById(R.id.zoomOutbutton).performClick();
		assertEquals(13, MapConfig.getInstance().getZoom());

		View menu = map.findViewById(R.id.menuMapTable);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isShown());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isShown());
		key(KeyEvent.KEYCODE_MENU);
		// Back with the menu open only closes the menu; a second back finishes the map and starts
		// the main screen.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isShown() || map.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(map.isFinishing());
		assertEquals(GTaxiMain.class.getName(), started(map).getComponent().getClassName());
	}

	/** Opens the address dialog from the menu and types text into its box. */
	private Dialog address(String text) {
		map.findViewById(R.id.findAddressButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.findAddressBox)).setText(text);
		return dialog;
	}

	@Test
	public void anAddressListedByItsBeginningIsShownOrRoutedToAgainOffTheRoute() throws Exception {
		openMap();
		key(KeyEvent.KEYCODE_MENU);
		// Typed in lower case, carrera 5 still lists the three addresses that begin with Carrera
		// 5.
		Dialog address = address("carrera 5");
		ViewGroup labels = (ViewGroup) address.findViewById(R.id.galleryView);
		until(() -> labels.getChildCount() == 3);
		TextView label = (TextView) ((ViewGroup) labels.getChildAt(2)).getChildAt(0);
		assertEquals("Carrera 5 entre Calles 4 y 5", label.getText().toString());
		label.performClick();
		assertEquals(label.getText().toString(), ((EditText) address.findViewById(R.id.findAddressBox)).getText().toString());
		address.findViewById(R.id.selectButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.showOnMapButton).performClick();
		// The marker (plain circles, a blue ring) at the label's end; the highest zoom that shows it and the taxi.
		LonLat end = new LonLat(LON, 4.0115);
		draw();
		// Nine pixels right of the end point lies the blue ring; OR-ing 0x0F lets its blue be
		// anything from 0xF0 to 0xFF, so 0xFF0000F3 becomes 0xFF0000FF.
		assertEquals(0xFF0000FF, at(end, 9) | 0x0F);
		assertEquals(18, MapConfig.getInstance().getZoom());
		assertTrue(mpCv.contains(end) && mpCv.contains(mpCv.getMarkerView().getNavMarker()));
		// The dialog closes only after the looper runs, 10 ms here.
		idleFor(10);
		assertFalse(address.isShowing());

		address("Carrera 5 entre Calles 4 y 5").findViewById(R.id.selectButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.calcRouteButton).performClick();
		// The route (cyan) up Carrera 5; from Carrera 4 and Calle 5, off it, along Calle 5.
		LonLat onCarrera5 = new LonLat(LON, 4.0111), onCalle5 = new LonLat(-74.0127, 4.0115);
		until(() -> draw() && at(onCarrera5, 0) == 0xFF00FFFF);
		assertNotEquals(0xFF00FFFF, at(onCalle5, 0));
		// A fix off the route, on Calle 5 west of it, makes the route drawn again from there: cyan
		// moves onto Calle 5 and off Carrera 5.
		app().fix(-74.0131, 4.0115, 0, 5);
		until(() -> draw() && at(onCalle5, 0) == 0xFF00FFFF && at(onCarrera5, 0) != 0xFF00FFFF);
	}

	@Test
	public void aCategoryListsThePoisNearTheTaxiWithTheirDistanceAndOneShowsWithItsIcon() throws Exception {
		openMap();
		key(KeyEvent.KEYCODE_MENU);
		map.findViewById(R.id.poiButton).performClick();
		assertFalse(map.findViewById(R.id.menuMapTable).isShown());
		Dialog categories = ShadowDialog.getLatestDialog();
		ListView list = (ListView) categories.findViewById(R.id.poiListView);
		idleFor(100);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Comida", ((TextView) list.getChildAt(2)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 0);
		AlertDialog pois = ShadowAlertDialog.getLatestAlertDialog();
		// The points come nearest first, each with its distance from the taxi in kilometres to two
		// decimals.
		assertEquals("Panaderia La Espiga,0.13 KM", pois.getListView().getAdapter().getItem(0).toString());
		assertEquals("Restaurante El Fogon,0.18 KM", pois.getListView().getAdapter().getItem(1).toString());
		// Picking the second point opens its options, whose first item shows it on the map and
		// closes the categories dialog.
		shadowOf(pois).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Mostrar en el Mapa
		assertFalse(categories.isShowing());
		draw();
		// The comida icon's centre is drawn at the restaurant's position.
		assertEquals(icon(R.drawable.comida), at(new LonLat(-74.0127, 4.0114), 0));
	}

	@Test
	public void aCameraAheadOfTheTaxiBlinksItsIcon() throws Exception {
		// The sample fix heads north on Carrera 5, 0.001 degrees south of the camera. The icon
		// (48 x 48) is drawn at 20, 100 at most once a second.
		openMap();
		int camera = icon(R.drawable.camera);
		// 44, 124 is the centre of the 48 x 48 icon drawn at 20, 100: 20 + 24 and 100 + 24.
		until(() -> draw() && shot.getPixel(44, 124) == camera);
		// Once seen, the icon is absent from each further frame of that second, so it blinks
		// rather than stays.
		for (int frame = 0; frame < 5; frame++) { // the frames drawn within that second
			draw();
			assertNotEquals(camera, shot.getPixel(44, 124));
		}
		Thread.sleep(1000);
		draw();
		assertEquals(camera, shot.getPixel(44, 124));
	}

	@Test
	public void aCameraAheadIsSeenWhenHeadingJustWestOfNorth() throws Exception {
		// The fix is set before the map opens, so the first position already heads 355 degrees, 5
		// degrees west of north, and the camera still counts as ahead.
		app().fix(LON, LAT, 355, 0);
		openMap();
		int camera = icon(R.drawable.camera);
		until(() -> draw() && shot.getPixel(44, 124) == camera);
	}

	@Test
	public void aClosedMapNoLongerFollowsTheTaxi() throws Exception {
		GTaxiMain main = signIn();
		ActivityController<MapGeaGtaxiActivity> closed = Robolectric.buildActivity(MapGeaGtaxiActivity.class).setup();
		// This map is built on its own and destroyed; a fix 0.001 degrees east then moves the main
		// screen's position while the destroyed map's text stays at the old one, so it no longer
		// takes fixes.
		closed.pause().stop().destroy();
		app().fix(LON + 0.001, LAT, 0, 0);
		until(() -> ((TextView) main.findViewById(R.id.postitionText)).getText().toString().equals("-74.0113,4.0101"));
		assertEquals("-74.0123,4.0101", ((TextView) closed.get().findViewById(R.id.postitionText)).getText().toString());
	}
}
