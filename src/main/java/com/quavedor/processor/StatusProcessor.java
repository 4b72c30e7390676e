/*
 * Handles the reply to a status change while SessionInfo.is_user_sigin is set. The payload holds
 * the status, an answer and an optional penalty in seconds, separated by the protocol separator.
 * An answer of 1 applies the status through ShiftHandlerProcessor.write_status; any other answer
 * only logs.
 */
package com.quavedor.processor;

import android.util.Log;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;

public class StatusProcessor implements FrameProcessor {

    private ShiftHandlerProcessor proc;
    private GTaxiApp gApp;

    public StatusProcessor(GTaxiApp gApp){
        // Requires the ShiftHandlerProcessor to be registered under REQUEST_SHIFT_TAKE before this
        // is built, otherwise proc is null; gApp is not stored.
        proc = (ShiftHandlerProcessor) gApp.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
    }

    @Override
    public void process(String dataContent) {

        if (!SessionInfo.is_user_sigin)
            return;
        String[] codes = dataContent.split(String.valueOf((char) Protocol.SEPARATOR_ASCII));
        // Payloads with fewer than two fields are ignored and leave the status wait running;
        // non-numeric fields throw NumberFormatException.
        if (codes.length > 1) {
            int tmp_current_status = Integer.parseInt(codes[0]);
            int answer = Integer.parseInt(codes[1]);
            if (answer == 1) {
                int[] statusParams;
                if (codes.length > 2) {
                    statusParams = new int[]{tmp_current_status, Integer.parseInt(codes[2])};
                } else {
                    statusParams = new int[]{tmp_current_status};
                }
                proc.write_status(statusParams);
                SessionInfo.user_status = tmp_current_status;
                Log.i("StatusProcessor", "REQUEST_STATUS :status => " + tmp_current_status);
            } else {
                Log.i("StatusProcessor", "No fué posible cambiar el estado");
            }
            // Wakes the status wait after an accepted or refused change alike.
            proc.destroy_timer_for_status();
        }



    }
}
