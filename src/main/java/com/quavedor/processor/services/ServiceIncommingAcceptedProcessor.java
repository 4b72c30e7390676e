/*
 * Reacts to an accepted incoming service while the user is signed in. It closes the new-service
 * dialog through the Notifier, updates the shift status, writes a confirmation request for the
 * service, and then publishes the service details for the confirmation screen. The frame must
 * split into at least six fields on the protocol separator.
 */
package com.quavedor.processor.services;

import android.os.Bundle;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.processor.FrameProcessor;
import com.quavedor.processor.ShiftHandlerProcessor;
import com.quavedor.util.Notifier;

public class ServiceIncommingAcceptedProcessor implements FrameProcessor{
	private GTaxiApp app;
	public ServiceIncommingAcceptedProcessor(GTaxiApp app){
		this.app = app;
	}
	@Override
	public void process(String dataContent) {
		if (SessionInfo.is_user_sigin){
			// Fields by index are 0 service id, 1 status, 2 latitude, 3 longitude, 4 token and 5
			// timeout; fewer than six throws ArrayIndexOutOfBoundsException.
			String[] service_incoming_accepted_values = dataContent.split(String.valueOf((char)Protocol.SEPARATOR_ASCII));
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("closeNewServiceDialog", true);
			
			Notifier.get_instance().notifyObjects(EventType.ACTION, bundle);
			
			ShiftHandlerProcessor proc = (ShiftHandlerProcessor)this.app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);	
			proc.write_status(new int[]{Integer.parseInt(service_incoming_accepted_values[1])});
			String service_id = service_incoming_accepted_values[0];
			String longitude = service_incoming_accepted_values[3];
			String latitude = service_incoming_accepted_values[2];
			String token = service_incoming_accepted_values[4];
			String timeout = service_incoming_accepted_values[5];
			
			// The confirmation request is written before the SERVICECONFIRM event is posted, so
			// listeners get the details only after write returns.
			this.app.getCommMgr().write(Protocol.service_confirmation_request(service_id));
			
			Bundle confirmBundle = new Bundle();
			confirmBundle.putString("service_id", service_id);
			confirmBundle.putString("longitude", longitude);
			confirmBundle.putString("latitude", latitude);
			confirmBundle.putString("token", token);
			confirmBundle.putString("timeout", timeout);
			
			Notifier.get_instance().notifyObjects(EventType.SERVICECONFIRM, confirmBundle);
		}
		
	}

}
