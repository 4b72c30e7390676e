package com.quavedor.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage roots of the device: "sdCard" is its external storage, "externalSdCard" a second card
 * where the device names one (SECONDARY_STORAGE).
 */
public class ExternalStorage {

	public static Map<String, File> getAllStorageLocations() {
		Map<String, File> locations = new HashMap<String, File>();
		// Always put, whatever the state of the storage.
		locations.put("sdCard", Environment.getExternalStorageDirectory());
		String secondary = System.getenv("SECONDARY_STORAGE");
		// Used only when the variable is set and names an existing directory. A value listing
		// several paths is not one directory and is skipped.
		if (secondary != null && new File(secondary).isDirectory())
			locations.put("externalSdCard", new File(secondary));
		return locations;
	}
}
