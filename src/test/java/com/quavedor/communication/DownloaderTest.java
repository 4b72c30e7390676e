/*
 * Exercises the app's update check, which the main screen's settings button starts. An UpdateHost
 * serves a temporary folder on the port of setup's update URL. A newer version must be saved to
 * Download and handed to an ACTION_VIEW installer intent. The same version, a missing package or
 * an unreachable host must each give the no-update toast and open no installer. After a cancelled
 * wait dialog, a recreated main screen must show a fresh dialog of its own. Each host is stopped
 * in finally so the port is free for the next test.
 */
package com.quavedor.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.activity.GTaxiMain;
import com.quavedor.gtaxialpha.setup.XmlSetupReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updatehost.UpdateHost;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class DownloaderTest extends AppTest {

	/**
	 * Only compared byte for byte, so any content serves as the package.
	 */
	private static final byte[] APK = "GTaxiAlpha 1.1".getBytes();

	/** Signs in, serves a folder whose version.txt names the given version (and the package, unless null) and presses the settings button. */
	private GTaxiMain update(String version, byte[] apk, UpdateHost[] host) throws Exception {
		GTaxiMain main = signIn();
		Path folder = Files.createTempDirectory("update");
		Files.write(folder.resolve("version.txt"), ("appversion=" + version + "\n").getBytes());
		if (apk != null)
			Files.write(folder.resolve("GTaxiAlpha.apk"), apk);
		// Listening on the update URL's port sends the app's request to this folder.
		host[0] = new UpdateHost(URI.create(XmlSetupReader.getInstance().setupinf.getUpdate()).getPort(), folder.toFile());
		host[0].start();
		// The check runs after the click returns, so the tests wait for its results.
		main.findViewById(R.id.setupButton).performClick();
		return main;
	}

	@Test
	public void aNewerVersionIsSavedAndHandedToTheInstaller() throws Exception {
		UpdateHost[] host = new UpdateHost[1];
		try {
			GTaxiMain main = update("1.1", APK, host);
			Intent[] installer = new Intent[1];
			// getNextStartedActivity takes intents off the queue one by one until the ACTION_VIEW
			// one appears.
			until(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null
					&& Intent.ACTION_VIEW.equals(installer[0].getAction()));
			File apk = new File(Environment.getExternalStorageDirectory(), "Download/GTaxiAlpha.apk");
			// The intent names the saved file and the package MIME type, which is what the system
			// installer opens.
			assertEquals(Uri.fromFile(apk), installer[0].getData());
			assertEquals("application/vnd.android.package-archive", installer[0].getType());
			assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
			// The wait dialog must be closed once the package is handed over.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			if (host[0] != null)
				host[0].stop();
		}
	}

	@Test
	public void theSameVersionSaysThereIsNone() throws Exception {
		UpdateHost[] host = new UpdateHost[1];
		try {
			// Version 1.0 is the one installed, so nothing is downloaded.
			GTaxiMain main = update("1.0", APK, host);
			until(() -> toasted("No se encontro actualización disponible"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNoInstaller(main);
			assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/GTaxiAlpha.apk").exists());
		} finally {
			if (host[0] != null)
				host[0].stop();
		}
	}

	private void assertNoInstaller(GTaxiMain main) {
		// Drains every started activity and fails on any ACTION_VIEW among them.
		Intent intent;
		while ((intent = shadowOf(main).getNextStartedActivity()) != null)
			assertFalse(Intent.ACTION_VIEW.equals(intent.getAction()));
	}

	@Test
	public void aFailedFetchOpensNoInstaller() throws Exception {
		UpdateHost[] host = new UpdateHost[1];
		try {
			// version.txt names 1.1 but GTaxiAlpha.apk is not served, so the download fails and
			// the no-update toast shows.
			GTaxiMain main = update("1.1", null, host); // the package is missing
			until(() -> toasted("No se encontro actualización disponible"));
			assertNoInstaller(main);
			host[0].stop(); // then the version file can't be had
			// Clears the earlier toast, so the next wait needs a new one.
			ShadowToast.reset();
			main.findViewById(R.id.setupButton).performClick();
			until(() -> toasted("No se encontro actualización disponible"));
			assertNoInstaller(main);
		} finally {
			if (host[0] != null)
				host[0].stop();
		}
	}

	@Test
	public void aNewMainScreenWaitsInItsOwnDialogAfterACancelledUpdate() throws Exception {
		// the update folder's host takes the request and never answers
		try (ServerSocket silent = new ServerSocket(URI.create(XmlSetupReader.getInstance().setupinf.getUpdate()).getPort(),
				1, InetAddress.getLoopbackAddress())) {
			ActivityController<GTaxiMain> main = Robolectric.buildActivity(GTaxiMain.class).setup();
			main.get().findViewById(R.id.setupButton).performClick();
			ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
			// Cancelling must close the dialog even though the request still hangs.
			wait.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idleFor(0);
			assertFalse(wait.isShowing());
			// recreate rebuilds the activity as a rotation does; the next click must make a new
			// dialog, not reuse the cancelled one.
			main.recreate(); // turned
			main.get().findViewById(R.id.setupButton).performClick();
			ProgressDialog again = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertNotSame(wait, again);
			assertTrue(again.isShowing());
			again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idleFor(0);
			// The activity is torn down before the silent socket closes at the end of the try.
			main.pause().stop().destroy();
		}
	}
}
