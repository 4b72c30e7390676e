package com.quavedor.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.activity.GTaxiMain;
import com.quavedor.gtaxialpha.setup.XmlSetupReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import updatehost.UpdateHost;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class DownloaderTest extends AppTest {

	private static final byte[] APK = "GTaxiAlpha 1.1".getBytes();

	/** Signs in, serves a folder whose version.txt names the given version and presses the settings button. */
	private GTaxiMain update(String version, UpdateHost[] host) throws Exception {
		GTaxiMain main = signIn();
		Path folder = Files.createTempDirectory("update");
		Files.write(folder.resolve("version.txt"), ("appversion=" + version + "\n").getBytes());
		Files.write(folder.resolve("GTaxiAlpha.apk"), APK);
		host[0] = new UpdateHost(URI.create(XmlSetupReader.getInstance().setupinf.getUpdate()).getPort(), folder.toFile());
		host[0].start();
		main.findViewById(R.id.setupButton).performClick();
		return main;
	}

	@Test
	public void aNewerVersionIsSavedAndHandedToTheInstaller() throws Exception {
		UpdateHost[] host = new UpdateHost[1];
		try {
			GTaxiMain main = update("1.1", host);
			Intent[] installer = new Intent[1];
			until(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null
					&& Intent.ACTION_VIEW.equals(installer[0].getAction()));
			File apk = new File(Environment.getExternalStorageDirectory(), "Download/GTaxiAlpha.apk");
			assertEquals(Uri.fromFile(apk), installer[0].getData());
			assertEquals("application/vnd.android.package-archive", installer[0].getType());
			assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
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
			GTaxiMain main = update("1.0", host);
			until(() -> toasted("No se encontro actualización disponible"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Intent intent;
			while ((intent = shadowOf(main).getNextStartedActivity()) != null)
				assertFalse(Intent.ACTION_VIEW.equals(intent.getAction()));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/GTaxiAlpha.apk").exists());
		} finally {
			if (host[0] != null)
				host[0].stop();
		}
	}
}
