/*
 * On each GPS event, this class asks the server for statistics through the app's communication
 * manager. Two independent deadlines throttle the requests: a five-minute one for code 1 and an
 * hourly one for code 2. Code 0 is sent when both deadlines have passed.
 */
package com.quavedor.gtaxialpha;

import android.os.Bundle;

import com.quavedor.communication.Protocol;

/**
 * Notificador de eventos para las estadisticas
 * 
 */
public class StatsNotifyEvent implements EventNotify {
	
	private long currentStatTime = 0;
	private long currentZoneNextTime = 0;
	private long currentServicesNextTime = 0;
	
	public StatsNotifyEvent() {
	
	}
	
	@Override
	public void notifyObject(EventType type, Bundle event_bundle) {
		if (type == EventType.GPS)
			refreshStats();
	}

	
	@Override
	public boolean isvisible() {
		return true;
	}
	
	private void refreshStats(){
		
		currentStatTime = System.currentTimeMillis();
		
		// Both deadlines start at zero, so the first GPS event sends code 0 and sets the deadlines
		// to now+300000 ms and now+3600000 ms. An event six minutes later sends only code 1 and
		// moves only the five-minute deadline.
		if (currentStatTime > currentZoneNextTime && currentStatTime > currentServicesNextTime) {
			
			GTaxiApp._instance.getCommMgr().write(Protocol.send_request_stats(0));
			currentZoneNextTime = currentStatTime + (1000 * 60 * 5);
			currentServicesNextTime = currentStatTime + (1000 * 60 * 60);
			
		} else if (currentStatTime > currentZoneNextTime) {
			
			GTaxiApp._instance.getCommMgr().write(Protocol.send_request_stats(1));
			currentZoneNextTime = currentStatTime + (1000 * 60 * 5);
			
		} else if (currentStatTime > currentServicesNextTime) {
			
			GTaxiApp._instance.getCommMgr().write(Protocol.send_request_stats(2));
			currentServicesNextTime = currentStatTime + (1000 * 60 * 60);
			
		}
		
	}
	
}
