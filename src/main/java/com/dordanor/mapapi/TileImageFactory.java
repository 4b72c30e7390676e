/*
 * Single shared factory that builds tile images from either a zip archive or a folder path, using
 * the settings given on the first getInstance call; later arguments are ignored while the instance
 * exists.
 */
package com.dordanor.mapapi;

import com.dordanor.util.MapConfig;
import com.dordanor.util.ZipFileManager;

public class TileImageFactory {

	
	private static boolean google = false;
	private ZipFileManager zFMgr;
	private static String path;
	private static TileImageFactory INSTANCE = null;
	private static String imageFormat;
	
	private TileImageFactory(String name, String imageformat, boolean useZip)
	{
		imageFormat = imageformat;
		if(useZip)
			zFMgr = new ZipFileManager(name);
		else
			path = name;
	}
	
	private static synchronized void createInstance(String name, String imageformat, boolean useZip)
	{
		if(INSTANCE == null)
			INSTANCE = new TileImageFactory(name, imageformat, useZip);
	}
	
	public static TileImageFactory getInstance(String name, String imageformat, boolean useZip)
	{
		if(INSTANCE == null)
			createInstance(name, imageformat, useZip);
		return INSTANCE;
	}
	
	public void setGoogle(boolean googleTrueFalse){
		google = googleTrueFalse;
	}
	
	public TileImage getImageFromPosition(int zoom, int indexX, int indexY)
	{
		String separator = "-";
		
		if(!google){			
			// Non-Google tiles count rows from the other end and use an underscore; with grid size
			// 8, column 3, row 2 and format png the name is "3_6.png", while Google mode gives
			// "3-2.png".
			indexY = MapConfig.getInstance().getGrid_size() - indexY;
			separator = "_";
		}		
				
		String filename =  ""+indexX+ separator +indexY+ "." + imageFormat;
		
		// The zoom folder comes from MapConfig's current zoom.
		return zFMgr != null? 
					new TileImage(zFMgr, MapConfig.getInstance().getZoom(), filename) :
					new TileImage(path, MapConfig.getInstance().getZoom(), filename);	
		
	}
	
	
}
