/*
 * Reads a marker and an action code from the launching Intent. A background thread then waits up
 * to 5 seconds for mpCv to exist and report initialized. After that, actionMap runs the action on
 * the UI thread: it either shows the marker or routes to it. The zoom listeners forward button
 * clicks to mpCv.
 */
package com.dordanor.mapapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dordanor.util.Marker;

public class MapGeaActivity extends Activity{

	protected MapCanvasView mpCv;
	private Button zoomInButton;
	private Button zoomOutButton;
	private RelativeLayout mapCanvas;

		
	/**
	 * These are the Intent extra keys. A missing action extra yields DEFAULT (-1), which falls to
	 * the switch's default case, so no action runs.
	 */
	public static final String INTENT_MARKER_PIN = "MarkerPin";
	public static final String INTENT_MAP_ACTION = "MapAction";
	public static final int SHOW_ON_MAP = 0;
	public static final int CALCULATE_ROUTE= 1;
	public static final int DEFAULT = -1;
	
	
	protected View.OnClickListener zoomInlistener = new View.OnClickListener() {
		
		public void onClick(View arg0) {
			mpCv.zoomIn();
			
		}
	};
	
	protected View.OnClickListener zoomOutlistener = new View.OnClickListener() {
		
		public void onClick(View arg0) {
			mpCv.zoomOut();
			
		}
	};



/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Intent intent = getIntent();

	// This is null if the extra is missing, and actionMap then does nothing.
	final Marker marker = (Marker)intent.getSerializableExtra(INTENT_MARKER_PIN);
	final int type = intent.getIntExtra(INTENT_MAP_ACTION,DEFAULT);
	
	
	new Thread(new Runnable() {
		
		public void run() {
			//We wait either for 5 seconds or for the mpCv to be initialized
			long futureTime = System.currentTimeMillis() + 5000;
			Log.i("MapAction","Start time: " +System.currentTimeMillis()/1000);
			// Spins until mpCv is non-null and initialized, or until 5000 ms pass. actionMap is
			// called in either case and checks the state again itself.
			while((mpCv == null || !mpCv.isInitialized()) && futureTime > System.currentTimeMillis()){
				
			}
			Log.i("MapAction","End time: "+System.currentTimeMillis()/1000);
			actionMap(marker,type);
		}
	}).start();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.activity_map_gea, menu);
	return true;
}

private void actionMap(final Marker marker,final int what){

	// Runs on the UI thread because the actions change the map view.
	runOnUiThread(new Runnable() {
		
		public void run() {
			Log.i("MapAction","End time: "+System.currentTimeMillis()/1000);
			// Acts only on an initialized view with a marker. A timed-out wait therefore ends here
			// with nothing done.
			if (mpCv != null && mpCv.isInitialized() && marker !=null){
				switch (what) {
				case SHOW_ON_MAP:
					if (mpCv != null) mpCv.showMarkerOnMap(marker);
					break;
				case CALCULATE_ROUTE:
					if (mpCv != null) mpCv.calculateAndDrawRoute(marker);
					break;	
				default:
					break;
				}
			}
		}
	
	});
	
	
}

@Override
protected void onDestroy(){

	super.onDestroy();

}

}
