/*
 * Tracks the device position from both the GPS and network providers and broadcasts it as a GPS
 * event. The constructor registers this object as the location listener and seeds the position
 * from the last GPS fix, or from an empty Location. It then hands TaskUtil a task that bundles the
 * latest position under "position" and passes it to Notifier. onLocationChanged replaces the
 * stored position, so each run of the task sends whichever fix arrived last, from either provider.
 */
package com.quavedor.geo.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.quavedor.gtaxialpha.EventType;
import com.quavedor.util.Notifier;
import com.quavedor.util.TaskUtil;

public class GPSManager implements LocationListener, 
									GpsStatus.Listener {
	private LocationManager locManager;
	private Location currentLocation;
	private Runnable task;
	private long nextUpdateTime = 0;
	public GPSManager(LocationManager locManager){
		this.task = new Runnable(){
			@Override
			public void run() {
				// Any exception raised while building the bundle or notifying receivers is caught
				// and logged, so it does not leave run().
				try{
					Bundle data = new Bundle();
					data.putParcelable("position", getCurrentLocation());
					Notifier.get_instance().notifyObjects( EventType.GPS, data);
				}catch(Exception ex){
					Log.e("GTaxiAlpha", ex.getMessage());
				}
			}
		};
		
		this.locManager = locManager;
		// A minimum time of 0 ms and a minimum distance of 1 metre: every reported move of at
		// least a metre replaces currentLocation.
		this.locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 1, this);
		this.locManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 1, this);
		this.currentLocation = this.locManager.getLastKnownLocation( LocationManager.GPS_PROVIDER);
		// Without a prior GPS fix, a blank Location is stored, so the task has a non-null position
		// to send before the first update.
		if(this.currentLocation == null) {
			this.currentLocation = new Location( LocationManager.GPS_PROVIDER);
		}
		// run task
		TaskUtil.startTask(task, 3);
	}
	@Override
	public void onLocationChanged(Location location) {
		this.currentLocation = location;
		long currentTime = System.currentTimeMillis();
		if(nextUpdateTime < currentTime) {
			nextUpdateTime = currentTime + 5000;
		}
	}
	@Override
	public void onProviderDisabled(String provider) {	}
	@Override
	public void onProviderEnabled(String provider) {	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	public Location getCurrentLocation(){
		return this.currentLocation;
	}
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {			
			GpsStatus gs = locManager.getGpsStatus(null);
			gs.getSatellites();
			break;
		}
		}
	}
}
