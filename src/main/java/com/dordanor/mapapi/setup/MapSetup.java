/*
 * Holds one process-wide root directory path, defaulting to "/gea", read and replaced through
 * static accessors.
 */
package com.dordanor.mapapi.setup;

public class MapSetup {
	
	private static String directoryRootPath = "/gea";
	
	public static String getDirectoryRootPath() {
		return directoryRootPath;
	}

	public static void setDirectoryRootPath(String directoryRootPath) {
		MapSetup.directoryRootPath = directoryRootPath;
	}	
}
