package com.quavedor.gtaxialpha;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import central.StandInCentral;

import com.quavedor.util.Notifier;
import com.quavedor.util.TaskUtil;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

/**
 * GTaxiApp as the tests and the start run it: the device is provisioned first (gea/ on its
 * storage, one GPS fix at the sample town) and the stand-in central listens on setup.xml's port.
 */
public class ProvisionedApp extends GTaxiApp {
	public static final double LON = -74.0123, LAT = 4.0101;
	public static StandInCentral central;

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// The build must set gea.dir and drivers.file as system properties. Without them File
			// gets null and throws.
			Path from = new File(System.getProperty("gea.dir")).toPath();
			Path to = new File(Environment.getExternalStorageDirectory(), "gea").toPath();
			try (Stream<Path> files = Files.walk(from)) {
				// Each file is copied to the same relative place under external storage, with its
				// parent directories created first. Existing copies are overwritten, so each test
				// starts from the same data.
				for (Path p : (Iterable<Path>) files::iterator)
					if (!Files.isDirectory(p))
						Files.copy(p, Files.createDirectories(to.resolve(from.relativize(p)).getParent())
								.resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
			// A new central for each app, so no taxi of an earlier test stays connected.
			if (central != null)
				central.stop();
			central = new StandInCentral(5050, new File(System.getProperty("drivers.file")));
			central.start();
		} catch (BindException e) {
			central = null; // one started by hand already listens there
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// One tile decoded here first: the map's tile threads all decoding first at once can hang the
		// native graphics' one-time setup under Robolectric.
		BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "gea/maps/17/38588_66997.png").getPath());
		// The fix is given before super.onCreate, so the app's start already has the sample town's
		// position.
		fix(LON, LAT, 0, 0);
		// Also before super.onCreate, so the earlier app's leftovers are cleared before this one
		// starts.
		newProcess();
		super.onCreate();
	}

	/** Robolectric keeps statics and threads from test to test: end the earlier app's as its process would end. */
	private static void newProcess() {
		if (_instance != null)
			_instance.getSesionHB().dispose();
		SessionInfo.is_user_sigin = false;
		SessionInfo.user_status = 5;
		try {
			Field notifier = Notifier.class.getDeclaredField("_instance");
			notifier.setAccessible(true);
			notifier.set(null, null);
			Field tasks = TaskUtil.class.getDeclaredField("executor");
			tasks.setAccessible(true);
			ExecutorService executor = (ExecutorService) tasks.get(null);
			// Queued and running tasks are interrupted, and the field is left null as in a fresh
			// process.
			if (executor != null)
				executor.shutdownNow();
			tasks.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Gives the device a GPS fix (speed in m/s). */
	public void fix(double lon, double lat, float bearing, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setBearing(bearing);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) getSystemService(LOCATION_SERVICE)).simulateLocation(location);
	}
}
