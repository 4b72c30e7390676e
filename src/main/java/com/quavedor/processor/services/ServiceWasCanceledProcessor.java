/*
 * Handles the cancellation of an assigned service. The whole frame is the new status number, which
 * goes to the shift handler and to SessionInfo.user_status. The driver is then told by message,
 * and an ACTION event closes the service confirmation dialog.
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

public class ServiceWasCanceledProcessor implements FrameProcessor{
   private GTaxiApp app;
   public ServiceWasCanceledProcessor(GTaxiApp app){
      this.app = app;
   }
   @Override
   public void process(String data) {
      // This runs with no sign-in check, and a non-numeric or padded payload throws
      // NumberFormatException before any state changes.
      int sc_current_status = Integer.parseInt(data); 
      String message = "El servicio asignado, fu\u00e9 cancelado por el usuario. Por favor no ir";
      ShiftHandlerProcessor proc = (ShiftHandlerProcessor)this.app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE); 
      proc.write_status(new int[]{sc_current_status}); 
      SessionInfo.user_status = sc_current_status;
      
      app.playOrShowText(message);
      
      Bundle bundle = new Bundle();
      bundle.putBoolean("closeServiceConfirmationDialog", true);
      
      Notifier.get_instance().notifyObjects(EventType.ACTION, bundle);
   }
}
