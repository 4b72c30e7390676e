/*
 * Keeps an ordered list of map markers and draws each at its screen position, with index 0
 * reserved for a navigation marker that follows location updates. Positions come from the map view
 * as tile offsets from the center tile, added to the canvas position and, for markers not drawn in
 * pivot mode, rotated by the map rotation. Updates to the navigation marker are passed to an
 * optional listener with the bearing, and markers_envelope recenters and rezooms the view to try
 * to fit all markers.
 */
package com.dordanor.mapapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;

import com.dordanor.util.LonLat;
import com.dordanor.util.Marker;
import com.dordanor.util.Vector;

import java.util.ArrayList;
import java.util.ListIterator;

// implementación del dibujado de los iconos

public class MarkerView implements MapPaint {

	private MapCanvasView mapView;

	/**
	 * Drawing order follows list order, so later markers are painted over earlier ones.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>() ;

	private Marker navMarker = null;

	private int level = 0;

	private Location location; 
	private NavMarkerViewListener navMarkerListener;

	public MarkerView(MapCanvasView mapView) {
		super();
		this.mapView = mapView;
		navMarker = new Marker(new LonLat(0,0), null,null, true);
		// Added first so it sits at index 0, which setNavMarker relies on.
		addmarker(navMarker);
	}

	public void setNavMarker(Marker navM) {
		// Replaces the element at index 0 in place; the constructor and clearMarkers both put the
		// navigation marker there, so the list is never empty here and the other markers keep
		// their order.
		ListIterator<Marker> it = markers.listIterator();
		it.next();
		it.set(navM);
		navMarker = navM;
	}

	public Marker getNavMarker() {
		return navMarker;
	}

	/**
	 * Stores the location, moves the navigation marker to it and swaps its image only when one is
	 * given, so passing null keeps the current image.
	 */
	public void updateNavMarkerLocation(Location location, Bitmap image) {
		this.location = location;

		navMarker.setX(location.getLongitude());
		navMarker.setY(location.getLatitude());

		if (image!= null) {
			navMarker.setImage(image);
		}
		if(navMarkerListener != null) {
			navMarkerListener.onUpdate(navMarker,location.getBearing());
		}
	}

	/**
	 * Unlike the Location overloads, this one leaves the stored location unchanged and passes the
	 * given bearing straight to the listener.
	 */
	public void updateNavMarkerLocation(Double longitude, Double latitude, Double bearing, Bitmap image) {

		navMarker.setX(longitude);
		navMarker.setY(latitude);

		if (image!= null) {
			navMarker.setImage(image);
		}

		if(navMarkerListener != null) {
			navMarkerListener.onUpdate(navMarker,bearing);
		}
	}

	public void updateNavMarkerLocation(Location location) {
		this.location = location;

		navMarker.setX(location.getLongitude());
		navMarker.setY(location.getLatitude());

		if(navMarkerListener != null) {
			navMarkerListener.onUpdate(navMarker,location.getBearing());
		}
	}



	/**
	 * Shared by every draw call; each branch in onDraw sets the flags it needs because an earlier
	 * marker may have changed them.
	 */
	Paint paint = new  Paint();


	@Override
	public void onDraw(Canvas canvas, float rotation) {
		for (int m = 0; m<markers.size(); m++)
		{
			Marker marker = markers.get(m);
			if (marker != null) {


				Vector marker_pos = mapView.getTileXY(marker)
						.sub(mapView.getCenterTile());

				//si el marcador se pinta en pivot no se necesita rotar
				float x ;
				float y;
				// Standard 2D rotation of the offset by the map rotation in degrees; for example,
				// at 90 degrees an offset of (10, 0) lands at the canvas position plus (0, 10).
				if (!marker.isPivot()) {
					double rotRadians = Math.toRadians(rotation);
					Vector canvasPos = mapView.getCanvasPos();
					x = (float) (canvasPos.getX() + marker_pos.getX()*Math.cos(rotRadians) - marker_pos.getY()*Math.sin(rotRadians));
					y = (float) (canvasPos.getY() + marker_pos.getX()*Math.sin(rotRadians) + marker_pos.getY()*Math.cos(rotRadians));
				} else {
					x = (float) (mapView.getCanvasPos().getX() + marker_pos.getX());
					y = (float) (mapView.getCanvasPos().getY() + marker_pos.getY());
				}

				if (marker.getIcon()!= null) {
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true); // ayuda a suavizar los bordes
					paint.setDither(true);

					Bitmap bmIcon = marker.getIcon();
					// Centers the bitmap on the point using integer halves; a 32x32 icon at (100,
					// 100) is drawn from (84, 84).
					canvas.drawBitmap(bmIcon, x - bmIcon.getWidth()/2,
							y - bmIcon.getHeight()/2, paint);
				} else {
					// Without an icon the marker is four concentric filled circles, each painted
					// over the larger one before it, giving a black rim, blue ring, cyan face and
					// black center dot.
					paint.setFilterBitmap(false);
					paint.setAntiAlias(true);	
					paint.setColor(Color.BLACK);
					canvas.drawCircle(x, y, 11, paint);
					paint.setColor(Color.BLUE);
					canvas.drawCircle(x, y, 10, paint);
					paint.setColor(Color.CYAN);
					canvas.drawCircle(x, y, 8, paint);
					paint.setColor(Color.BLACK);
					canvas.drawCircle(x, y, 2, paint);
				}

				if (marker.getLabel()!= null) {
					if (!"".equals(marker.getLabel())) {
					}
				}

			}

		}
	}

	public void markers_envelope() {
		// Nothing changes if the list is empty; otherwise the first marker seeds both corners,
		// with index 0 holding the minimum and index 1 the maximum longitude and latitude.
		LonLat[] envelope = { new LonLat(0,0), new LonLat(0,0)};
		if (markers.size()>0) {
			for(int m = 0; m < markers.size(); m++) {
				Marker marker = markers.get(m);
				if (m == 0) {
					envelope = new LonLat[] { new LonLat(marker.getX(), marker.getY()),
							new LonLat(marker.getX(), marker.getY())
					};
				}

				if (marker.getX()<=envelope[0].getX()) {
					envelope[0].setX(marker.getX());
				}
				if (marker.getX()>=envelope[1].getX()) {
					envelope[1].setX(marker.getX());
				}
				if (marker.getY()<=envelope[0].getY()) {
					envelope[0].setY(marker.getY());
				}
				if (marker.getY()>=envelope[1].getY()) {
					envelope[1].setY(marker.getY());
				}				
			}

			LonLat center = new LonLat( (envelope[1].getX() + envelope[0].getX())/2.0, (envelope[0].getY() + envelope[1].getY())/2.0  );

			mapView.center_map(center);

			// Starts at the maximum zoom level and steps down, stopping at the first level where
			// both corners are inside the view; if none fits, the view is left at the minimum
			// level.
			for(int z = mapView.getMaxZoomLevel(); z >= mapView.getMinZoomLevel(); z--) {
				mapView.zoom(z);
				if (mapView.contains(envelope[0]) && mapView.contains(envelope[1]))	{
					break;
				}
			}

		}
	}

	public void addmarker(Marker marker) {
		markers.add(marker);
	}


	/**
	 * Re-adds the navigation marker so it stays at index 0 after clearing.
	 */
	public void clearMarkers() {
		markers.clear();
		addmarker(navMarker);
	}

	@Override
	public int getLayerLevel() {
		return level;
	}

	@Override
	public void setLayerLevel(int level) {
		this.level = level;

	}

	public interface NavMarkerViewListener {
		public void onUpdate(Marker navMarker, double bearing);
	}

	public void setNavMarkerListener(NavMarkerViewListener navMarkerListener) {
		this.navMarkerListener = navMarkerListener;
	}




}
