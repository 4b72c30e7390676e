/*
 * Lets the user type a text and broadcast it to all agents. A key listener on the edit field
 * watches for Enter. On key down, text longer than three characters is written through the app's
 * communication manager as a gprs message; then the activity finishes and a confirmation is shown.
 * Shorter text only shows a prompt asking for a message.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;

public class WriteMsmActivity extends Activity {
    private EditText msmEditText;


    private View.OnKeyListener keylistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Keys other than Enter return false, so the EditText handles them as usual.
            if(KeyEvent.KEYCODE_ENTER == keyCode){
                // Only the key press sends; its release is consumed too.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                // send to all agents
                if (msmEditText.getText().length()>3) {
                    // This branch needs at least four characters. For example, "hola" (4) is sent,
                    // while "ok" (2) only shows the prompt.
                    GTaxiApp._instance.getCommMgr().write(Protocol.message_gprs(Protocol.ALL_AGENTS, msmEditText.getText().toString()));
                    finish();
                    // The toast goes through the app instance, so it still shows after this
                    // activity has finished.
                    GTaxiApp._instance.showMessage("\u00a1Mensaje enviado!");
                } else
                {
                    GTaxiApp._instance.showMessage("Escriba un mensaje a enviar.");
                };
                return true;
            }
                return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_msm_activity);
        //get widget ref and add listener
        msmEditText = (EditText)findViewById(R.id.msmEditText);
        msmEditText.setOnKeyListener(keylistener);

    }
}
