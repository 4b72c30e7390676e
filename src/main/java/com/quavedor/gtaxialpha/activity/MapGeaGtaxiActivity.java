/*
 * Shows a map that follows the device's GPS position. onCreate sets up the map canvas at zoom 17
 * on the current location and fills in the speed, address and coordinate labels. It then registers
 * a listener with Notifier that repeats the same updates for every GPS event, until onDestroy
 * removes it. Buttons and menu items open point-of-interest and address dialogs sized to 90% of
 * the window. While started, the screen lends its zone, shift and turn views to the shift
 * processor. The menu key toggles an animated table instead of a system menu, and back either
 * closes that table or returns to the main screen.
 */
package com.quavedor.gtaxialpha.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dordanor.mapapi.MapCanvasView;
import com.dordanor.mapapi.MapGeaActivity;
import com.dordanor.mapapi.data.Topology;
import com.dordanor.mapapi.dialog.AddressDialog;
import com.dordanor.mapapi.dialog.PoisDialog;
import com.dordanor.util.LonLat;
import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.EventNotify;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.processor.ShiftHandlerProcessor;
import com.quavedor.util.Notifier;

import java.util.Locale;

public class MapGeaGtaxiActivity extends MapGeaActivity {

	private RelativeLayout poiButton;
	private Button poiTemp;
	private TextView positionView;
	private TextView speedView;
	private TextView addressNameView;
	private LinearLayout addressButton;
	private Button addressTemp;
	private RelativeLayout mapCanvas;
	private Button zoomInButton;
	private Button zoomOutButton;
	private GTaxiApp app;
	private TableLayout menuMapTableLayout;
	/**
	 * isvisible always returns true. notifyObject acts only on GPS events and expects a Location
	 * under the key "position".
	 */
	private EventNotify gpsevent = new EventNotify() {

		@Override
		public boolean isvisible() {
			return true;
		}

		@Override
		public void notifyObject(EventType type, Bundle arguments) {
			if (type.equals(EventType.GPS)) {
				Location pos = arguments.getParcelable("position");
				mpCv.center_map(new LonLat(pos.getLongitude(), pos
						.getLatitude()));
				mpCv.getMarkerView().updateNavMarkerLocation(
						pos,
						MapGeaGtaxiActivity.this.getHeadingIcon(pos
								.getBearing()));
				String address_name = Topology.getInstance()
						.find_address_name(
								new LonLat(pos.getLongitude(), pos
										.getLatitude()));
				MapGeaGtaxiActivity.this.speedView.setText("Velocidad: "
						+ (int) (pos.getSpeed() * 3.6) + " KM/H");
				MapGeaGtaxiActivity.this.addressNameView.setText("Direccion: "
						+ address_name);
				// Locale.US keeps a dot as the decimal mark under any device locale, so the comma
				// between the two values stays clear. For example, -74.0123013 and 4.0101010
				// become "-74.0123,4.0101".
				String posStr = String.format(Locale.US, "%.4f,%.4f",
						pos.getLongitude(), pos.getLatitude());

				MapGeaGtaxiActivity.this.positionView.setText(posStr);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_gea);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen height and width in pixels are kept in the fields declared at the end of the
		// class.
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		 mapCanvas = (RelativeLayout)findViewById(R.id.MapCanvas);
		 mpCv = (MapCanvasView)mapCanvas.findViewById(R.id.mapCanvasView1);
		menuMapTableLayout = (TableLayout) findViewById(R.id.menuMapTable);
		poiButton = (RelativeLayout) findViewById(R.id.poiButton);
		positionView = (TextView) findViewById(R.id.postitionText);
		addressButton = (LinearLayout) findViewById(R.id.findAddressButton);
		speedView = (TextView) findViewById(R.id.tvSpeed);
		addressNameView = (TextView) findViewById(R.id.tvAddressName);
		poiButton.setOnClickListener(poilistener);
		addressButton.setOnClickListener(addresslistener);
		app = (GTaxiApp) getApplication();
		// The current location is used right away for setup, so it must be available when the
		// activity is created.
		Location pos = app.getGPSManager().getCurrentLocation();
		// The map starts on the current position at zoom 17. The later calls re-centre it and
		// refresh the marker and labels with the same position.
		mpCv.initialize(new LonLat(pos.getLongitude(), pos.getLatitude()), 17);
		mpCv.getMarkerView().updateNavMarkerLocation(pos,
				getHeadingIcon(pos.getBearing()));

		mpCv.center_map(new LonLat(pos.getLongitude(), pos.getLatitude()));
		mpCv.getMarkerView().updateNavMarkerLocation(pos,
				getHeadingIcon(pos.getBearing()));
		String address_name = Topology.getInstance().find_address_name(
				new LonLat(pos.getLongitude(), pos.getLatitude()));
		speedView.setText("Velocidad: " + (int) (pos.getSpeed() * 3.6)
				+ " KM/H");
		addressNameView.setText("Direccion: " + address_name);
		String posStr = String.format(Locale.US, "%.4f,%.4f", pos.getLongitude(),
				pos.getLatitude());
		positionView.setText(posStr);
		zoomInButton = (Button) findViewById(R.id.zoomInbutton);
		zoomOutButton = (Button) findViewById(R.id.zoomOutbutton);
		zoomInButton.setOnClickListener(zoomInlistener);
		zoomOutButton.setOnClickListener(zoomOutlistener);
		mpCv.getMarkerView().updateNavMarkerLocation(pos,
				getHeadingIcon(pos.getBearing()));
		// The GPS listener is added here and removed in onDestroy.
		Notifier.get_instance().addObjectEvent(gpsevent);
	}

	private View.OnClickListener poilistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Location pos = app.getGPSManager().getCurrentLocation();
			PoisDialog posDialog = new PoisDialog(MapGeaGtaxiActivity.this,
					mpCv, new LonLat(pos.getLongitude(), pos.getLatitude()));
			// The dialog takes 90% of the window's decor view in each direction. For example, a
			// 1080 by 1920 view gives a 972 by 1728 dialog.
			posDialog.getWindow().setLayout(
					(int) (0.9 * getWindow().peekDecorView().getWidth()),
					(int) (0.9 * getWindow().peekDecorView().getHeight()));
			ListView pois = (ListView) posDialog.findViewById(R.id.poiListView);

			posDialog.show();
			// After the dialog opens, the options-menu path runs, which toggles the menu table
			// through onCreateOptionsMenu.
			openOptionsMenu();
		}
	};

	View.OnClickListener addresslistener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Location pos = app.getGPSManager().getCurrentLocation();
			AddressDialog addressDialog = new AddressDialog(
					MapGeaGtaxiActivity.this, mpCv, new LonLat(
							pos.getLongitude(), pos.getLatitude()));
			addressDialog.getWindow().setLayout(
					(int) (0.9 * getWindow().peekDecorView().getWidth()),
					(int) (0.9 * getWindow().peekDecorView().getHeight()));
			addressDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.background_shape_dialog);
			addressDialog.show();
		}
	};

	@Override
	protected void onStart() {
		// The REQUEST_SHIFT_TAKE processor is cast to ShiftHandlerProcessor and gets this screen's
		// zone, shift and turn views while the activity is started.
		ShiftHandlerProcessor proc = (ShiftHandlerProcessor) app
				.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);

		// The same three views must be passed to removeItems in onStop, so the processor drops
		// them once the screen stops.
		proc.addItems((TextView) findViewById(R.id.zoneNameText),
				(TextView) findViewById(R.id.shiftText),
				findViewById(R.id.turnButton));
		super.onStart();
	}

	@Override
	protected void onStop() {
		ShiftHandlerProcessor proc = (ShiftHandlerProcessor) app
				.getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);

		proc.removeItems((TextView) findViewById(R.id.zoneNameText),
				(TextView) findViewById(R.id.shiftText),
				findViewById(R.id.turnButton));
		super.onStop();
	}

	private Bitmap getHeadingIcon(double heading) {
		return BitmapFactory.decodeResource(getResources(), R.drawable.north_nav_icon);
	}

	@Override
	public void onBackPressed() {
		// When the menu table is showing, back only toggles it. Otherwise it opens GTaxiMain and
		// finishes this activity.
		if (menuMapTableLayout.isShown()) {
			openOptionsMenu();
		} else {
			Intent intent = new Intent(GTaxiApp._instance
					.getApplicationContext(), GTaxiMain.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		Notifier.get_instance().removeObjectEvent(gpsevent);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Toggles the custom menu table with a slide animation instead of a system menu
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.swipe_top_in);

		// Hiding starts the slide-out animation and then sets GONE. Showing sets VISIBLE first, so
		// the slide-in animation can be seen.
		if (menuMapTableLayout.isShown()) {
			animation = AnimationUtils.loadAnimation(this,
					R.anim.swipe_botton_out);
			menuMapTableLayout.startAnimation(animation);
			menuMapTableLayout.setVisibility(View.GONE);

		} else {
			menuMapTableLayout.setVisibility(View.VISIBLE);
			menuMapTableLayout.startAnimation(animation);
		}
		// Returning false means no system menu is shown. The method is used only for its table
		// toggle.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Each case reads the location when the item is picked. The points-of-interest dialog also
		// gets the title "Categorias", which the button path does not set.
		case R.id.findPois:Location pos = app.getGPSManager().getCurrentLocation();
			PoisDialog posDialog = new PoisDialog(this, mpCv,
					new LonLat(pos.getLongitude(), pos.getLatitude()));
			posDialog.getWindow().setLayout(
					(int) (0.9 * getWindow().peekDecorView().getWidth()),
					(int) (0.9 * getWindow().peekDecorView().getHeight()));
			posDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.background_shape_dialog);
			posDialog.setTitle("Categorias");
			posDialog.show();
			return true;
		case R.id.findAddress:Location pos2 = app.getGPSManager().getCurrentLocation();
			AddressDialog addressDialog = new AddressDialog(this, mpCv,
					new LonLat(pos2.getLongitude(), pos2.getLatitude()));
			addressDialog.getWindow().setLayout(
					(int) (0.9 * getWindow().peekDecorView().getWidth()),
					(int) (0.9 * getWindow().peekDecorView().getHeight()));
			addressDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.background_shape_dialog);
			addressDialog.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Both fields are 0 until onCreate fills them from the display metrics.
	 */
	int width = 0;
	int height = 0;

}
