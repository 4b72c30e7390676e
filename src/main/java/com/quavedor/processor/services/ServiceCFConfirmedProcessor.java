package com.quavedor.processor.services;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.processor.FrameProcessor;
import com.quavedor.processor.ShiftHandlerProcessor;

public class ServiceCFConfirmedProcessor implements FrameProcessor{
	private GTaxiApp app;
	public ServiceCFConfirmedProcessor(GTaxiApp app){
		this.app = app;
	}
	@Override
	public void process(String dataContent) {
		if (SessionInfo.is_user_sigin){
			// Fields are split on the protocol separator; index 1 carries the numeric status, so a
			// frame with fewer than two fields or a non-numeric status throws here.
			String[] service_confirm_values = dataContent.split(String.valueOf((char)Protocol.SEPARATOR_ASCII));
			// Status is forwarded to the processor registered under REQUEST_SHIFT_TAKE; the cast
			// fails if that key maps to another type.
			ShiftHandlerProcessor proc = (ShiftHandlerProcessor)this.app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);	
			proc.write_status(new int[]{Integer.parseInt(service_confirm_values[1])});
		}
	}

}
