/*
 * Lists point-of-interest categories and lets the user act on one point of the chosen category.
 * The constructor reads the distinct categories from the poi_type table on the calling thread and
 * shows them through PoiAdapter. Tapping a category calls find_pois with the stored position and
 * that category name, then lists the results in an AlertDialog. Picking a result sets its category
 * icon and opens a second AlertDialog that either shows the marker on mpCv or routes to it, then
 * closes PoisDialog.
 */
package com.dordanor.mapapi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dordanor.mapapi.MapCanvasView;
import com.dordanor.mapapi.R;
import com.dordanor.mapapi.adapter.PoiAdapter;
import com.dordanor.mapapi.data.Topology;
import com.dordanor.util.LonLat;
import com.dordanor.util.Marker;
import com.dordanor.util.PoiType;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Stmt;

public class PoisDialog extends Dialog {

	private MapCanvasView mpCv;
	private ListView poiList;
	private Button backButton;
	private PoiAdapter pAdapter;
	private LonLat currentPosition;
	
	private CharSequence[] items = { "Mostrar en el Mapa", "Calcular Ruta" };
	
	
	public PoisDialog(Context context, final MapCanvasView mpCv, LonLat position) {
		super(context);
		
		// requestFeature must be called before setContentView; the platform rejects it once
		// content has been set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.poi_list_dialog);
        this.mpCv = mpCv;
        
        this.currentPosition = position;
        
        // processResult steps the cursor to its end and fills the inherited result field with
        // column 0 of each row.
        Topology.QueryProcessor<List<String>> query = new Topology.QueryProcessor<List<String>>() {
        	
        	@Override
        	public List<String> processResult(Stmt cursor) throws jsqlite.Exception {
        		result = new ArrayList<String>();
        		while(cursor.step()) {
        			String cat = cursor.column_string(0);
        			this.result.add(cat);
        		}
        		
        		return result;
        	}
        };
        
        // The group by yields one row per distinct non-null category, so the list holds no
        // duplicates.
        final String sql = "select categoria from poi_type where categoria not null group by categoria;";        
        List<String> poiItems = query.execute_reader(sql);
        
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(backListener);
        
		poiList = (ListView) findViewById(R.id.poiListView);
        pAdapter = new PoiAdapter(context, poiItems);
        poiList.setAdapter(pAdapter);
        poiList.setOnItemClickListener(itemClickListener);
	}
	

	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dismiss();
		}
	};
	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			AlertDialog.Builder poiResult = new AlertDialog.Builder(getContext());
			// This relies on the adapter's row view being a TextView; its text is the category
			// name, used both for the query and for the icon lookup.
			final TextView tv = (TextView)(arg1);
			final List<Marker> poisList = Topology.getInstance().find_pois(currentPosition, tv.getText().toString());
			// The array is sized to the result list; an empty result gives an alert with only the
			// Close button.
			CharSequence[] itemsPoi = new CharSequence[poisList.size()];
			
			for (int i=0; i < poisList.size(); i++) {
				itemsPoi[i] = poisList.get(i).Name;
			}
			
			poiResult.setItems(itemsPoi, new Dialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(PoisDialog.this.getContext());
					final Marker marker = poisList.get(which);				
			        // The icon is chosen from the category name, not the POI, so every POI in one
			        // category gets the same image.
			        Bitmap tempBMP = BitmapFactory.decodeResource(getContext().getResources(), PoiType.getResourceFromName(tv.getText().toString()));
			    	marker.setImage(tempBMP);
			    	
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// Index 0 of items shows the marker and index 1 routes to it, matching
							// the order of the items array.
							switch (arg1) {
							case 0:		
								mpCv.showMarkerOnMap(marker);
								break;
								
							case 1:
								mpCv.calculateAndDrawRoute(marker);
								break;
							}
							
							// DialogInterface.OnClickListener has no dismiss method, so this call
							// closes the enclosing PoisDialog.
							dismiss();
						}
					});
					builder.show();
				}
			});
			
			// Close only dismisses the POI list alert; PoisDialog stays open so another category
			// can be tried.
			poiResult.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).show();
		}
	};
}
