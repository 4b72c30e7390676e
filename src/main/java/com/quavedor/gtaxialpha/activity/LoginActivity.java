/*
 * Runs the login screen. When both fields are filled, it sends the credentials through the app's
 * communication manager and shows a progress dialog with a 20 second timeout. One frame processor,
 * registered in onCreate for both login reply codes, closes the dialog and cancels the timeout. On
 * success it opens the main screen, starts the background service, marks the session as signed in,
 * sends a not-available status 1.5 seconds later and stores a Driver built from the reply. The
 * screen also checks for text-to-speech data, hands the created engine to the app, and mirrors
 * signal state on an image button while started.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quavedor.communication.Protocol;
import com.quavedor.communication.SignalSubject;
import com.quavedor.data.DataManager;
import com.quavedor.data.Driver;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.gtaxialpha.dialog.NewServiceDialog;
import com.quavedor.gtaxialpha.service.GTaxiService;
import com.quavedor.processor.FrameProcessor;
import com.quavedor.util.SoundUtilities;

import java.util.Locale;

public class LoginActivity extends Activity implements
		TextToSpeech.OnInitListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		connectButton = (Button) findViewById(R.id.connectButton);
		testButton = (Button) findViewById(R.id.testButton);
		signalImage = (ImageButton) findViewById(R.id.signalImageButton);
		testButton.setOnClickListener(testButtonlistener);
		connectButton.setOnClickListener(onConnectClickListener);
		user = (EditText) findViewById(R.id.userId);
		password = (EditText) findViewById(R.id.passwordBox);
		app = (GTaxiApp) getApplication();
		// One processor serves both reply codes. It tells them apart only by the reply text, not
		// by which code fired.
		app.getProcManager().addProcessor(Protocol.REQUEST_LOGIN_OK, loginProcessor);
		app.getProcManager().addProcessor(Protocol.REQUEST_LOGIN_FAIL, loginProcessor);
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// The result comes back through onActivityResult with request code MY_DATA_CHECK_CODE
		// (210), where the speech engine is created.
		startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);

	}

	@Override
	protected void onStart() {
		// The observer is added here and removed in onStop, so signal updates reach this screen
		// only while it is started.
		app.getSigSubject().addObservable(observer);
		super.onStart();
	}

	@Override
	protected void onStop() {
		app.getSigSubject().removeObservable(observer);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// the login frames stop reaching this screen
		app.getProcManager().removeProcessor(Protocol.REQUEST_LOGIN_OK);
		app.getProcManager().removeProcessor(Protocol.REQUEST_LOGIN_FAIL);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	View.OnClickListener testButtonlistener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Bundle arguments = new Bundle();
			arguments.putString("serviceId", "341234");
			arguments.putString("longitude", "-74.0123013003");
			arguments.putString("latitude", "4.01010101");
			arguments.putString("token", "77");
			arguments.putString("timeout", "100");
			NewServiceDialog.currentAddress = "Carrera 10 N°20-30 interior 4 casa 5 barrio ejemplo";
		}
	};

	private ImageButton signalImage;
	private Button connectButton;
	private Button testButton;
	private EditText user;
	private EditText password;
	private boolean visible = true;
	private GTaxiApp app;
	private TextToSpeech myTTS;
	private int MY_DATA_CHECK_CODE = 210;

	private View.OnClickListener onConnectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both fields must be non-empty. Otherwise nothing is sent and only a toast is shown.
			if (user.getText().length() > 0 && password.getText().length() > 0) {
				app.getCommMgr()
						.write(Protocol.login_credentials(
								user.getText().toString(), password.getText()
										.toString()));
				// A new timeout runnable is made for every attempt. The loginTimer field keeps the
				// latest one so loginProcessor can cancel it with removeCallbacks.
				loginTimer = new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						Toast toast = Toast.makeText(LoginActivity.this,
								"Se ha superado el tiempo de comprobación.",
								Toast.LENGTH_LONG);
						toast.show();

					}
				};
				pd = ProgressDialog
						.show(LoginActivity.this,
								"Autenticando",
								" Comprobando usuario y contraseña, espere un momento",
								true);
				// After 20000 ms (20 s) with no reply, the runnable closes the dialog and shows
				// the timeout toast.
				handler.postDelayed(loginTimer, 20000l);
			} else {
				Toast toast = Toast.makeText(view.getContext(),
						"Ingrese su nombre de usuario y/o contraseña.",
						Toast.LENGTH_LONG);
				toast.show();
			}

		}
	};
	ProgressDialog pd;
	Runnable loginTimer;
	/**
	 * The Handler uses the looper of the thread that builds the activity. Both the login timeout
	 * and the delayed status write run there.
	 */
	Handler handler = new Handler();

	private FrameProcessor loginProcessor = new FrameProcessor() {

		@Override
		public void process(String dataContent) {
			// pd is assigned only when credentials are sent; a reply before any attempt has none.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				handler.removeCallbacks(loginTimer);

			}
			Log.i("LogingGtaxi", "Login response");

			// A reply starting with "A" counts as rejection. Any other reply is parsed as driver
			// data.
			if (dataContent.startsWith("A")) {
				Toast.makeText(app.getApplicationContext(),
						"Usuario Invalido Intente Nuevamente", Toast.LENGTH_LONG)
						.show();
			} else {
				// The reply is split on the protocol separator character. Indices 0 to 4 are read
				// below, so a success reply needs at least five fields.
				String[] parameters = dataContent.split(String
						.valueOf((char) Protocol.SEPARATOR_ASCII));
				SoundUtilities._instance.play(SoundUtilities.LOGIN_TONE);
				startActivity(new Intent(LoginActivity.this, GTaxiMain.class));
				startService(new Intent(LoginActivity.this, GTaxiService.class));
				SessionInfo.is_user_sigin = true;
				// The not-available status is written 1500 ms after success, not right away.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						app.getCommMgr().write(
								Protocol.status_not_available());
					}
				}, 1500l);
				// Field 0 fills the first two Driver arguments. Fields 1 to 4 fill the rest in
				// order.
				Driver driver = new Driver(parameters[0], parameters[0],
						parameters[1], parameters[2], parameters[3],
						parameters[4]);
				DataManager.getInstance().IDrivers(driver);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the speech-data check is handled here. The engine is created and given to the app
		// only when voice data passes.
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				myTTS = new TextToSpeech(this, this);
				app.setTtsPlayer(myTTS);
			}
		}

	}

	@Override
	public void onInit(int initStatus) {
		Locale spainES = new Locale("Es");
		if (initStatus == TextToSpeech.SUCCESS) {

		} else if (initStatus == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...",
					Toast.LENGTH_LONG).show();
		}

	}

	private SignalSubject.SignalObserver observer = new SignalSubject.SignalObserver() {

		@Override
		public void updateSignal(final SignalSubject so) {

			// The view change is posted to the UI thread. The button shows as pressed when the
			// subject reports no signal.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					signalImage.setPressed(!so.hasSignal());
				}
			});
		}
	};

}
