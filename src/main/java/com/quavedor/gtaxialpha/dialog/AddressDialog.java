/*
 * Shows a larger copy of the address currently displayed by the ServiceConfirmationActivity that
 * opened it. The text is copied once, at construction, and the back view closes the dialog.
 */
package com.quavedor.gtaxialpha.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.activity.ServiceConfirmationActivity;

/**
 * Dialog to zoom the address from the current service
 *
 */
public class AddressDialog extends Dialog{
    private TextView addressTV;
    /** Close button*/
    private LinearLayout backBT;

    public AddressDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address_zoom);
        addressTV = (TextView)findViewById(R.id.tv_address);
        backBT = (LinearLayout)findViewById(R.id.backButton);

        // The context must be a ServiceConfirmationActivity, or the cast throws
        // ClassCastException. Later changes to its address view do not reach this dialog.
        ServiceConfirmationActivity activity = (ServiceConfirmationActivity)context;
        addressTV.setText(activity.addressTView.getText().toString());
        backBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the dialog's back handling, which by default cancels the
                // dialog.
                AddressDialog.this.onBackPressed();
            }
        });
    }
}
