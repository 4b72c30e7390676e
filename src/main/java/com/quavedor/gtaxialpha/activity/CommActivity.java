/*
 * Shows a menu of communication options, where each button either opens another screen of the app
 * or hands off to the system messaging app. The call request button is rate-limited by
 * nextClickTime, so its confirmation dialog opens at most once a minute. Confirming in that dialog
 * writes a call request through the application's shared communication manager. Leaving this
 * screen, by the back key or the back button, always starts the main screen and finishes this one.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;

public class CommActivity extends Activity
{
	/**
	 * Earliest wall-clock time in milliseconds at which the call dialog may open again; starting
	 * at 0 lets the first click through.
	 */
	private long nextClickTime = 0;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int MAKECALLID = 1001;

	private LinearLayout requestCallButton;
	private LinearLayout msmInboxButton;
	private LinearLayout predMsgButton;
	private LinearLayout writeMsmButton;
	private LinearLayout smsInboxButton;
	private LinearLayout writeSmsButton;
	private LinearLayout backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communication_activity);

		requestCallButton = (LinearLayout) findViewById(R.id.makecallButton);
		msmInboxButton = (LinearLayout) findViewById(R.id.msmInboxButton);
		predMsgButton = (LinearLayout) findViewById(R.id.predMsmButton);
		writeMsmButton = (LinearLayout) findViewById(R.id.writeMsgMsmButton);
		smsInboxButton = (LinearLayout) findViewById(R.id.smsInboxButton);
		writeSmsButton = (LinearLayout) findViewById(R.id.writeSmsButton);
		backButton = (LinearLayout) findViewById(R.id.backButton);
		
		requestCallButton.setOnClickListener(requestCallListener);
		msmInboxButton.setOnClickListener(msmInboxListener);
		predMsgButton.setOnClickListener(predMsgListener);
		writeMsmButton.setOnClickListener(writeMsmListener);
		smsInboxButton.setOnClickListener(smsInboxListener);
		writeSmsButton.setOnClickListener(writeSmsListener);
		backButton.setOnClickListener(backButtonListener);
	}

	private View.OnClickListener requestCallListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			long currtime = System.currentTimeMillis();
			if (currtime > nextClickTime)
			{
				// The window is 60000 ms and is set before the dialog shows, so a cancelled
				// request still blocks for a minute: a click at t=5000 blocks later clicks until
				// t=65000.
				nextClickTime = currtime + 1 * 1000 * 60;
				showDialog(MAKECALLID);
			}
		}
	};

	View.OnClickListener msmInboxListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent sendIntent = new Intent(CommActivity.this, MessageInboxActivity.class);
			startActivity(sendIntent);
		}
	};

	View.OnClickListener predMsgListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent sendIntent = new Intent(CommActivity.this, PredefMessageActivity.class);
			startActivity(sendIntent);
		}
	};

	View.OnClickListener writeMsmListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent sendIntent = new Intent(CommActivity.this, WriteMsmActivity.class);
			startActivity(sendIntent);
		}
	};

	View.OnClickListener smsInboxListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	        // Asks the system for whatever app handles this messaging MIME type instead of naming
	        // a specific activity.
	        sendIntent.setType("vnd.android-dir/mms-sms");
	        startActivity(sendIntent);
		}
	};

	View.OnClickListener writeSmsListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// An sms: URI with no number and an empty body opens a blank compose screen where the
			// user picks the recipient.
			sendIntent.setData(Uri.parse("sms:")); 
			sendIntent.putExtra("sms_body", "");
			startActivity(sendIntent);
		}
	};

	View.OnClickListener backButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Routes through onBackPressed so the on-screen button and the hardware back key take
			// the same path.
			onBackPressed();
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder bd = new AlertDialog.Builder(this);

		// Only MAKECALLID adds a title and buttons; that case falls through to default's break,
		// and any other id yields a bare dialog.
		switch (id)
		{
		case MAKECALLID:
		{
			bd.setTitle("Llamada");
			bd.setMessage("Presione el botón solicitar si realmente quiere comunicarse con la Central o Cancelar para descartar la solicitud.");

			bd.setPositiveButton("Solicitar", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Sends the request over the app-wide connection held by the GTaxiApp
					// singleton, not through anything this activity owns.
					GTaxiApp._instance.getCommMgr().write(Protocol.call_request());

					dialog.dismiss();
				}
			});

			bd.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}

		default:
			break;
		}

		return bd.show();
	}
	
	@Override
	public void onBackPressed()
	{
		// Opens the main screen explicitly rather than popping the stack, then finishes so this
		// screen is not left beneath it.
		Intent intent = new Intent(GTaxiApp._instance.getApplicationContext(), GTaxiMain.class);
		startActivity(intent);
		finish();
	}
}
