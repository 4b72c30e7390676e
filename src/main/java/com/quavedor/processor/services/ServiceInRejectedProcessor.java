/*
 * Takes no action on the frame in either sign-in state, and the payload is never read.
 */
package com.quavedor.processor.services;

import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.processor.FrameProcessor;

public class ServiceInRejectedProcessor implements FrameProcessor{

	@Override
	public void process(String dataContent) {
		if (!SessionInfo.is_user_sigin){
		}
	}
}
