/*
 * Finds which loaded zone polygon holds a signed-in user's GPS position, reports zone changes to
 * the server while the user is available, and pushes the zone name to the shift processor for
 * display. Each GPS event tests the position against the zones in list order and falls back to a
 * generic zone with id "0". A report carries the last confirmed zone_id and the new candidate.
 * Only a RESPONSEZONE with response 1 commits the candidate, resets the shift counter and enables
 * shift taking.
 */
package com.quavedor.gtaxialpha;

import android.location.Location;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;

import com.quavedor.communication.CommunicationManager;
import com.quavedor.communication.Protocol;
import com.quavedor.data.DataManager;
import com.quavedor.data.Zone;
import com.dordanor.util.LonLat;
import com.quavedor.geo.Polygon;
import com.quavedor.processor.ShiftHandlerProcessor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZoneInfoNotifyEvent implements EventNotify {

	private GTaxiApp gMainApp;
	private final long NEXTTIME = 900000; // 15 min
	private boolean fist_time_zone_calculator;

	public List<Polygon> zones = Collections.synchronizedList(new ArrayList<Polygon>());
	private LonLat longitude_latitude;
	private String current_zone = "ZONA GENÉRICA";
	private String current_zone_id = "0";
	long nextZoneCheckTime = 0;

	/**
	 * Starts at "-1", which differs from the generic id "0". So an available user outside every
	 * polygon still sends a first report.
	 */
	private String zone_id = "-1";
	/**
	 * Starts null, so the first equals check against current_zone fails and the UI receives an
	 * initial zone name.
	 */
	private String zone_name = null;

	private CommunicationManager commMgr;
	private ShiftHandlerProcessor proc;

	public ZoneInfoNotifyEvent(GTaxiApp gMainApp) {
		this.gMainApp = gMainApp;
		this.commMgr = gMainApp.getCommMgr();
		this.proc = (ShiftHandlerProcessor) gMainApp.getProcManager()
				.getProcessor(Protocol.REQUEST_SHIFT_TAKE);
		load_zones();
	}

	@Override
	public void notifyObject(EventType type, Bundle event_bundle) {
		if (type == EventType.GPS) {
			if (SessionInfo.is_user_sigin) {
				Location position = (Location) event_bundle.getParcelable("position");
				// Location speed is in metres per second. Flooring makes 1.9 count as 1.
				double velocity = FloatMath.floor(position.getSpeed());
				longitude_latitude = new LonLat(position.getLongitude(),
						position.getLatitude());

				// nextZoneCheckTime doubles as a throttle: zero forces a recalculation, and after a
				// zone report it blocks recalculation for 15 minutes unless a RESPONSEZONE resets it.
				if (nextZoneCheckTime < System.currentTimeMillis()) {
					current_zone = "ZONA GENÉRICA";
					current_zone_id = "0";
					// The first matching polygon wins, so overlapping zones resolve by load order.
					// With no match, or an empty list, the generic zone stays.
					for (int z = 0; z < zones.size(); z++) {
						Polygon zone = zones.get(z);
						if (zone.lon_lat_in_polygon(longitude_latitude)) {
							current_zone = zone.name;
							current_zone_id = zone.id;
							break;
						}
					}
					gMainApp.getSesionHB().setCurrentPositionAndZone(longitude_latitude, current_zone);
				}

				if (SessionInfo.user_status == Protocol.STATUS_CODE_AVAILABLE) {
					if (nextZoneCheckTime < System.currentTimeMillis()) {
						// Example: zone_id is "-1" and the position is inside polygon "7". A
						// report from "-1" to "7" is sent, with coordinates formatted in the
						// default locale to at most four decimals (-58.38161 becomes -58.3816).
						// Checks then pause for 15 minutes.
						if (!zone_id.equals(current_zone_id)) {
							// write it if the user zone has changed
							if (fist_time_zone_calculator || velocity >= 2) {
								fist_time_zone_calculator = false;
							}
							commMgr.write(Protocol.send_zone(zone_id,
									current_zone_id,
									MessageFormat.format("{0,number,##.####}",
											longitude_latitude.getX()),
									MessageFormat.format("{0,number,##.####}",
											longitude_latitude.getY())));
							nextZoneCheckTime = System.currentTimeMillis() + NEXTTIME;

						} else if (!current_zone.equals(zone_name)) {
							// if the property is in a differend previus zone_name update the UI
							zone_name = current_zone;
							proc.write_zone(zone_name);
						} 
					} 
				} else if (!current_zone.equals(zone_name)) {
					// if the property is in a differend previus zone_name update the UI
					// useful when the user isn't available
					zone_name = current_zone;
					proc.write_zone(zone_name);
				}

			}
		} else if (type == EventType.RESPONSEZONE) {
			if (event_bundle.getInt("response") == 1) {
				zone_id = current_zone_id;
				zone_name = current_zone;
				proc.resetShiftCounter();
				proc.write_zone(zone_name);
				proc.change_shiftake(true, current_zone_id.equals("0") ? "0"
						: "...");
			}
			// This is cleared for any response, so the next GPS event recalculates. After a
			// rejected report zone_id is unchanged, so the same change is reported again.
			nextZoneCheckTime = 0;
		}
	}

	private void load_zones() {
		try {
			// Zones load on a background thread into a synchronized list, so early GPS events may
			// see an empty or partially filled list.
			new Thread(new Runnable() {
				public void run() {
					List<Zone> list = DataManager.getInstance().QZones(
							(char) Protocol.COMMA_ASCII);
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							Zone ozone = list.get(i);
							// Rows without geometry are skipped.
							if (ozone.geometry != null) {
								String zone = ozone.geometry;
								// Strips a POLYGON((...)) wrapper so only the coordinate text
								// reaches the Polygon constructor. Other geometry strings pass
								// through unchanged.
								if (ozone.geometry.startsWith("POLYGON((")
										&& ozone.geometry.endsWith("))")) {
									zone = ozone.geometry.replace("POLYGON((",
											"").replace("))", "");
								}
								Log.i("", ":name => " + ozone.nombre
										+ ", :zone => " + zone);
								zones.add(new Polygon(ozone.id_zona,
										ozone.nombre, zone));
							}
						}
					} else {
						Log.e("",
								"Manager::load_zones, <No hay zonas disponibles para cargar>");
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isvisible() {
		return true;
	}

}
