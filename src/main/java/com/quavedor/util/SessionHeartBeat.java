package com.quavedor.util;

import com.dordanor.util.LonLat;
import com.quavedor.communication.CommunicationManager;
import com.quavedor.communication.Protocol;

import java.util.Timer;
import java.util.TimerTask;

//Clase para el manejo de los heart bit
public class SessionHeartBeat
{
	//Intance para el manjo de la conexion
	private CommunicationManager commMgr;
	//Timer que ejecuta el metodo que notifica al server
	private Timer heart_beat_timer;
	//Ultima longitud y latitud recibida
	private LonLat longitude_latitude = null;
	//Longitud y latitud previa al actual
	private LonLat previousLongitude_latitude = null;
	
	//ultima zona detectada en la aplicacion
	private String current_zone = "";
	/**
	 * Created eagerly so that initialize has a task to schedule on first use.
	 */
	private TimerTask timetask = createTimeTask();

	//Un TimerTask no puede reprogramarse, se crea uno nuevo en cada programacion
	private TimerTask createTimeTask() {
		return new TimerTask() {

			@Override
			public void run() {
				if (longitude_latitude != null) {
					// The first fix after startup only records the position; a heartbeat is sent
					// from the second tick onward.
					if (previousLongitude_latitude != null) {
						previousLongitude_latitude = longitude_latitude;
						commMgr.write(Protocol.session_heart_beat());
					}else{
						previousLongitude_latitude = longitude_latitude;
					}
				} else {
					// With no position ever reported, a heartbeat is sent on every tick.
					commMgr.write(Protocol.session_heart_beat());
				}
			}
		};
	}

	public SessionHeartBeat(long period, CommunicationManager commMgr) {
		this.commMgr = commMgr;
		initialize(period);
	}

	//Hilo que se encarga de ejecuntar el metodo que notifica al server 
	public void initialize(long interval) {
		heart_beat_timer = new Timer();
		// The first heartbeat comes 60 seconds after startup, then every interval milliseconds.
		heart_beat_timer.schedule(timetask, 60000, interval);
	}

	//Descargar timers
	public void dispose() {
		if (heart_beat_timer != null) {
			heart_beat_timer.cancel();
			// After cancel the timer cannot be reused; scheduling again needs a new Timer.
			heart_beat_timer.purge();
			// no timer to rebuild on a later zone change: the heartbeats stay stopped
			heart_beat_timer = null;
		}
	}

	//Asignar nueva ubicacion
	public void setCurrentPositionAndZone(LonLat longitude_latitude, String zoneName) {
		this.longitude_latitude = longitude_latitude;
		// The schedule is rebuilt only when the zone name changes; a null zoneName throws on a
		// later call.
		if (!current_zone.equals(zoneName)) {
			current_zone = zoneName;

			if (heart_beat_timer != null) {
				heart_beat_timer.cancel();
				heart_beat_timer = new Timer();
				timetask = createTimeTask();
				long interval = 60000;
				// Generic zone ticks every 60 s; any other zone ticks every 300000 ms, which is 5
				// minutes.
				if(!current_zone.equals("ZONA GENÉRICA")){
					interval = 5 * 60000;
				}
				// The rescheduled task fires immediately instead of waiting for the first
				// interval.
				heart_beat_timer.schedule(timetask, 0, interval);
			}
		}
	}
}
