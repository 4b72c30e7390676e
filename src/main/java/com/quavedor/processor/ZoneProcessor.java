/*
 * While SessionInfo.is_user_sigin is set, turns the zone reply into an integer, 0 when the payload
 * is empty, and broadcasts it as EventType.RESPONSEZONE under the key response. Non-numeric text
 * throws NumberFormatException.
 */
package com.quavedor.processor;

import android.os.Bundle;

import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.util.Notifier;

public class ZoneProcessor implements FrameProcessor{

	@Override
	public void process(String dataContent) {
		if (!SessionInfo.is_user_sigin)
			return;
		
		int response = 0;
		
		if(dataContent.length()>0){
			response = Integer.parseInt(dataContent);
		}
		
		Bundle bundle = new Bundle();
		bundle.putInt("response", response);
		//Notify the notifier that you've got new data
		Notifier.get_instance().notifyObjects(EventType.RESPONSEZONE, bundle);
	}

}
