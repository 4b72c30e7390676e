/*
 * Loads one map tile image either from a folder tree on disk, on a background thread, or from a
 * zip archive, at once on the calling thread. For disk tiles the file is looked up under the zoom
 * folder first and then in that folder's immediate subfolders.
 */
package com.dordanor.mapapi;

import android.util.Log;

import com.dordanor.util.ImageCanvas;
import com.dordanor.util.ZipFileManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;

public class TileImage extends ImageCanvas {

	public TileImage(final String path, final int z, final String filename) {
		super(false);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				String imagePath = getExistingFile(path, z, filename);
				if(imagePath != null)
					load_image(imagePath);
				
			}
		}).start();

	}

	/**
	 * The stream is closed in finally whether or not loading failed; read errors are only printed.
	 */
	public TileImage(ZipFileManager zipMgr, int z, String filename) {
		super(false);
		InputStream  fi = null;
		
		try {
			fi = zipMgr.getFile(z, filename); 

			load_image(fi);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if(fi != null){
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	private String getExistingFile(String path, int z, String filename)
	{
		// For example, path "/sd", zoom 5 and "3_4.png" first try "/sd/maps/5/3_4.png".
		path += "/maps/" +  z + "/";	
		String newFileName = path +  filename;

		if (!new File(newFileName).exists()   ) {
			newFileName = null;
			try {
				File  dir = new File(path);
				final FileFilter  filter  = new FileFilter() {
					public boolean accept(File directory) {
						return directory.isDirectory();
					}
				};

				File[] subdirs = dir.listFiles(filter);

				if (subdirs != null && subdirs.length > 0) {
					for (File subdir  : subdirs) {
						Log.i("MapApi", " map_navigator.map_api.Map.shouldStop: " );
						// Returns null as soon as the map view asks loading to stop, so no image
						// is loaded.
						if (MapCanvasView.shouldStop) 
								return null;
						
						String candidate = subdir.getPath()+"/"+filename;
						if (new File(candidate).exists()) {
							return candidate;				
						}
					}
				}   	 
			} catch (Exception e) {
				Log.e("MapApi", e.getMessage());
			}
			
		}
		
		return newFileName;
	}

}
