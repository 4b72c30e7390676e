/*
 * Validates a ticket (vale) for a service. Confirm writes a ticket_confirmation_request with the
 * service id, code and value, shows a progress dialog, and posts a 30-second timeout on
 * GTaxiApp.handler. As a FrameProcessor, process receives the result code: 1 reports success and
 * closes the dialog, 2 reports an already registered ticket, 3 reports a timeout, and any other
 * number gets a generic retry message. The timeout itself reports through process("3"). Back is
 * ignored, so the cancel view is the only way to close the dialog.
 */
package com.quavedor.gtaxialpha.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.processor.FrameProcessor;

/**
 * Check for valid tickets, the used ona re the code and value for the ticket, and a progress dialog
 * is showed
 *
 */
public class TicketConfirmation extends Dialog implements FrameProcessor {

    private Button confirmButt;
    private LinearLayout cancelButt;

    private EditText codeEditBox;
    private EditText valueEditBox;
    ProgressDialog pd;
    /** the  service idas string */
    private String serviceId;

    /**
     * Kept so process can remove the pending timeout. Each confirm tap replaces it with a new one.
     */
    Runnable valRunnable;
    private View.OnClickListener confirmBlistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GTaxiApp._instance.getCommMgr().write(Protocol.ticket_confirmation_request(serviceId, codeEditBox.getText().toString(), valueEditBox.getText().toString()));
            pd = ProgressDialog.show(getContext(), "Validando..", "Espere un momento mientras validamos su Vale");
            valRunnable = new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is dismissed before process runs, so process sees it as
                    // not showing and skips removing this callback, which is already running.
                    pd.dismiss();
                    process("3");
                }
            };
            GTaxiApp.handler.postDelayed(valRunnable, 30000);
        }
    };

    private View.OnClickListener cancelButtlistener =new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TicketConfirmation.this.dismiss();
                }
    };

    public TicketConfirmation(Context context,String serviceId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.serviceId = serviceId;
        setContentView(R.layout.ticket_confirmation_dialog);

        confirmButt =(Button)findViewById(R.id.confirmButton);
        cancelButt =(LinearLayout)findViewById(R.id.backButton);
        codeEditBox = (EditText)findViewById(R.id.codeBox);
        valueEditBox=(EditText)findViewById(R.id.valueBox);

        confirmButt.setOnClickListener(confirmBlistener);
        cancelButt.setOnClickListener(cancelButtlistener);
    }

    @Override
    public void process(String dataContent) {
        // Integer.parseInt throws NumberFormatException for text that is not a number.
        int type = Integer.parseInt(dataContent);
        String message = "No se pudo completar la operaci\u00f3n, Intente nuevamente";
        boolean dialogDismiss = false;
        switch (type) {
            case 1:
                message = "La operaci\u00f3n fue exitosa, el Vale v\u00e1lido";
                dialogDismiss = true;
                break;
            case 2:
                message = " Su Vale ya se encuentra registrado.";
                break;
            case 3:
                message = "El limite de tiempo de validaci\u00f3n ha sido superado";
                break;
        }
        // pd is set by the confirm click, so process expects a confirm tap to have happened first.
        if (pd.isShowing()) {
            pd.dismiss();
            // Removing the timeout when a real result arrives stops a later process("3") from
            // following it.
            GTaxiApp.handler.removeCallbacks(valRunnable);
        }
        GTaxiApp._instance.showMessage(message);
        // Only code 1 closes the dialog. The other codes leave it open so the user can correct the
        // entry and try again.
        if (dialogDismiss) {
            this.dismiss();
        }
    }

    /**
     * Dismissable trough the dialog button
     */
    @Override
    public void onBackPressed(){
    }
}
