package com.quavedor.gtaxialpha.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.communication.Downloader;
import com.quavedor.communication.Protocol;
import com.quavedor.communication.SignalSubject;
import com.quavedor.communication.SignalSubject.SignalObserver;
import com.quavedor.gtaxialpha.EventNotify;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.gtaxialpha.dialog.StatusDialog;
import com.quavedor.processor.ShiftHandlerProcessor;
import com.quavedor.util.Notifier;
import com.quavedor.util.RestCallback;

import java.io.File;
import java.util.Locale;

@SuppressLint("CommitPrefEdits")
public class GTaxiMain extends Activity implements RestCallback,
		OnDismissListener {
	/* Boton ingreso al mapa */
	private Button mapButton;
	/* Boton comunicaciones */
	private Button commButton;
	/* Boton actualizacion de la aplicacion */
	private Button settingsButton;
	/* Boton estadisticas */
	private Button statsButton;
	/* Boton salida de la aplicacion */
	private Button exitButton;
	/* Indicador de Señal */
	private ImageButton signalImage;
	/* Posicion del taxi */
	private TextView positionView;
	/* Estatus del taxi */
	private TextView statusView;
	/* Imagen de estatus del taxi */
	private ImageView statusimage;
	/**
	 * Drawable id for the status image; this same value is stored under "statusTurn" in
	 * "statusMain".
	 */
	private Integer statusTurn = R.drawable.turn_not_avaliable;

	/* Boton cambio de estado */
	private LinearLayout enableButton;

	/* Objetos para la actualizacion */
	private GTaxiApp app;
	/**
	 * Static, so every instance of this screen shares one dialog. hideProgressDialog nulls it, so
	 * the next show builds one for the current activity.
	 */
	private static ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		GTaxiApp.mainActivityCtx = this;
		/* Objetos para poder invocar el las pantallas */
		mapButton = (Button) findViewById(R.id.mapButton);
		enableButton = (LinearLayout) findViewById(R.id.enableButton);
		settingsButton = (Button) findViewById(R.id.setupButton);
		statsButton = (Button) findViewById(R.id.statsButton);
		exitButton = (Button) findViewById(R.id.exitButton);
		commButton = (Button) findViewById(R.id.commButton);
		/* Variables de estado del taxi */
		statusView = (TextView) findViewById(R.id.statusText);
		positionView = (TextView) findViewById(R.id.postitionText);
		/* Variable de señal del gps */
		signalImage = (ImageButton) findViewById(R.id.signalImageButton);
		statusimage = (ImageView) findViewById(R.id.statusImageView);
		mapButton.setOnClickListener(mapBtListener);
		enableButton.setOnClickListener(enableBtListener);
		statsButton.setOnClickListener(statsButtonListener);
		exitButton.setOnClickListener(exitButtonListener);
		settingsButton.setOnClickListener(settButtonListener);
		commButton.setOnClickListener(commButtonListener);
		// Agregado el objeto notificator
		Notifier.get_instance().addObjectEvent(gTaximainListener);
		// Recuperando la instancia de la aplicacion
		app = (GTaxiApp) this.getApplication();
		// Obteniendo la localizacion mediante app
		Location loc = app.getGPSManager().getCurrentLocation();
		// Without a GPS fix the position text keeps its layout value until a GPS event arrives.
		if (loc != null) {
			/* Formateando la presentacion del mensaje */
			String posStr = String.format(Locale.US, "%.4f,%.4f",
					loc.getLongitude(), loc.getLatitude());
			// Longitude first, four decimals, and Locale.US forces a dot. For example, -74.07213
			// and 4.71099 give "-74.0721,4.7110".
			positionView.setText(posStr);
		}
		// Restores the image stored by the STATUS handler; on first run the fallback is the
		// not-available image.
		SharedPreferences settings = getSharedPreferences("statusMain", MODE_PRIVATE);
		statusimage.setImageResource(settings.getInt("statusTurn",
				R.drawable.turn_not_avaliable));

	}

	/**
	 * Objeto para la actualizacion de la informacion del servicio
	 */
	private ShiftHandlerProcessor proc;
	private final int STATUS_DIALOG_ID = 21;
	private Dialog sd;

	/**
	 * Registers the signal observer and hands this screen's views to the shift processor; onStop
	 * removes them.
	 */
	@Override
	protected void onStart() {
		// Agregando el observador
		app.getSigSubject().addObservable(observer);
		// obteniendo la informacion del propesador
		proc = (ShiftHandlerProcessor) app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
		// These must be the same four views, in the same order, that removeItems receives in
		// onStop.
		proc.addItems((TextView) findViewById(R.id.zoneNameText),
				(TextView) findViewById(R.id.shiftText), findViewById(R.id.turnButton),
				(TextView) findViewById(R.id.statusText));

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Removiendo objeto observador
		app.getSigSubject().removeObservable(observer);
		// Removiendo relaciones en el procesador
		proc = (ShiftHandlerProcessor) app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
		proc.removeItems((TextView) findViewById(R.id.zoneNameText),
				(TextView) findViewById(R.id.shiftText), findViewById(R.id.turnButton),
				(TextView) findViewById(R.id.statusText));

		super.onStop();
	}

	@Override
	protected void onResume() {
		// Agregando el observador
		app.getSigSubject().addObservable(observer);
		// obteniendo la informacion del propesador y colocando relaciones
		proc = (ShiftHandlerProcessor) app.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
		// Same views as in onStart, so the processor works on this screen's widgets after
		// resuming.
		proc.addItems((TextView) findViewById(R.id.zoneNameText),
				(TextView) findViewById(R.id.shiftText), findViewById(R.id.turnButton),
				(TextView) findViewById(R.id.statusText));

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {
		// Removiendo los objetos relacionados
		Notifier.get_instance().removeObjectEvent(gTaximainListener);
		// El dialogo de espera es de esta pantalla: una nueva crea el suyo
		hideProgressDialog();
		// Llamando el ONDestroy estandar
		super.onDestroy();

	}

	private EventNotify gTaximainListener = new EventNotify() {

		@Override
		public void notifyObject(EventType eType, Bundle data) {
			if (eType == EventType.SHIFT_TEXT) {
				// El texto del turno no se procesa aqui
			}else if (eType == EventType.STATUS) {
				String stName = data.getString("statusname");
				statusView.setText(stName);
				// A status name other than DISPONIBLE or SANCIONADO, including null, shows the
				// not-available image.
				statusTurn = R.drawable.turn_not_avaliable;
				if ("DISPONIBLE".equals(stName)) {
					statusTurn = R.drawable.turn_avaliable;
				} else if ("SANCIONADO".equals(stName)) {
					statusTurn = R.drawable.turn_sanctioned;
				}
				// clear() removes every other key in "statusMain" before the new value is written.
				// The stored value is what onCreate reads back.
				SharedPreferences settings = getSharedPreferences("statusMain",
						MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.clear();
				edit.putInt("statusTurn", statusTurn);
				edit.commit();

				statusimage
						.setImageResource(statusTurn);
			} else if (eType == EventType.GPS) {
				// Si la aplicacion ya se ubico en el mapa
				if (SessionInfo.is_user_sigin) {
					// Obteniendo enviado por parte del evento
					Location loc = (Location) data.getParcelable("position");
					// Formateando la presentacion del mensaje
					String posStr = String.format(Locale.US, "%.4f,%.4f",
							loc.getLongitude(), loc.getLatitude());
					// Mostrando el widget en el View Text
					positionView.setText(posStr);
				}
			}

			else if (eType == EventType.NEWSERVICEDIALOG) {
				// The dialog-event keys "zona_name" and "address_text" are passed on under the
				// names "zone" and "address".
				loadNewService(data);
			} else if (eType == EventType.SERVICECONFIRM) {
				loadConfirmService(data);
			}
		}

		@Override
		public boolean isvisible() {
			return true;
		}
	};

	/**
	 * Abre la pantalla de nuevo servicio
	 */
	public void loadNewService(Bundle bundle) {
		Intent intent = new Intent(GTaxiApp._instance.getApplicationContext(),
				NewServiceActivity.class);
		intent.putExtra("service_id", bundle.getString("service_id"));
		intent.putExtra("zone", bundle.getString("zona_name"));
		intent.putExtra("address", bundle.getString("address_text"));
		startActivity(intent);
	}

	public void loadConfirmService(Bundle bundle) {
		Intent intent = new Intent(GTaxiApp._instance.getApplicationContext(),
				ServiceConfirmationActivity.class);
		intent.putExtra("service_id", bundle.getString("service_id"));
		intent.putExtra("longitude", bundle.getString("longitude"));
		intent.putExtra("latitude", bundle.getString("latitude"));
		intent.putExtra("token", bundle.getString("token"));
		intent.putExtra("timeout", bundle.getString("timeout"));
		// The confirmation screen opens in a new task; missing bundle keys arrive there as null
		// extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Manejo de las opciones del menu
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/* Actualizacion de la aplicacion */
	private OnClickListener settButtonListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Actualizando la aplicacion
			updateAppVersion();
		}
	};

	private OnClickListener commButtonListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(GTaxiMain.this, CommActivity.class);
			startActivity(intent);
		}
	};

	private OnClickListener enableBtListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A sanctioned driver gets an information dialog instead of the status picker.
			if (SessionInfo.user_status == Protocol.STATUS_CODE_SANCIONADO) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						GTaxiMain.this);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				final AlertDialog dialog = builder.create();
				// Starts with the remaining time known now; a non-debtor's message is then
				// refreshed by the listener.
				dialog.setMessage("USTED HA SIDO SANCIONADO POR UN PERIODO DE:\n"
						+ proc.remainingTime());
				if (!proc.debtor) {
					proc.setPenalizeTimeListener(new ShiftHandlerProcessor.PenalizeTimeListener() {

						@Override
						public void onPenalizeTimeListener(
								String formattedRemainingtime) {

							dialog.setMessage("USTED HA SIDO SANCIONADO POR UN PERIODO DE:\n"
									+ formattedRemainingtime);
						}
					});
				} else {
					// For a debtor this fixed message replaces the time message and no listener is
					// attached.
					dialog.setMessage("USTED HA SIDO SANCIONADO POR MORA EN EL PAGO");
				}
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clearing the listener on dismiss stops the processor from updating a
						// closed dialog and from keeping a reference to it.
						proc.setPenalizeTimeListener(null);
					}
				});
				dialog.show();

			} else {
				StatusDialog sd = new StatusDialog(GTaxiMain.this);
				sd.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				sd.show();
			}

		}
	};

	private OnClickListener exitButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Exit goes through the same logout confirmation as the back key.
			onBackPressed();
		}
	};

	private OnClickListener mapBtListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			/* Obteniendo la ultima posicion de la localizacion del app */
			Location location = app.getGPSManager().getCurrentLocation();
			/* Validando que exista */
			if (location != null) {
				/* Reiniciando la pantalla principal del mapa */
				Intent intent = new Intent(GTaxiMain.this,
						MapGeaGtaxiActivity.class);
				// Without a location fix the tap does nothing.
				startActivity(intent);
			}
		}
	};

	/* Pantalla de desplazamientos */
	private OnClickListener statsButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GTaxiMain.this, StatsActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(GTaxiMain.this);
		builder.setMessage("Está seguro que desea abandonar la aplicación y cerrar sesión?");

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					// Both messages are written before killProcess; after it nothing runs, and
					// onDestroy is not called.
					public void onClick(DialogInterface dialog, int which) {
						// Enviando el logout al servidor
						app.getCommMgr().write(Protocol.logout());

						// enviando el status de no disponible al servidor
						app.getCommMgr().write(Protocol.status_not_available());
						// Cerrando el proceso de la aplicacion
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Metodo para actualizar la version del app
	public void updateAppVersion() {
		// This activity is passed as the RestCallback. A thrown exception is reported as a failed
		// download.
		try {
			// Intentando actualizar la version
			Downloader._instance.update(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Como una descarga fallida
			postExecute(false);
		}
	}

	@Override
	public void preExecute() {
		showProgressDialog("Espere un momento mientras se descarga la actualización");
	}

	@Override
	public void postExecute(Boolean response) {
		String textResponse = "";
		if (response) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Abriendo el archivo,
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Expects the downloaded package at <external
					// storage>/Download/GTaxiAlpha.apk. The installer starts on the UI thread
					// after the wait dialog is hidden.
					intent.setDataAndType(Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/Download/GTaxiAlpha.apk")),
							"application/vnd.android.package-archive");
					// Ocultando el mensaje
					hideProgressDialog();
					// Abriendo el instalador del archivo descargado
					startActivity(intent);
				}
			});
		} else {
			// Every false result, including a failed or cancelled download, shows the same
			// no-update message.
			textResponse = "No se encontro actualización disponible";
			hideProgressDialog();
			Toast.makeText(this, textResponse, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public String inExecute() {
		return null;
	}

	@Override
	public void cancelExecute() {
		// Cancelando la ejecucion de carga
		Downloader._instance.cancelTask();
	}

	public void showProgressDialog(String msg) {
		// The message is set only when the dialog is built. If one already exists, msg is ignored
		// and the old dialog is shown again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			// Cuando se presione el boton fuera no se cierrre
			progressDialog.setCancelable(false);
			progressDialog.setMessage(msg);
			if (this != null) {
				final GTaxiMain main = this;
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel only asks the Downloader to stop.
								main.cancelExecute();
							}
						});
			}
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Nulled even when nothing was shown, so the next call always builds a fresh dialog.
		progressDialog = null;
	}

	/**
	 * Objeto para poder actrualizar la informacion de la señal dentro del
	 * Widget grafico
	 */
	private SignalObserver observer = new SignalSubject.SignalObserver() {

		@Override
		public void updateSignal(final SignalSubject subject) {
			// updateSignal may arrive off the UI thread, so the view change is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Pressed state marks the loss of signal.
					signalImage.setPressed(!subject.hasSignal());
				}
			});
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		sd = null;

	}
}
