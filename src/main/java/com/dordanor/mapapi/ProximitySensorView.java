/*
 * Watches position updates for nearby cameras stored in a spatial database and, when one is found
 * ahead of the heading, shows a blinking alert icon and notifies an optional listener. Each update
 * runs on a new thread that first drops expired penalties. It skips the search when Util.checkIsIn
 * accepts the new position against the last searched one with a limit of 8, and otherwise queries
 * for the nearest matching row. A found id is excluded from later searches for three minutes. The
 * worker thread sets the icon and resets the blink state, which onDraw then reads on each frame.
 */
package com.dordanor.mapapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.dordanor.mapapi.data.Topology;
import com.dordanor.util.LonLat;
import com.dordanor.util.SensorType;
import com.dordanor.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jsqlite.Stmt;

public class ProximitySensorView implements MapPaint {
	private MapCanvasView mapCanvasView;
	int level = 2;
	/**
	 * Maps each alerted camera id to the time in milliseconds at which it may be matched again;
	 * concurrent because worker threads add and remove entries.
	 */
	Map<Integer, Long> penaltyIds = new ConcurrentHashMap<Integer, Long>();
	private int currentID = -1;
	private Bitmap sensorMarker = null;
	private Bitmap sensorCameraMarker = null;
	private Bitmap sensorSpeedMarker = null;

	private Paint paint = new Paint();
	private long nextTimeTopaint = 0;
	private int maxBlinkCount = 5;
	private int blinkCounter = 0;
	String type = "";
	double velMax = 0;
	/**
	 * Position of the last query actually run; it is updated only when a new search starts.
	 */
	private LonLat currentLonLat;
	private OnSensorEvent onSensorEvent;

	public ProximitySensorView(MapCanvasView mapCV) {
		this.mapCanvasView = mapCV;
		sensorCameraMarker = BitmapFactory.decodeResource(
				this.mapCanvasView.getContext().getResources(),
				R.drawable.camera);

		sensorSpeedMarker = BitmapFactory.decodeResource(
				this.mapCanvasView.getContext().getResources(),
				R.drawable.max_speed);
	}

	@Override
	public void onDraw(Canvas canvas, float rotation) {
		// Draws the alert at most once per second until it was drawn maxBlinkCount times, then
		// clears it.
		if (sensorMarker != null) {
			if (blinkCounter < maxBlinkCount) {
				long currTime = System.currentTimeMillis();
				if (nextTimeTopaint < currTime) {
					nextTimeTopaint = currTime + 1000;
					canvas.drawBitmap(sensorMarker, 20, 100, paint);
					blinkCounter++;
				}
			} else
				sensorMarker = null;
			// Keeps requesting redraws while an alert is pending, so the once-per-second check is
			// polled every frame until the marker is cleared.
			mapCanvasView.invalidate();
		}
	}

	@Override
	public int getLayerLevel() {
		return level;
	}

	@Override
	public void setLayerLevel(int level) {
		this.level = level;
	}

	public void updatePosition(final LonLat lonlat, final double heading) {
		if (Topology.getInstance() != null && Topology.getInstance().isOpen()) {
			Log.i("ProximitySensorView", "updating..");
			// Each call starts its own thread, so several searches may overlap.
			new Thread(new Runnable() {

				@Override
				public void run() {
					releasePenalizedIds();
					if (!Util.checkIsIn(currentLonLat, lonlat, 8)) {
						currentLonLat = lonlat;
						String strIds = getPenalizedIds();

						// Looks for the nearest camera row within distance 0.002 whose azimuth
						// lies within 15 degrees either side of the heading (across north too),
						// excluding penalized ids.
						String strSQL = String
								.format(Locale.US,
										"select id,type, vel_max, distance(GeomFromText('%s'),Geometry)as dist from camara where dist < 0.002 and min(abs(azimuth - %f), 360 - abs(azimuth - %f)) < 15 %s order by dist asc",
										lonlat.toWKTString(), heading, heading, strIds);

						Log.i("ProximitySensorView", "proximity: " + strSQL);

						Topology.QueryProcessor<Boolean> qp = new Topology.QueryProcessor<Boolean>() {

							@Override
							public Boolean processResult(Stmt data_reader)
									throws Exception {

								// Only the first row is read, which the query orders as the
								// nearest.
								if (data_reader != null && data_reader.step()) {
									int id = data_reader.column_int(0);

									// 3 * 60 * 1000 = 180000 ms, so the same camera cannot trigger
									// again for three minutes.
									penaltyIds.put(id,
											System.currentTimeMillis()
													+ (3 * 60 * 1000));

									type = data_reader.column_string(1);
									velMax = data_reader.column_double(2);

									currentID = id;

									return true;
								}
								return false;
							}
						};

						Boolean result = qp.execute_reader(strSQL);

						// Stops only when the processor reported no row; otherwise type and velMax
						// hold the values from the row just read.
						if (result != null && !result)
							return; // no se encontro

						SensorType sType = SensorType.getSensorByName(type);

						if (sType == null) {
							Log.i("ProximitySensorView", "null sensor");
							return;// si no hay sensor nos vamos
						}

						Log.i("ProximitySensorView", "sensor name:"
								+ sType.getName());

						// Resetting both makes the next frame draw the alert at once and count a
						// fresh set of blinks.
						blinkCounter = 0;
						nextTimeTopaint = 0;

						if (sType.equals(SensorType.CAMARA_SENSOR)) {
							Log.i("ProximitySensorView", "Camera Sensor found id= "
									+ currentID);

							sensorMarker = sensorCameraMarker;
						} else if (sType.equals(SensorType.VELOCITY_SENSOR)) {
							Log.i("ProximitySensorView", "Speed Sensor found id= "
									+ currentID);
							sensorMarker = sensorSpeedMarker;
						}

						// Runs on the worker thread, so the listener is called off the UI thread.
						if (sensorMarker != null) {
							if(onSensorEvent != null)
								onSensorEvent.onSensor(ProximitySensorView.this, sType);
							Log.i("ProximitySensorView", "launching timer= ");
						}

					}

				}
			}).start();
		}
	}

	private String getPenalizedIds() {
		// Builds an SQL fragment that excludes penalized ids; for example, keys 4 and 9 give "and
		// id not in(4,9)". With no keys it is empty and the query filters nothing extra.
		String strIds = "";
		if (penaltyIds.size() <= 0)
			return strIds;

		strIds = "and id not in(";
		List<Integer> keys = new ArrayList<Integer>(penaltyIds.keySet());

		for (int i = 0; i < keys.size(); i++) {
			strIds += keys.get(i).toString();
			if (i < keys.size() - 1)
				strIds += ",";
		}
		strIds += ")";
		return strIds;
	}

	/**
	 * Iterates over a copy of the keys so entries can be removed from the map during the loop;
	 * one thread at a time, as each position update runs on its own.
	 */
	private synchronized void releasePenalizedIds() {
		if (penaltyIds.size() <= 0)
			return;
		List<Integer> keys = new ArrayList<Integer>(penaltyIds.keySet());

		long currentTime = System.currentTimeMillis();

		for (int i = 0; i < keys.size(); i++) {
			int id = keys.get(i);
			Log.i("ProximitySensorView", "trying to release: " + id
					+ "id time= " + penaltyIds.get(id) + " currenttime"
					+ currentTime);
			// An entry set at time t is removed by the first update after t plus 180000 ms.
			if (penaltyIds.get(id) < currentTime) {
				Log.i("ProximitySensorView", "releasing: " + id);
				penaltyIds.remove(id);
			}
		}
	}

	public interface OnSensorEvent {
		public void onSensor(ProximitySensorView sensor, SensorType type);
	}

}
