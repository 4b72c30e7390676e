/*
 * Turns an incoming-service offer into a NEWSERVICEDIALOG event, but only when the user is signed
 * in and incoming services may be shown, and stores the offered address in SessionInfo. The class
 * also acts as a dialog dismiss listener that clears its dialog field.
 */
package com.quavedor.processor.services;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.processor.FrameProcessor;
import com.quavedor.util.Notifier;

public class ServiceIncommingProcessor  implements FrameProcessor, DialogInterface.OnDismissListener
{
   protected String service_id;
   private GTaxiApp app;
   private Dialog sd;
   
   public ServiceIncommingProcessor(GTaxiApp app){
	   this.app = app;
   }
   public void process(String data)
   {
      //service_id|address|zone_name
      if (SessionInfo.is_user_sigin)
      {
         if(SessionInfo.can_show_incoming_service){
            // Index 1 is the address and index 2 the zone name, so the bundle keys take the fields
            // out of order; fewer than three fields throws ArrayIndexOutOfBoundsException.
            String[] service_incoming_values = data.split(String.valueOf((char)Protocol.SEPARATOR_ASCII));
            
            Bundle bundle = new Bundle();
            bundle.putString("service_id", service_incoming_values[0]);
            bundle.putString("zona_name", service_incoming_values[2]);
            bundle.putString("address_text", service_incoming_values[1]);
            
            Notifier.get_instance().notifyObjects(EventType.NEWSERVICEDIALOG, bundle);
            
            SessionInfo.current_address = service_incoming_values[1]; 
           }
      }
   }
   
   public void onDismiss(DialogInterface dialogInterface) {
	 this.sd = null;
  }
}
