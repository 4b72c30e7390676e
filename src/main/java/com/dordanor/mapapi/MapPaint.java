package com.dordanor.mapapi;

import android.graphics.Canvas;

/**
 * Layer objects drawn above the map after the rotated tiles and routes.
 */
public interface MapPaint {
	
	public void onDraw(Canvas c, float rotAngle);
	/**
	 * A higher level is drawn earlier, so it sits underneath lower levels.
	 */
	public void setLayerLevel(int level); // the level defines the z-level on the stack of draw event (used when calling onDraw on each object)
	public int getLayerLevel(); // get z-level
	

}
