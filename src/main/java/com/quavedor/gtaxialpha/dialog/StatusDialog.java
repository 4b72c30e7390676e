package com.quavedor.gtaxialpha.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.processor.ShiftHandlerProcessor;

/**
 * Dialog that show all the available mechanic status, those are actionables so we can change in
 * with this two buttons.
 *
 */
public class StatusDialog extends Dialog {
    private Button availableButton;
    private Button notAvailableButton;


    public StatusDialog(Context context) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_status);

        availableButton = (Button)findViewById(R.id.availableButton);
        notAvailableButton = (Button)findViewById(R.id.notAvailableButton);

        availableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                GTaxiApp  app = GTaxiApp._instance;
                // Status 2 is the state that sending "available" would set, so nothing is sent if
                // the status already matches; the dialog closes either way.
                if (SessionInfo.user_status != Protocol.STATUS_CODE_AVAILABLE) {
                    app.getCommMgr().write(Protocol.status_available());
                    // The REQUEST_SHIFT_TAKE processor must be a ShiftHandlerProcessor; the timer
                    // is restarted after each status report.
                    ShiftHandlerProcessor proc = (ShiftHandlerProcessor)app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
                    proc.create_timer_for_status();
                    // fire timers for verify the report
                }
                dismiss();
            }
        });

        notAvailableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTaxiApp  app = GTaxiApp._instance;
                // Status 5 is skipped the same way, so "not available" is not sent twice.
                if (SessionInfo.user_status != Protocol.STATUS_CODE_NOTAVAILABLE) {
                    app.getCommMgr().write(Protocol.status_not_available());
                    ShiftHandlerProcessor proc = (ShiftHandlerProcessor)app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
                    proc.create_timer_for_status();
                    // fire timers for verify the report
                }
                dismiss();
            }
        });

    }

    @Override
    public void onBackPressed(){
    }
}
