/*
 * Draws a tiled map on a SurfaceView and lets the user pan, pinch-zoom and follow a route.
 * getTileXY projects a longitude/latitude to Mercator pixel coordinates. centerTile and mapPos
 * hold that pixel point, and canvasPos holds where it appears on screen. onDraw rotates the canvas
 * around the nav marker and gets the visible tile range from TileLimits. render then takes each
 * tile from the shared TileCache or the TileImageFactory, after which the route and the layered
 * MapPaint overlays are drawn. initialize must run first, because mapReady blocks drawing and
 * dragging until then. A background thread keeps posting invalidations while the surface exists,
 * and the nav-marker listener updates rotation and reroutes.
 */
package com.dordanor.mapapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dordanor.mapapi.data.Topology;
import com.dordanor.mapapi.setup.MapSetup;
import com.dordanor.util.LonLat;
import com.dordanor.util.MapConfig;
import com.dordanor.util.MapGeometry;
import com.dordanor.util.Marker;
import com.dordanor.util.TileCache;
import com.dordanor.util.TileLimits;
import com.dordanor.util.TileXY;
import com.dordanor.util.Vector;
import com.dordanor.util.XY;
import com.dordanor.util.ZipFileManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipFile;

@SuppressLint("WrongCall")
public class MapCanvasView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Static handle to the view that last ran the guarded block of loadSettings.
	 */
	public static MapCanvasView instance;
	public static volatile boolean shouldStop = false;
	/**
	 * Canvas rotation in degrees. The nav-marker listener sets it to the negated marker angle, and
	 * it is passed to every overlay's onDraw.
	 */
	public float rotate = 0f;
	private volatile boolean tExec = true;
	/**
	 * Stays false until initialize runs. Before that, onDraw paints only the gray background and
	 * ACTION_MOVE is ignored.
	 */
	private boolean mapReady;
	/**
	 * Volatile because another thread reads it, such as the polling thread in MapGeaActivity.
	 */
	private volatile boolean initialized = false;
	private boolean loadedSettings = false;
	private boolean is_draggin = false;
	private boolean enable_draggin = true;

	private SurfaceThread _thread;
	/**
	 * addMapPaint keeps this list sorted with the highest layer level first. onDraw walks it in
	 * that order, so lower levels are painted over higher ones.
	 */
	private List<MapPaint> drawObjectList = new ArrayList<MapPaint>();
	private MapGeometry mpGeometry;
	private LonLat centerLonLat;
	/**
	 * canvasPos is the screen position of the centerTile pixel point. originTile is centerTile
	 * scaled by grid_size/canvas_size, and render offsets tile indices from it.
	 */
	private Vector canvasPos, dragStartPos, dragStartCenter, mapPos, centerTile, originTile;
	/**
	 * zoom() ignores any level outside minZoomLevel..maxZoomLevel (13..18).
	 */
	private int maxZoomLevel = 18;
	private int minZoomLevel = 13;
	private RouteView routeView;
	private MarkerView markerview;
	private ScaleGestureDetector scaledetector;

	private TileImageFactory tileFactory;
	private ZipFileManager zipmgr;
	public String ImageFormat = "png";
	private String path = "";
	private ZipFile zip = null;
	int Width = 0, Height = 0;
	private ProximitySensorView sensorView;


	/**
	 * Sorts in descending order of layer level. Equal levels return 0, and Collections.sort is
	 * stable, so objects on the same level keep the order they were added in.
	 */
	private Comparator<MapPaint> comparator = new Comparator<MapPaint>() {

		public int compare(MapPaint lhs, MapPaint rhs) {
			if (lhs.getLayerLevel() > rhs.getLayerLevel()){
				return -1;
			}else if(lhs.getLayerLevel() == rhs.getLayerLevel()){
				return 0;
			}else{
				return 1;
			}
		}
	};

	/**
	 * Bound to the Looper of the thread that builds the view. calculateAndDrawRoute posts its
	 * routing work here.
	 */
	Handler handler = new Handler();
	/**
	 * True between onScaleBegin and onScaleEnd. While it is set, onTouchEvent consumes every event
	 * so that a pinch does not also pan the map.
	 */
	private boolean scaling =false;
	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {


		public void onScaleEnd(ScaleGestureDetector detector) {
			scaling = false;

		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {

			scaling = true;
			return true;
		}

		// A zoom level doubles the scale: the factor builds up over the gesture's events until the
		// fingers are twice or half as far apart, then moves one level and starts again.
		public boolean onScale(ScaleGestureDetector scale) {

			float sf = scale.getScaleFactor();
			Log.d("ScaleTest", "factor="+sf);

			if (sf >= 2){
				zoomIn();
			}else if (sf <= 0.5){
				zoomOut();
			}else{
				return false; // not handled yet: the detector keeps measuring from the same span
			}

			return true; // We have handled the event, return true
		}
	};

	/**
	 * Every constructor ends in loadSettings, which creates the position vectors and registers the
	 * surface callback.
	 */
	public MapCanvasView(Context context) {
		super (context);
		loadSettings();
	}

	public MapCanvasView(Context context, AttributeSet attrs) {
		super (context, attrs);
		loadSettings();
	}

	public MapCanvasView(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		loadSettings();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public int getMaxZoomLevel() {
		return maxZoomLevel;
	}

	public int getMinZoomLevel() {
		return minZoomLevel;
	}


	/**
	 * The whole list is re-sorted on each add. For example, adding level 1 and then level 5 gives
	 * the order [5, 1].
	 */
	public void addMapPaint(MapPaint mp){
		drawObjectList.add(mp);
		Collections.sort(drawObjectList, comparator);

	}

	public RouteView getRouteView() {
		return routeView;
	}

	public MarkerView getMarkerView() {
		return markerview;
	}
	public Vector getCenterTile(){
		return this.centerTile;
	}
	public Vector getCanvasPos(){
		return this.canvasPos;
	}



	/**
	 * The four position vectors are replaced on every call, before the block guarded by _thread.
	 */
	private void loadSettings(){
		long starttime = System.currentTimeMillis();
		canvasPos = new Vector();
		dragStartPos = new Vector();
		dragStartCenter = new Vector();
		mapPos = new Vector();

		// Registers this view so that surfaceCreated and surfaceDestroyed start and stop the
		// render thread.
		getHolder().addCallback(this);

		// The render thread, route view and marker view are built once; a recreated surface only
		// gets a new render thread (surfaceCreated).
		if (_thread == null) {
			// create the render thread
			_thread = new SurfaceThread(this.getHolder(), this.getContext());
			this.setFocusable(true);
			instance = this;

			routeView = new RouteView(this);

			markerview = new MarkerView(this);
			markerview.setNavMarkerListener(onNavMarkerListener);
			sensorView = new ProximitySensorView(this);
			scaledetector = new ScaleGestureDetector(this.getContext(),scaleListener);

			//----------------------------------
			// setup and load map stuff
			//------------

			addMapPaint(markerview);
			addMapPaint(sensorView);

			// TileImageFactory loads its tile images from this root directory, using ImageFormat
			// as the file type.
			path = MapSetup.getDirectoryRootPath();

			tileFactory = TileImageFactory.getInstance(path, ImageFormat, false);



			long endtime = System.currentTimeMillis();
			Log.d("MapCanvasView","Time (ms)to started up: "+(endtime-starttime));

		}
	}


	/**
	 * The cache is cleared because render looks tiles up by x and y only, so tiles from the old
	 * zoom would otherwise match. getBoundingBoxCenter is evaluated before initialize changes the
	 * zoom, so the center is measured in the old level's pixels. For example, at level 18 zoomIn
	 * asks for 19, which fails the range check, and nothing happens.
	 */
	public void zoom(int zoom_level){
		if (zoom_level >= minZoomLevel && zoom_level <= maxZoomLevel){

			MapConfig.getInstance().getTileCache().clear();

			initialize(getBoundingBoxCenter(), zoom_level);
		}
	}

	/**
	 * Retrieves the bounding box for the current view of the map
	 * @return LonLat[2] {upper-left lat/lon, lower-right lat/lon}
	 */
	public LonLat[] getBoundingBox(){
		// Subtracting canvasPos from mapPos gives the pixel point at screen (0,0). Adding the view
		// size to it gives the lower-right corner.
		TileXY ul = new TileXY(mapPos.getX()-canvasPos.getX(),mapPos.getY()-canvasPos.getY() );
		TileXY lr = new TileXY(ul.clone().add(new Vector(Width, Height)));
		return new LonLat[] {ul.getLonLat(), lr.getLonLat()};
	}
	public LonLat getBoundingBoxCenter(){

		TileXY ul = new TileXY(mapPos.getX()-canvasPos.getX(), mapPos.getY()-canvasPos.getY() );
		// Adds half the view size to the upper-left point. ul is changed in place here, which is
		// harmless because it is not used again.
		return new TileXY(ul.add(new Vector(Width, Height).div(2))).getLonLat();

	}


	/***
	 * Check if the point is with in the current viewport.
	 * @param aPoint
	 */
	public boolean contains(LonLat aPoint){

		// X is longitude and Y is latitude. Pixel y grows downward, so the upper-left corner has
		// the higher latitude. A null point returns false.
		LonLat[] bbox = getBoundingBox();

		return (aPoint != null
				&& aPoint.getX() <= bbox[1].getX()
				&& aPoint.getY() >= bbox[1].getY()
				&& aPoint.getX() >= bbox[0].getX()
				&& aPoint.getY() <= bbox[0].getY());
	}

	/**
	 * setZoom runs before center_map so the projection reads the new zoom's MapConfig values.
	 * initialized is set last, so a polling thread sees true only after the map has been centered.
	 */
	public void initialize(LonLat center, int zoom_level){

		this.centerLonLat = center;

		MapConfig.getInstance().setZoom(zoom_level);
		this.center_map(center);

		mapReady = true;
		invalidate();

		this.setInitialized(true);
	}

	public void zoomOut(){
		zoom (MapConfig.getInstance().getZoom()-1);	
	}

	public void zoomIn(){
		zoom (MapConfig.getInstance().getZoom()+1);
	}


	// center the map from a lat/lon position
	public void center_map(LonLat lon_lat){

		//get tile coordinates for the requested position
		centerTile = getTileXY(lon_lat);
		originTile = new Vector().set(centerTile).mult(MapConfig.getInstance().getGrid_size()).div(MapConfig.getInstance().getCanvas_size());
		// Built from getWidth/getHeight, which are 0 before layout. In that case the center lands
		// at the top-left corner.
		Vector center = new Vector(getWidth()/2,getHeight()/2);

		// A null lon/lat tells translate_map to use centerTile as given.
		translate_map(null,centerTile,center);

	}

	private  void translate_map(LonLat lon_lat, Vector xy, Vector position){

		// canvasPos = mapPos + position - centerTile. When mapPos equals centerTile, this is just
		// position; for example, a 1080x1920 view gives (540,960).
		mapPos = (lon_lat!=null) ? this.getTileXY(lon_lat):xy;

		//Move the top left tile position
		canvasPos.set(mapPos).add(position).sub(centerTile);
		//Do a repaint
		invalidate();
	}

	public TileXY getTileXY(LonLat lon_lat){


		// Clamping sinLat keeps the logarithm finite near the poles. At the clamp, ratio is
		// 1.99999/0.00001 = 199999.
		double lat = lon_lat.getY(), lon = lon_lat.getX();
		double sinLat = Math.sin( lat * Math.PI / 180.0 );
		if (sinLat > 0.99999f)
			sinLat = 0.99999f;
		else if (sinLat < -.99999f)
			sinLat = -0.99999f;

		// For lat 0, sinLat is 0, ratio is 1 and log is 0, so y equals bitmap_origin. Northern
		// latitudes give ratio > 1 and a smaller y, which is higher on screen.
		double ratio = (1+sinLat) / (1-sinLat);

		// Mercator projection of the latitude into pixel coordinates
		return new TileXY (new Vector().set(
				MapConfig.getInstance().getBitmap_origin() + lon*MapConfig.getInstance().getPixel_per_degree(), 
				MapConfig.getInstance().getBitmap_origin() + 0.5 * Math.log( ratio ) * -1 * MapConfig.getInstance().getPixel_per_radian() ));
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The scale detector sees every event first, so that scaling is up to date before panning
		// is considered.
		scaledetector.onTouchEvent(event);
		if (scaling){
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Rejects the gesture if the vectors do not exist yet. Returning false means this
			// stream gets no further events.
			if(canvasPos==null || dragStartPos==null || dragStartCenter==null){

				return false;
			}

			is_draggin = true;
			dragStartPos.setX((double) event.getX());
			dragStartPos.setY((double) event.getY());
			// Pan is measured from the canvasPos at touch-down plus the finger offset. For
			// example, a 100 px drag right from (540,960) moves canvasPos to (640,960).
			dragStartCenter.set(canvasPos);
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			is_draggin = false;
		}else if (event.getAction() == MotionEvent.ACTION_MOVE && enable_draggin && is_draggin && mapReady) {

			double valX=-1.f*Math.toRadians(rotate);
			double valY=-1.f*Math.toRadians(rotate);
			double rotateX = dragStartCenter.getX() + (event.getX()-dragStartPos.getX())*Math.cos(valX)-(event.getY()-dragStartPos.getY())*Math.sin(valX);
			double rotateY = dragStartCenter.getY() + (event.getX()-dragStartPos.getX())*Math.sin(valY)+(event.getY()-dragStartPos.getY())*Math.cos(valY);


			// The pan uses the raw, unrotated finger offset.
			canvasPos.setX(dragStartCenter.getX() + (event.getX()-dragStartPos.getX()));
			canvasPos.setY(dragStartCenter.getY() + (event.getY()-dragStartPos.getY()));
			Log.d("RotationMap","normal X="+dragStartCenter.getX()+" , Y="+dragStartCenter.getY());
			Log.d("RotationMap","rotated valuesX="+rotateX+" , Y="+rotateY);
			invalidate();

		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and Height store the measured size, which getBoundingBox and the tile limits use.
		Width = View.MeasureSpec.getSize(widthMeasureSpec);
		Height = View.MeasureSpec.getSize(heightMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(204,204,204)); //fill the canvas with gray
		if (mapReady) {
			canvas.save();
			
			// The nav marker's pixel offset from centerTile, added to canvasPos, gives its screen
			// position, and the canvas rotates around that point.
			Vector marker_pos = getTileXY(markerview.getNavMarker()).sub(centerTile);
			int x = (int) (canvasPos.getX() + marker_pos.getX());
			int y = (int) (canvasPos.getY() + marker_pos.getY());
			canvas.rotate(rotate,x, y);
			// Tile limits are computed over an area 256 px wider and 512 px taller than the view.
			render(canvas, TileLimits.calculate(canvasPos, mapPos,
					Width+ 256,
					Height+ 512)); // MAGIC NUMBER
			routeView.onDraw(canvas, rotate);
			// Restoring before the overlays draws them in unrotated screen coordinates. The
			// overlays get rotate so they can apply it themselves.
			canvas.restore();
			for (MapPaint paint : drawObjectList) {
				paint.onDraw(canvas,rotate);
			}
		}
	}

	protected void render(Canvas g, List<XY<Integer>> tileLimits) {

		TileCache tileCache =  MapConfig.getInstance().getTileCache();

		// Without a cache, nothing is drawn apart from the background.
		if (tileCache != null){
			// first flush tileCache of out of bounds tiles
			tileCache.flush(tileLimits, MapConfig.getInstance().getZoom());
			// The ranges are half-open: limit 0 is included and limit 1 is excluded.
			for (int y = tileLimits.get(0).getY(); y < tileLimits.get(1).getY(); y++) {
				for (int x = tileLimits.get(0).getX(); x < tileLimits.get(1).getX(); x++) {
					int cx, cy;

					// A tile's screen x is canvasPos plus its index distance from originTile times
					// TILE_SIZE.
					cx = (int) (canvasPos.getX()  +(x-originTile.getX())*MapConfig.TILE_SIZE );
					cy = (int) (canvasPos.getY()  +(y-originTile.getY())*MapConfig.TILE_SIZE );

					TileImage image = (TileImage) tileCache.get(x, y, null);

					// On a cache miss the tile is loaded from the factory. If storing it throws,
					// the exception is printed and the tile is still drawn this frame.
					if (image == null) {
						image = tileFactory.getImageFromPosition(MapConfig.getInstance().getZoom(), x, y);
						try {
							tileCache.set(x, y, image);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					image.setX(cx);
					image.setY(cy-MapConfig.TILE_SIZE);
					image.render(g);
				}
			}
		}
	}

	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

		setWillNotDraw(false); //Allows us to use invalidate() to call onDraw()

		// surfaceDestroyed nulls the thread, so a recreated surface has to build a new one; a
		// finished Thread cannot be restarted. The map's position and layers stay as they are.
		if(_thread == null){
			_thread = new SurfaceThread(this.getHolder(), this.getContext());
		}
		// A Thread can be started only once, so start() is skipped if the loop is already running.
		if (!_thread._run) {
			_thread.setRunning(true);
			_thread.start();
		}


	}

	/**
	 * Stops the loop, then blocks until the thread ends. An interrupted join is retried, so the
	 * method returns only after the thread has finished.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		boolean retry = true;
		_thread.setRunning(false);
		while(retry){
			try{
				_thread.join();
				_thread = null;
				retry = false;

			}catch(InterruptedException e){

			}
		}

	}


	/**
	 * Replaces every marker with this one, then calls markers_envelope.
	 */
	public void showMarkerOnMap(Marker marker){

		getMarkerView().clearMarkers();
		getMarkerView().addmarker(marker);
		getMarkerView().markers_envelope();
	}

	public void cleanRoute(){
		markerToRoute = null; //reset marker (this is to avoid to recaclulate a route)
		// Removes markers and route lines. Because markerToRoute is now null, onUpdate no longer
		// reroutes.
		getMarkerView().clearMarkers();
		getRouteView().clearLines();

	}

	Vector currentmakerPos = new Vector();
	/**
	 * The route destination. While it is non-null, onUpdate can trigger rerouting.
	 */
	private Marker markerToRoute = null;

	private MarkerView.NavMarkerViewListener onNavMarkerListener = new MarkerView.NavMarkerViewListener() {

		// The map turns opposite to the marker heading; for example, an angle of 30 gives rotate =
		// -30.
		public void onUpdate(Marker navMarker, double angle) {
			rotate = (float)(-1*(angle));
			invalidate();
			sensorView.updatePosition(navMarker, angle);

			// recalculate the route when the nav marker leaves it
			if (markerToRoute != null && mpGeometry != null){

				// mpGeometry is the last route found. If checkPointInLine fails for the nav
				// marker, the route is recalculated to the same destination.
				if(!Topology.getInstance().checkPointInLine(mpGeometry, navMarker)){
					calculateAndDrawRoute(markerToRoute);
				}	 
			}
		}
	};


	/**
	 * The destination is saved at once, but routing runs later on the handler's thread. Markers
	 * and lines are cleared first. If find_route returns null, the view stays empty while
	 * mpGeometry keeps the previous route.
	 */
	public void calculateAndDrawRoute(final Marker marker){

		markerToRoute = marker;
		handler.post(new Runnable() {


			public void run() {
				getMarkerView().clearMarkers();
				getRouteView().clearLines();

				MapGeometry mpGeom = Topology.getInstance().find_route(getMarkerView().getNavMarker(), marker);

				if (mpGeom != null){

					mpGeometry = mpGeom;
					getRouteView().add(mpGeom);
					getMarkerView().addmarker(marker);
					getMarkerView().markers_envelope();
				}
			}
		});	
	}

	/**
	 * The render loop only locks the surface and posts an invalidate. The actual drawing happens
	 * in the view's onDraw on the UI thread.
	 */
	private class SurfaceThread extends Thread {
		private volatile boolean _run = false;

		private SurfaceHolder _surfaceHolder;

		private Context mContext;

		// Game State
		public static final int STATE_PLAY = 0;
		public static final int STATE_RUNNING = 1;
		public int mState = STATE_PLAY;

		public SurfaceThread(SurfaceHolder surfaceHolder, Context context) {
			// save surfaceHolder value
			_surfaceHolder = surfaceHolder;
			mContext = context;

		}

		public void setRunning(boolean run) {
			_run = run;
		}

		public void run() {
			Canvas canvas;
			while (_run) {
				canvas = null;


				try {
					// lockCanvas can return null. In that case nothing is unlocked and the loop
					// goes round again.
					canvas = _surfaceHolder.lockCanvas(null);
					synchronized (_surfaceHolder) {
						MapCanvasView.this.postInvalidate();		

					}


				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (canvas != null) {
						_surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

		/**
		 * Repeats the view's onDraw steps and also logs the marker's offset and screen position.
		 */
		public void onDraw(Canvas canvas) {



			canvas.drawColor(Color.rgb(204,204,204)); //fill the canvas with gray
			if (mapReady) {
				canvas.save();
				// rotate the map around the nav marker

				Vector marker_pos = getTileXY(markerview.getNavMarker()).sub(centerTile);
				int x = (int) (canvasPos.getX() + marker_pos.getX());
				int y = (int) (canvasPos.getY() + marker_pos.getY());
				canvas.rotate(rotate,x, y);

				render(canvas, TileLimits.calculate(canvasPos, mapPos,
						Width+ 256,
						Height+ 512)); // MAGIC NUMBER

				Log.d("NavMarker","navmarker pos x="+marker_pos.getX().floatValue()+", Y="+marker_pos.getY().floatValue());

				Log.d("NavMarker","calculated  pos x="+x+", Y="+y);

				routeView.onDraw(canvas, rotate);

				canvas.restore();

				for (MapPaint paint : drawObjectList) {
					paint.onDraw(canvas,rotate);
				}
			}
		}

	}
}
