/*
 * Runs the pickup step of a service: the driver types the token passed in the intent while a
 * countdown of the intent's timeout shows the time left as mm:ss. A correct token sends
 * confirmation 1, stops the countdown and opens GTaxiMain; a wrong one sends 0, and both outcomes
 * then trigger the shift-take processor. When the countdown ends it sends a delayed-service
 * request. The cancel button opens ServiceCancelActivity, whose CANCELSERVICE event, like an
 * ACTION event with the close key, stops the countdown and returns to GTaxiMain. The timer, its
 * label and the code counter are static, so they carry across recreations and into that screen.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.EventNotify;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.dialog.AddressDialog;
import com.quavedor.gtaxialpha.dialog.TicketConfirmation;
import com.quavedor.processor.ShiftHandlerProcessor;
import com.quavedor.util.CustomKeyboard;
import com.quavedor.util.Notifier;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ServiceConfirmationActivity extends Activity 
{
	public static final String SERVICE_CONFIRMATION_CLOSE_ACTION = "closeServiceConfirmationDialog";
	private static Button confirmButt;
	private static Button cancelButt;
	private static Button getCodeButton;
	private Button validateTicketButton;
	public  TextView addressTView;
	
	private EditText codeEditBox;
	private TextView codeTview;
	private TextView serviceIdBox;
	private String serviceId;
	private Bundle extras;	
	private String token;
	
	/**
	 * Counts the code requests sent from ServiceCancelActivity; it is reset to 0 only on a fresh
	 * creation here.
	 */
	public static int checkGetCode;
	private static long timeout;
	/**
	 * Static so the countdown started by a first creation keeps running across recreations, which
	 * do not start another; every close path cancels this one timer.
	 */
	static CountDownTimer cdTimer;
	private CustomKeyboard kbView;
	
	private Context context;

	private double lon=0;
	private double lat=0;
	
	private View.OnClickListener addresListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			AddressDialog sd=new AddressDialog(ServiceConfirmationActivity.this);			
			sd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			sd.show();
				
		}
	};

	//formateador de texto
	private static TextView watchBox;
	/**
	 * Created only on a fresh creation; the timer uses the instance belonging to the screen that
	 * started it.
	 */
	SimpleDateFormat outFormat;
	
	public static Handler stopwatchhandler= new Handler();
	public static int maxStopwatchTime = -1;

	// Button to confirm service
	private View.OnClickListener confirmBlistener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			// An empty entry is refused without contacting the server.
			if (codeEditBox.getText().toString().equals(""))
			{
				GTaxiApp._instance.showMessage("El campo código no puede estar vacio");
			} 
			else
			{
				// A match sends 1, stops the countdown and returns to GTaxiMain; a mismatch sends
				// 0 and keeps the screen open for another try.
				if (codeEditBox.getText().toString().equals(token)) 
				{
					GTaxiApp._instance.getCommMgr().write(Protocol.confirm_service(serviceId, "1"));
					cdTimer.cancel();
					Intent i = new Intent(GTaxiApp._instance.getApplicationContext(), GTaxiMain.class);
					startActivity(i);
					finish();			
				} 
				else 
				{
					GTaxiApp._instance.getCommMgr().write(Protocol.confirm_service(serviceId, "0"));
					GTaxiApp._instance.showMessage("El token ingresado no coincide, intentelo nuevamente");
				}

				// Runs after either outcome. The processor registered for REQUEST_SHIFT_TAKE is
				// cast to ShiftHandlerProcessor, so that registration must hold that type.
				ShiftHandlerProcessor proc = (ShiftHandlerProcessor)GTaxiApp._instance.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
				proc.auto_shifttake();
			}
		
		}
	};

	// Button to cancel service
	private View.OnClickListener cancelButtlistener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			// The service id is passed on so the cancel screen can derive its code and send the
			// cancellation; this screen is not finished and stays beneath it.
			Intent i = new Intent(GTaxiApp._instance.getApplicationContext(), ServiceCancelActivity.class);
			i.putExtra("service_id", serviceId);
			startActivity(i);
		}

	};

	// Button to print request code
	private View.OnClickListener getCodeButtonBlistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			codeTview.setText(token);
			// The token is shown once; the button stays disabled until a recreation inflates a
			// fresh one.
			getCodeButton.setEnabled(false);
		}
	};
	
	// Button to validate a ticket (voucher): its dialog takes the 'z' replies while it is open
	private View.OnClickListener validateTicketlistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			TicketConfirmation tc = new TicketConfirmation(ServiceConfirmationActivity.this, serviceId);
			tc.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			// Registered before show and removed on dismiss, so the processor entry lives exactly
			// as long as the dialog.
			GTaxiApp._instance.getProcManager().addProcessor(Protocol.TICKET_CONFIRM_SERVICE, tc);
			tc.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GTaxiApp._instance.getProcManager().removeProcessor(Protocol.TICKET_CONFIRM_SERVICE);
				}
			});
			tc.show();
		}
	};

	//listener para el evento *cerrar
	private EventNotify nofification =new EventNotify() {
		
		@Override
		public void notifyObject(EventType tipo, Bundle info) {
			
			if(tipo == EventType.ACTION)
			{	
				if((info.containsKey(ServiceConfirmationActivity.SERVICE_CONFIRMATION_CLOSE_ACTION)))
				{
					// Cancelling the countdown keeps onFinish from sending a delayed request for a
					// service that was cancelled.
					cdTimer.cancel();
					Toast.makeText(GTaxiApp._instance.getApplicationContext(), "EL SERVICIO FUÉ CANCELADO POR EL USUARIO, POR FAVOR NO IR", Toast.LENGTH_LONG).show();
					Intent i = new Intent(GTaxiApp._instance.getApplicationContext(), GTaxiMain.class);
					startActivity(i);
					finish();					
				}
			}
			else if(tipo == EventType.CANCELSERVICE)
			{
				// CANCELSERVICE is posted by ServiceCancelActivity after a successful
				// cancellation.
				Intent i = new Intent(GTaxiApp._instance.getApplicationContext(), GTaxiMain.class);
				startActivity(i);
				cdTimer.cancel();			
				finish();
			}			
			
		}

		@Override
		public boolean isvisible() {
			//always visible
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Notifier.get_instance().addObjectEvent(nofification);
		setContentView(R.layout.dialog_serviceconfirmation);
		
		kbView = new CustomKeyboard(this, R.id.keyboardview, R.xml.number_kb);
		
		watchBox = (TextView) findViewById(R.id.watchTextView);
		Log.i("ServiceTimeOut", "Time=" + timeout);

		
		confirmButt = (Button) findViewById(R.id.confirmButton);
		cancelButt = (Button) findViewById(R.id.cancelButton);
		getCodeButton = (Button) findViewById(R.id.getCodeButton);
		validateTicketButton = (Button) findViewById(R.id.validateTicket);
		codeEditBox = (EditText) findViewById(R.id.tokenBox);
		codeTview = (TextView) findViewById(R.id.codeTextView);
		addressTView=(TextView) findViewById(R.id.addressTextView);
		serviceIdBox = (TextView) findViewById(R.id.idText);
		codeEditBox.setInputType(InputType.TYPE_CLASS_NUMBER);		
		

		confirmButt.setOnClickListener(confirmBlistener);
		cancelButt.setOnClickListener(cancelButtlistener);
		getCodeButton.setOnClickListener(getCodeButtonBlistener);
		addressTView.setOnClickListener(addresListener);
		validateTicketButton.setOnClickListener(validateTicketlistener);
		
	

		extras = getIntent().getExtras();

		if (extras != null) 
		{
			serviceId = extras.getString("service_id");
			token = extras.getString("token");
			lon = extras.getDouble("longitude");
			lat = extras.getDouble("latitude");
			
		}

		serviceIdBox.setText(serviceId);
		addressTView.setText(NewServiceActivity.currentAddress);
		
		codeEditBox.setFocusable(false);
		
		// Only a first creation resets checkGetCode and starts the countdown; a recreation reuses
		// the static timer.
		if (savedInstanceState == null) // Si el activity no tiene estado guardado
		{


			watchBox.setTextColor(Color.BLACK);
			checkGetCode = 0;
			// 'timeout' is a decimal string of seconds and must be present. Example: '300' gives a
			// 300000 ms timer ticking each second; the label starts near 05:00 and turns red once
			// under 60000 ms remain, from 00:59.
			timeout = Long.parseLong(extras.getString("timeout"));
			outFormat = new SimpleDateFormat("mm:ss",Locale.US);
			// UTC keeps the local zone offset out of mm:ss; since only minutes and seconds are
			// shown, an hour or more wraps around.
			outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			cdTimer = new CountDownTimer(timeout * 1000, 1000) 
			{
				@Override
				public void onFinish() 
				{ 
					// Reaching zero only reports the delay; the screen stays open and still waits
					// for the token.
					GTaxiApp._instance.getCommMgr().write(Protocol.service_delayed_request(10,serviceId));
				}

				@Override
				public void onTick(long millisUntilFinished) 
				{
					if (millisUntilFinished < 60000) 
					{
						watchBox.setTextColor(Color.RED);
					}
					watchBox.setText(outFormat.format(new Date(millisUntilFinished)));
					
				}
			};
			cdTimer.start();
		}
	}

	@Override
	protected void onDestroy() 
	{		
		Notifier.get_instance().removeObjectEvent(nofification);
		super.onDestroy();
		
	}

	/**
	 * Back is ignored, so the screen can be left only by confirming, by a cancellation or by a
	 * close event.
	 */
	@Override
	public void onBackPressed() {
		
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The label goes back to black; the running timer turns it red again on its next tick if
		// less than a minute remains.
		watchBox.setTextColor(Color.BLACK);	
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
