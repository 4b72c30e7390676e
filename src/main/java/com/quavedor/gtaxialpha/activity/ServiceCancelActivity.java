/*
 * Lets the driver cancel a service by choosing a reason and typing a two-digit code derived from
 * the service id. A matching code sends the cancellation with the reason's tag, opens GTaxiMain
 * and posts a CANCELSERVICE event; a wrong code or a missing reason only shows a toast. The
 * get-code button sends the reason and the service id to all agents to request the code, limited
 * by a static counter shared with ServiceConfirmationActivity. Back returns to
 * ServiceConfirmationActivity, and while this screen is registered with the Notifier an ACTION
 * event carrying the close key finishes it.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.communication.Protocol;
import com.quavedor.data.DataManager;
import com.quavedor.data.Event;
import com.quavedor.gtaxialpha.EventNotify;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.adapters.CancelItemAdapter;
import com.quavedor.util.Notifier;

import java.util.List;

public class ServiceCancelActivity extends Activity {

	protected static final String SERVICE_CONFIRMATION_CLOSE_ACTION = "closeServiceConfirmationDialog";
	private Button reportButton;
	private Button getCodeButton;
	private LinearLayout backButton;

	private CancelItemAdapter ciAdapter;
	private EditText tokenBoxEdit;
	private ListView cancelListView;
	protected String token;
	private String serviceId;
	private List<Event> events;
	private Bundle extras;
	/**
	 * Set to 1 only after a successful cancellation.
	 */
	public int dismissCode =0;
	public static boolean visible=false;
	
	/**
	 * View of the reason row tapped last; it stays null until a row is tapped, and both buttons
	 * refuse to act while it is null. Its tag holds the reason code sent with the cancellation.
	 */
	TextView tv = null;
	private AdapterView.OnItemClickListener cancelitemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			tv = (TextView)v;
			ciAdapter.setSelectedIndex(position);
		}
	};

	private View.OnClickListener reportButtonlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (tv != null) 
			{
				// The expected code is the last two decimal digits of the service id ORed with
				// itself shifted right one bit. Example: id 1234 gives 1234 | 617 = 1787, so the
				// code is '87'. The result needs at least two digits for the substring.
				int tokenID=highestOneBit(Integer.parseInt(serviceId));
				token=String.valueOf(tokenID);
				token=token.substring(token.length()-2, token.length());
				
				
				if (tokenBoxEdit.getText().toString().equals(token)) 
				{
					GTaxiApp._instance.getCommMgr().write(
							Protocol.cancel_service(serviceId, (String)tv.getTag()));
					dismissCode = 1;
					Intent i = new Intent(GTaxiApp._instance.getApplicationContext(), GTaxiMain.class);
					startActivity(i);
					finish();
					// Posted after finish; ServiceConfirmationActivity handles CANCELSERVICE by
					// stopping its countdown and closing, so both screens go.
					Notifier.get_instance().notifyObjects(EventType.CANCELSERVICE, null);
						
				} 
				else 
				{
					Toast.makeText(v.getContext(),"El código ingresado no coincide, intentelo nuevamente",Toast.LENGTH_LONG).show();
				}
			} 
			else 
			{
				Toast.makeText(v.getContext(), "No ha seleccionado ningún motivo de cancelación",Toast.LENGTH_LONG).show();
			}
		}
		
	};

	private View.OnClickListener getCodeButtonlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (tv == null) {
				Toast.makeText(v.getContext(), "Usted debe seleccionar una opción de la Lista..",Toast.LENGTH_LONG).show();
			} 
			else if (ServiceConfirmationActivity.checkGetCode > 1) 
			{
				getCodeButton.setEnabled(false);
			} 
			else 
			{
				String msg = tv.getText().toString();
				// The request text is the reason text, followed by ';' and the service id when one
				// is known, e.g. 'No client;1234'.
				if(serviceId !=null)
					msg = msg+";"+serviceId;			
				
				GTaxiApp._instance.getCommMgr().write(
						Protocol.predefined_messages_all_agents(msg));
				
				Toast.makeText(v.getContext(),"Mensaje de solicitud enviado.",Toast.LENGTH_LONG).show();
				ServiceConfirmationActivity.checkGetCode++;
				// Locks the reason list so the selection sent with the request cannot change
				// afterwards.
				cancelListView.setEnabled(false);
			}

		}
	};
	private EventNotify nofification =new EventNotify() {
		
		@Override
		public void notifyObject(EventType tipo, Bundle info) {
			// This key has the same text as ServiceConfirmationActivity's close key, so one close
			// event finishes both screens.
			if((tipo == EventType.ACTION) && (info.containsKey(ServiceCancelActivity.SERVICE_CONFIRMATION_CLOSE_ACTION))){
				finish();					
			}
			
		}

		@Override
		public boolean isvisible() {
			return visible;
		}
	};
	
	
	private View.OnClickListener backButtonlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		visible=true;
		Notifier.get_instance().addObjectEvent(nofification);
		// Must run before setContentView. super.onCreate is called last here, after the layout and
		// the listeners are set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		extras = getIntent().getExtras();

		if (extras != null) 
		{
			serviceId = extras.getString("service_id");
		}

		setContentView(R.layout.cancel_service_dialog);
		reportButton = (Button) findViewById(R.id.reportButton);
		getCodeButton = (Button) findViewById(R.id.getCodeButton);
		backButton = (LinearLayout) findViewById(R.id.backButton);
		tokenBoxEdit = (EditText) findViewById(R.id.tokenBox);
							
		/* LLENAR LA CANCEL LIST */		
		events = DataManager.getInstance().QEventsCancel();
		ciAdapter = new CancelItemAdapter(GTaxiApp._instance.getApplicationContext(), events);
		cancelListView=(ListView)findViewById(R.id.cancelItemList);
		cancelListView.setAdapter(ciAdapter);	
		cancelListView.setOnItemClickListener(cancelitemClickListener);
		
		reportButton.setOnClickListener(reportButtonlistener);
		getCodeButton.setOnClickListener(getCodeButtonlistener);
		backButton.setOnClickListener(backButtonlistener);
		

		
		// Reopening the screen after two requests keeps the button disabled.
		if (ServiceConfirmationActivity.checkGetCode > 1) 
		{
			getCodeButton.setEnabled(false);
		}

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns i ORed with i shifted right one place; it is used only to derive the cancel code.
	 */
	public static int highestOneBit(int i) {
		return i | (i >> 1);
	}

	@Override
	protected void onDestroy() {
		Notifier.get_instance().removeObjectEvent(nofification);
		visible=false;
		super.onDestroy();
	}

	/**
	 * Back skips super: it unregisters, clears visible, starts a new ServiceConfirmationActivity
	 * with no extras and finishes; onDestroy then unregisters once more.
	 */
	@Override
	public void onBackPressed() 
	{
		Notifier.get_instance().removeObjectEvent(nofification);
		visible=false;
		Intent i = new Intent(
				GTaxiApp._instance.getApplicationContext(),
				ServiceConfirmationActivity.class);
		startActivity(i);
		finish();		
	}
	
	
}
