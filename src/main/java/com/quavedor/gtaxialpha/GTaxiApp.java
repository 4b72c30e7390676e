/*
 * Application object that wires the taxi client together at startup and routes server traffic to
 * handlers. onCreate stores itself in _instance and registers a processor for each Protocol code.
 * It then picks a home directory on a card holding gea/setup.xml and initialises data, map and
 * setup readers from it. Next it starts GPS tracking and builds the CommunicationManager from the
 * setup's host, port and phone. Communication events come back through commEvent into to_event:
 * connection changes update SignalSubject, drops schedule a reconnect, and received text goes to
 * to_invoke.
 */
package com.quavedor.gtaxialpha;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.dordanor.mapapi.data.Topology;
import com.dordanor.mapapi.setup.MapSetup;
import com.quavedor.communication.CommunicationManager;
import com.quavedor.communication.CommunicationManager.CommunicationEvent;
import com.quavedor.communication.CommunicationManager.CommunicationEventType;
import com.quavedor.communication.Protocol;
import com.quavedor.communication.SignalSubject;
import com.quavedor.data.DataManager;
import com.quavedor.geo.location.GPSManager;
import com.quavedor.gtaxialpha.setup.XmlSetupReader;
import com.quavedor.processor.MessageProcessor;
import com.quavedor.processor.ProcessorManager;
import com.quavedor.processor.ShiftHandlerProcessor;
import com.quavedor.processor.StatProcessor;
import com.quavedor.processor.StatusProcessor;
import com.quavedor.processor.ZoneProcessor;
import com.quavedor.processor.services.ServiceCFConfirmedProcessor;
import com.quavedor.processor.services.ServiceCancelCFProcessor;
import com.quavedor.processor.services.ServiceInRejectedProcessor;
import com.quavedor.processor.services.ServiceIncommingAcceptedProcessor;
import com.quavedor.processor.services.ServiceIncommingProcessor;
import com.quavedor.processor.services.ServiceMulticastProcessor;
import com.quavedor.processor.services.ServiceWasCanceledProcessor;
import com.quavedor.util.ExternalStorage;
import com.quavedor.util.Notifier;
import com.quavedor.util.SessionHeartBeat;
import com.quavedor.util.SoundUtilities;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GTaxiApp extends Application {
	/**
	 * Assigned in onCreate, so it stays null until the platform has created the application.
	 */
	public static GTaxiApp _instance;
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread, as showMessage and
	 * the reconnect in to_event rely on.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static Context mainActivityCtx = null;
	private CommunicationManager commMgr;
	private ProcessorManager procManager;
	private GPSManager gpsManager;
	private PackageInfo pinfo;

	public SignalSubject getSigSubject() {
		return sigSubject;
	}

	private SignalSubject sigSubject;
	private SessionHeartBeat sesionHB;
	private Topology topology;
	private TextToSpeech ttsPlayer = null;
	private boolean serviceIncomingVisible = false;

	/**
	 * No-op receiver that always reports itself visible; onCreate registers it with Notifier.
	 */
	private EventNotify notifyEvent = new EventNotify() {
		@Override
		public void notifyObject(EventType eventId, Bundle data) {}
		@Override
		public boolean isvisible() { return true; }
	};

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		sigSubject = new SignalSubject();

		// Scans every installed package for this app's name to capture its PackageInfo; if none
		// matches, getInfo keeps returning null.
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for(PackageInfo p:packs){
			if(p.packageName.equals("com.quavedor.gtaxialpha")){
				Log.w("packagesinfo", String.valueOf(p.versionCode));//Here is the version code what you seeking for
				setInfo(p);
			}
		}

		// to_invoke later hands ProcessorManager the first character of each received message with
		// the rest, and process chooses among these registrations.
		this.procManager = new ProcessorManager();
		this.procManager.addProcessor(Protocol.REQUEST_SHIFT_TAKE, new ShiftHandlerProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.REQUEST_STATUS, new StatusProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.ZONE_CONFIRMATION, new ZoneProcessor());
		this.procManager.addProcessor(Protocol.SERVICE_INCOMING, new ServiceIncommingProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.SERVICE_INCOMING_ACCEPTED, new ServiceIncommingAcceptedProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.SERVICE_CONFIRM_CONFIRMED, new ServiceCFConfirmedProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.SERVICE_ACCEPTED_MULTICAST, new ServiceMulticastProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.REQUEST_GPRS_MESSAGE, new MessageProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.STAT_INFO_RESPONSE, new StatProcessor());
		this.procManager.addProcessor(Protocol.SERVICE_WAS_CANCELED, new ServiceWasCanceledProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.SERVICE_CANCEL_CONFIRMED, new ServiceCancelCFProcessor(GTaxiApp.this));
		this.procManager.addProcessor(Protocol.SERVICE_INCOMING_REJECTED, new ServiceInRejectedProcessor());
		// Stays empty when neither card holds gea/setup.xml; the appended path below is then just
		// "/gea".
		String homeDirectory = "" ;


		//************
		Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
		File sdCard = externalLocations.get("sdCard");
		File externalSdCard = externalLocations.get("externalSdCard");
		// An external SD card is preferred; the internal sdCard is checked when no external card
		// is reported or the external one lacks setup.xml.
		if( externalSdCard != null){
			File settingsDir = new File(externalSdCard.getAbsolutePath()+"/gea");
			File settingsFile = new File(settingsDir, "setup.xml");
			if (settingsFile.exists())
				homeDirectory = externalSdCard.getAbsolutePath();
		}
		if( homeDirectory.length() == 0){
			if( sdCard != null){
				File settingsDir = new File(sdCard.getAbsolutePath()+"/gea");
				File settingsFile = new File(settingsDir, "setup.xml");
				if (settingsFile.exists())
					homeDirectory = sdCard.getAbsolutePath();
			}
		}

		// DataManager receives the bare storage root, while everything after it gets the root with
		// /gea appended; for example, a root R becomes R/gea.
		DataManager.init( this.getApplicationContext(), homeDirectory);

		homeDirectory = homeDirectory+"/gea";
		MapSetup.setDirectoryRootPath(homeDirectory);
		XmlSetupReader.path=homeDirectory;
		// The static path is assigned before getInstance is first called here; the instance's
		// setupinf then supplies the host, port and phone for the connection.
		XmlSetupReader xmlSetup = XmlSetupReader.getInstance();

		Topology.init(this.getApplicationContext(),homeDirectory);
		topology =  Topology.getInstance();
		LocationManager locManager = (LocationManager) this.getApplicationContext().getSystemService( Context.LOCATION_SERVICE);
		// GPSManager starts its location updates and periodic GPS broadcasts in its own
		// constructor; the same object is then handed to CommunicationManager.
		gpsManager = new GPSManager( locManager);
		this.commMgr = new CommunicationManager(
				xmlSetup.setupinf .getNetwork(). getHost(),
				xmlSetup.setupinf.getNetwork(). getPort(),
				xmlSetup.setupinf.getNetwork().getPhone(),
				this.gpsManager);

		this.commMgr.setCommEventListener( commEvent);
		sesionHB = new SessionHeartBeat(90000, this.commMgr);
		//Set events listeners
		Notifier.get_instance().addObjectEvent( this.notifyEvent);
		Notifier.get_instance().addObjectEvent(new ZoneInfoNotifyEvent(
				GTaxiApp.this));
		Notifier.get_instance().addObjectEvent(new StatsNotifyEvent());
		SoundUtilities._instance.load();

	}

	public CommunicationManager getCommMgr() {
		return commMgr;
	}

	public ProcessorManager getProcManager() {
		return procManager;
	}
	public GPSManager getGPSManager() {
		return gpsManager;
	}
	/**
	 * Forwards every communication event and its text unchanged to to_event.
	 */
	private CommunicationEvent commEvent = new CommunicationEvent() {
		@Override
		public void  OnCommunicationEvent(
				CommunicationEventType communication_event,
				String data) {
			GTaxiApp.this.to_event(communication_event, data);

		}
	};
	public void to_event( CommunicationEventType communication_event,
			String data){
		switch (communication_event) {
		case CONNECTED:
			
			this.sigSubject.updateSignal(true);

			break;
		// A clean disconnect and a connection error are handled alike: the signal is marked lost,
		// and connect() is scheduled on the main thread 10000 ms later.
		case DISCONNECTED:
		case CONNECTION_ERROR:
			
			this.sigSubject.updateSignal(false);

			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					GTaxiApp.this.commMgr.connect();
				}
			}, 10000);
			break;
		// Only received data reaches the processors; any other event type falls through to default
		// and is ignored.
		case RECIEVED_DATA:

			to_invoke(data);
			break;

		default:
			break;
		}

	}
	/**
	 * Splits a message into a one-character action code and its payload. For example, "Xabc" gives
	 * 'X' and "abc", while "X" gives 'X' and an empty payload. An empty message is ignored.
	 */
	public void to_invoke(String data){
		int lenght_string = data.length();
		if(lenght_string >= 1){
			char action_type = data.charAt(0);
			String s = lenght_string > 1 ? data.substring(1,
					lenght_string) : "";
					procManager.process(action_type, s);
		}
	}

	public SessionHeartBeat getSesionHB() {
		return sesionHB;
	}
	public void setSesionHB(SessionHeartBeat sesionHB) {
		this.sesionHB = sesionHB;
	}
	public boolean getServiceIncomingIsVisible(){
		return serviceIncomingVisible;
	}
	public void setServiceIncomingIsVisible(boolean status){
		serviceIncomingVisible = status;
	}
	public TextToSpeech getTtsPlayer() {
		return ttsPlayer;
	}
	public void setTtsPlayer(TextToSpeech ttsPlayer) {
		this.ttsPlayer = ttsPlayer;
	}
	/**
	 * With a TextToSpeech player set, speaks the text and drops anything still queued
	 * (QUEUE_FLUSH); otherwise shows it as a long toast. Unlike showMessage, it calls Toast
	 * directly rather than posting through handler.
	 */
	public void playOrShowText(String text) {
		if (ttsPlayer != null) {
			ttsPlayer.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}else
			Toast.makeText(GTaxiApp.this, text, Toast.LENGTH_LONG).show();
	}


	public Topology getTopology() {
		return topology;
	}
	/**
	 * Posts the toast to the main-looper handler, so the caller's thread does not matter.
	 */
	public void showMessage(final String msg){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public PackageInfo getInfo() {
		return pinfo;
	}
	/**
	 * Called from onCreate with the installed package entry whose name matches this app.
	 */
	public void setInfo(PackageInfo pinfo) {
		this.pinfo = pinfo;
	}
}
