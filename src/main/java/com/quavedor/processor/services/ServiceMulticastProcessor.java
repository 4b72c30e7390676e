/*
 * For a signed-in user, this frame means the offered service went to another vehicle. The text
 * saying so is played or shown, and an ACTION event asks visible listeners to close the
 * new-service dialog; the frame content is ignored.
 */
package com.quavedor.processor.services;

import android.os.Bundle;

import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.processor.FrameProcessor;
import com.quavedor.util.Notifier;

public class ServiceMulticastProcessor  implements FrameProcessor{

	private GTaxiApp app;
	public ServiceMulticastProcessor(GTaxiApp app){
		this.app = app;
	}
	@Override
	public void process(String dataContent) {
		if (SessionInfo.is_user_sigin){
			Bundle bundle = new Bundle();
			bundle.putBoolean("closeNewServiceDialog", true);
			
			app.playOrShowText("El servicio ofertado fu\u00e9 asignado a otro veh\u00edculo.");
			
			Notifier.get_instance().notifyObjects(EventType.ACTION, bundle);
		}
	}

}
