/*
 * Map marker with a position; Name and typeID are set separately.
 */
package com.quavedor.data;

import com.dordanor.util.LonLat;

public class MarkerType
{
	public String Name;
	public LonLat lonLat;
	public int typeID;
	
	public MarkerType (LonLat lonLat)
	{
		this.lonLat = lonLat;
	}
}
