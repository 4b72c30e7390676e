/*
 * Handles a cancel-confirmation frame for a signed-in user by splitting it on the protocol
 * separator and handing its second field, parsed as an integer, to the shift handler as the new
 * status.
 */
package com.quavedor.processor.services;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.processor.FrameProcessor;
import com.quavedor.processor.ShiftHandlerProcessor;

public class ServiceCancelCFProcessor implements FrameProcessor{
	private GTaxiApp app;
	public ServiceCancelCFProcessor(GTaxiApp app){
		this.app = app;
	}
	@Override
	public void process(String dataContent) {
		if (SessionInfo.is_user_sigin){
			String[] service_cancel_values = dataContent.split(String.valueOf((char)Protocol.SEPARATOR_ASCII));
			// Status is written through the processor registered under REQUEST_SHIFT_TAKE, which
			// must be a ShiftHandlerProcessor.
			ShiftHandlerProcessor proc = (ShiftHandlerProcessor)this.app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);	
			// Index 1 must exist and be numeric; a shorter frame throws
			// ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
			proc.write_status(new int[]{Integer.parseInt(service_cancel_values[1])});
		}
	}

}
