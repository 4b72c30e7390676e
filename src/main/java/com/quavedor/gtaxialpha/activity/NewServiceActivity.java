/*
 * Shows an incoming service offer on a screen that wakes the device and appears over the lock
 * screen, plays a tone and lets the driver accept the offer. Accepting sends an acceptance with
 * flag 1. A background thread ticks once a second: with no tap by its 8th tick it sends a
 * rejection with flag 0, and after a tap it closes the screen at its 20th tick. An ACTION event
 * carrying the close key arrives through the Notifier registration, which lasts from onCreate to
 * onDestroy, and stops the ticking and closes the screen without a reply. The static flags are
 * shared with that thread, and ServiceConfirmationActivity later reads the static address.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.EventNotify;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.util.Notifier;
import com.quavedor.util.SoundUtilities;

public class NewServiceActivity extends Activity {
	public static final String NEW_SERVICE_CLOSE_ACTION = "closeNewServiceDialog";
	/**
	 * Static so the close-event handler and the timer thread see one flag; setting it false ends
	 * the timer loop without sending a rejection.
	 */
	private static boolean serviceThreadCheck;
	/**
	 * Set by the accept tap; the timer reads it to choose between sending a rejection at tick 8
	 * and closing at tick 20.
	 */
	private static boolean clickConfirm;
	/**
	 * Static so ServiceConfirmationActivity can show the address of the last offer after this
	 * screen has closed.
	 */
	public static String currentAddress="";
	private Button closeButton;
	private Bundle extras;
	private TextView zoneName;
	private TextView address;
	private ProgressBar pbar;

	private int counter;
	private String v_serviceId="";
	private String v_zone="";
	private String v_address="";
	public static boolean visible=false;
	/**
	 * Volatile because onDestroy writes it on the main thread while the timer thread polls it;
	 * true ends the loop on its next pass.
	 */
	private volatile boolean destroyed=false;
	
	
	// Button to confirm service
	private View.OnClickListener closeButtonlistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Set before sending, so if the timer reaches tick 8 afterwards it does not also send
			// a rejection.
			clickConfirm=true;
			// Blocks a second acceptance; the button stays unclickable until the screen closes.
			closeButton.setClickable(false);
			pbar.setVisibility(View.VISIBLE);
			
			GTaxiApp._instance.getCommMgr().write(
					Protocol.accept_service_offer(v_serviceId, 1));
		}
	};

	//listener para el evento *cerrar
	private EventNotify nofification =new EventNotify() {
		
		@Override
		public void notifyObject(EventType tipo, Bundle info) {
			if((tipo == EventType.ACTION) && (info.containsKey(NewServiceActivity.NEW_SERVICE_CLOSE_ACTION))){		
				
				serviceThreadCheck=false;//no confirmar
				finish();//cerrar la interfaz	
			}
			
		}

		@Override
		public boolean isvisible() {
			return visible;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The window flags are added before any content, so the offer shows over the lock screen
		// and turns the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		visible=true;
		
		super.onCreate(savedInstanceState);
		Notifier.get_instance().addObjectEvent(nofification);
		
		setContentView(R.layout.dialog_newservice);
				
		closeButton = (Button) findViewById(R.id.closeButton);
		zoneName = (TextView) findViewById(R.id.zoneNameText);
		address = (TextView) findViewById(R.id.addressText);
		
		pbar = (ProgressBar) findViewById(R.id.serviceProgressBar);
		
		closeButton.setOnClickListener(closeButtonlistener);

		// The extras must exist and hold 'address' on every creation, recreated screens included,
		// because the address is parsed again here rather than restored.
		extras = getIntent().getExtras();	
		currentAddress=extras.getString("address");
		int indexIN=0;
		v_address=extras.getString("address");
		
		// A '(' at index 0 is treated as no reference. Example: 'Main St,(gate 2)' has '(' at 8,
		// which gives 'Main St,' and '(gate 2)'; dropping the separator shows 'Main St (gate 2)'.
		if(v_address.indexOf("(")>0)
			indexIN=v_address.indexOf("(");
		else
			indexIN=v_address.length();
		
		String addre=v_address.substring(0, indexIN);
		String ref=v_address.substring(indexIN,v_address.length());
		
		addre=addre.trim();
		// the character before a parenthesised reference (its separator) is dropped
		if(ref.length()>0 && addre.length()-1>0)
			addre=addre.substring(0, addre.length()-1);
		
		address.setText(addre+" "+ref);

		// Only a first creation resets the flags and the counter, reads the id and zone and plays
		// the tone; a recreation gets its values from onRestoreInstanceState, which runs after
		// onCreate.
		if (savedInstanceState == null) // Si el activity no tiene estado guardado
		{
			counter = 0;
			clickConfirm = false;
			serviceThreadCheck = true;
			v_serviceId = extras.getString("service_id");
			v_zone = extras.getString("zone");
			zoneName.setText(v_zone);

			SoundUtilities._instance.play(SoundUtilities.NEW_SERVICE_TONE);
		}

		// A recreated screen (e.g. rotated) runs its own timer on from the restored counter; the
		// timer of the screen it replaces ends with that screen.
		new Thread(new Runnable() {

			@Override
			public void run() {

				while (getServiceThreadCheck() && !destroyed) {

					try {
						counter++;
						
						// counter is raised before the checks and each pass sleeps one second, so
						// tick 8 comes about 7 s after start. After a tap, tick 20 (about 19 s
						// after start) closes the screen, whenever the tap happened.
						if ((counter == 8) && !getClickConfirm()) {
							GTaxiApp._instance.getCommMgr().write(
									Protocol.accept_service_offer(v_serviceId,
											0));
							
							finish();
							break;
							
						} else if ((counter == 20) && getClickConfirm()){
							finish();
							break;
						}

						Thread.sleep(1000);
						

					} catch (InterruptedException e) {
						// An interrupted sleep is logged and the loop carries on, so only the
						// flags or the tick limits end it.
						e.printStackTrace();
					}
					
				}

			}
		}).start();

	}
	public boolean getClickConfirm()
	{
		return clickConfirm;
	}
	public boolean getServiceThreadCheck()
	{
		return serviceThreadCheck;
	}
	@Override
	protected void onDestroy() {
		// Stops the timer thread within one sleep, so it cannot send a rejection for a screen that
		// has closed.
		destroyed=true;
		visible=false;
		Notifier.get_instance().removeObjectEvent(nofification);
		super.onDestroy();		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		
		// These keys must match those written in onSaveInstanceState; the address label is not
		// redrawn here because onCreate already parsed it from the intent.
		currentAddress = savedInstanceState.getString("currentAddress");
		v_serviceId=savedInstanceState.getString("v_serviceId");		
		v_address = savedInstanceState.getString("v_address");	
		v_zone = savedInstanceState.getString("v_zone");
		counter = savedInstanceState.getInt("counter");
		
		zoneName.setText(v_zone);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);	
	
		savedInstanceState.putString("currentAddress",currentAddress);	
		savedInstanceState.putString("v_serviceId", v_serviceId);
		savedInstanceState.putString("v_zone", v_zone);
		savedInstanceState.putString("v_address", v_address);
		savedInstanceState.putInt("counter", counter);
	}
	
}
