package com.quavedor.gtaxialpha.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.EventNotify;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.util.Notifier;
import com.quavedor.util.SoundUtilities;
import com.quavedor.util.TaskUtil;

/**
 * Dialog thats displays a new service offer it gives an user a time to accept or reject the service.
 * It must be closed if the user misses the opportunity to accept a service by waiting the 8 seconds.
 *
 */
public class NewServiceDialog extends Dialog {
    private GTaxiApp app;
    /** close this activity action constant */
    public static final String NEW_SERVICE_CLOSE_ACTION ="closeNewServiceDialog";
    /** address of the service currently offered */
    public static String currentAddress="";

    private TextView zoneName;
    private TextView address;

    private ProgressBar pbar;
    /** the starter button*/
    private Button closeButton;
    private String serviceId;

    /**
     * volatile because the checker loop runs on a worker thread, while the close notification
     * clears it on another thread.
     */
    private volatile boolean serviceThreadCheck = true;
    private int counter = 0;

    /**
     * Ticks about once per second. At tick 8, if the offer was not accepted, it sends a rejection
     * (0) and dismisses. Once accepted, it dismisses at tick 30 if no close action came. Either
     * dismissal, or a close action, clears the flag that ends the loop.
     */
    private Runnable requestIncommingChecker =  new Runnable() {
        @Override
        public void run() {
            while (serviceThreadCheck) {
                try {
                    counter++;
                    // closeButton stays clickable until the user accepts, so this tells apart
                    // accepted and unaccepted offers.
                    if (counter == 8 && closeButton.isClickable()) {
                        GTaxiApp._instance.getCommMgr().write(Protocol.accept_service_offer(serviceId, 0));
                        serviceThreadCheck = false;
                        dismiss();
                    } else if (!closeButton.isClickable()) {
                        if (counter == 30) {
                            serviceThreadCheck = false;
                            dismiss();
                        }
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
    }
    };

    private EventNotify nofification = new EventNotify() {
        @Override
        public void notifyObject(EventType type, Bundle args) {
            // Only an ACTION event that carries NEW_SERVICE_CLOSE_ACTION closes the dialog and
            // stops the checker loop.
            if(type == EventType.ACTION && args.containsKey(NEW_SERVICE_CLOSE_ACTION))
            {   serviceThreadCheck = false;
                dismiss();
            }
        }

        @Override
        public boolean isvisible() {
            return true;
        }
    };


    public NewServiceDialog(Context context, String serviceId,String zonenameText,String addressText) {
        super(context);
        this.serviceId = serviceId;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The listener is registered here and removed when the dialog is dismissed.
        Notifier.get_instance().addObjectEvent(nofification);

        setContentView(R.layout.dialog_newservice);
        closeButton=(Button)findViewById(R.id.closeButton);
        zoneName=(TextView)findViewById(R.id.zoneNameText);
        address=(TextView)findViewById(R.id.addressText);
        pbar = (ProgressBar)findViewById(R.id.serviceProgressBar);
        zoneName.setText(zonenameText);
        address.setText(addressText);
        // A static field, so the address outlives the dialog and is overwritten by each new offer.
        currentAddress=addressText;


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button marks the offer as accepted, which moves the checker from
                // the 8-second rule to the 30-second rule, and blocks a second accept.
                closeButton.setClickable(false);
                pbar.setVisibility(View.VISIBLE);
                GTaxiApp._instance.getCommMgr().write(Protocol.accept_service_offer(serviceId, 1));
            }
        });
        // The checker starts after the views are bound, because it reads closeButton.
        TaskUtil.enqueTask(requestIncommingChecker);
        SoundUtilities._instance.play(SoundUtilities.NEW_SERVICE_TONE);
    }

    @Override
    public void dismiss() {
        Notifier.get_instance().removeObjectEvent(nofification);
        super.dismiss();
    }
    /**
     * Disable the default behavior for the back button
     */
    @Override
    public void onBackPressed(){
    }
}
