package com.dordanor.util;

import android.graphics.Bitmap;

/**
 * A point drawn on the map. It travels in Intent extras as a Serializable; the icon is a Bitmap,
 * which does not serialize, so a marker read back from a marshalled Intent has no icon and is
 * drawn as MarkerView's plain circles.
 */
public class Marker extends LonLat {

	private static final long serialVersionUID = 1L;

	/** Text shown for the marker in lists (POI name and distance) */
	public String Name;
	/** POI type id from the topology */
	public int typeID;

	/**
	 * Transient because Bitmap does not serialize. After deserialization the icon is null until
	 * setImage.
	 */
	private transient Bitmap icon;
	private String label;
	/** A pivot marker is drawn at its offset without following the map rotation */
	private boolean pivot;

	public Marker(LonLat lonlat) {
		// No icon, no label and not a pivot.
		this(lonlat, null, null, false);
	}

	public Marker(LonLat lonlat, Bitmap icon, String label, boolean pivot) {
		// The coordinates are copied, so later changes to lonlat do not move the marker.
		super(lonlat.getX(), lonlat.getY());
		this.icon = icon;
		this.label = label;
		this.pivot = pivot;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setImage(Bitmap icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public boolean isPivot() {
		return pivot;
	}
}
