/*
 * Offers show-on-map, route and cancel actions for one Marker, in one of two modes. With a
 * MapCanvasView, the buttons call the view directly. With a Class, they start that activity with
 * the marker and an action extra, but only if the class is MapGeaActivity or a subclass. Every
 * button dismisses the dialog. Cancel records result 1, which the caller reads through getResult
 * in its dismiss listener.
 */
package com.dordanor.mapapi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dordanor.mapapi.MapCanvasView;
import com.dordanor.mapapi.MapGeaActivity;
import com.dordanor.mapapi.R;
import com.dordanor.util.Marker;

public class MapOptionDialog extends Dialog {
	
	/* Buttons in dialog */
	private Button calRouteBt;
	private Button cancelBt;
	private Button showOnmapBt;
	
	private Marker marker;
	private Class<?> clazz;
	private MapCanvasView mpCv = null;
	
	// 1 when the dialog was cancelled, 0 otherwise
	private int result = 0;
	
	public MapOptionDialog(Context context, MapCanvasView mpCv, Marker marker) {
		super(context);
		
		// setupUI runs before mpCv is assigned; this works because the listeners read mpCv only at
		// click time.
		setupUI(marker);
        this.mpCv = mpCv;
    }
	
	public MapOptionDialog(Context controller, Class<?> clazz, Marker pin) {
		super(controller);
		
        this.setupUI(pin);
        this.clazz = clazz;
        // Closing by an outside touch leaves result at 0, the same value the show and route
        // buttons leave.
        this.setCanceledOnTouchOutside(true);	
	}
	
	private void setupUI(Marker marker) {
		this.marker = marker;
		this.setContentView(R.layout.map_option_dialog);
		
		showOnmapBt = (Button) findViewById(R.id.showOnMapButton);
		calRouteBt  = (Button) findViewById(R.id.calcRouteButton);
		cancelBt  = (Button) findViewById(R.id.cancelButton);
		
		showOnmapBt.setOnClickListener(showBtListener);
		calRouteBt.setOnClickListener(calcBtListener);
		cancelBt.setOnClickListener(cancelListener);
	}
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			result = 1;
			dismiss();
		}
	};
	
    private View.OnClickListener showBtListener = new View.OnClickListener() {
    	
    	public void onClick(View v) {
    		if (mpCv != null) {
    			mpCv.showMarkerOnMap(marker);
    		} else if (MapGeaActivity.class.isAssignableFrom(clazz)){
    			Intent intent = new Intent(v.getContext(), clazz);
    			intent.putExtra(MapGeaActivity.INTENT_MARKER_PIN, marker);
    			// SHOW_ON_MAP asks the target activity to show the marker; CALCULATE_ROUTE asks it to
    			// calculate a route.
    			intent.putExtra(MapGeaActivity.INTENT_MAP_ACTION, MapGeaActivity.SHOW_ON_MAP);
    			v.getContext().startActivity(intent);
    		}
    		
    		dismiss();
    	}
    };

    private View.OnClickListener calcBtListener = new View.OnClickListener() {
    	
    	public void onClick(View v) {
    		if (mpCv != null) {
    			mpCv.calculateAndDrawRoute(marker);
    			
    		} else if (MapGeaActivity.class.isAssignableFrom(clazz)){
    			Intent intent = new Intent(v.getContext(), clazz);
    			intent.putExtra(MapGeaActivity.INTENT_MARKER_PIN, marker);
    			// The same marker extra is sent as in the show branch; only the action value
    			// differs.
    			intent.putExtra(MapGeaActivity.INTENT_MAP_ACTION, MapGeaActivity.CALCULATE_ROUTE);
    			v.getContext().startActivity(intent);
    		}
    		dismiss();
    	}
    };
    
    /**
     * Meaningful only after dismissal; before any button press it is 0.
     */
    public int getResult() {
    	return result;
    }
}
