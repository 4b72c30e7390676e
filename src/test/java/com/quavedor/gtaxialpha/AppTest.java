package com.quavedor.gtaxialpha;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import central.StandInCentral;

import com.quavedor.gtaxialpha.activity.GTaxiMain;
import com.quavedor.gtaxialpha.activity.LoginActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the app as it is joined, talking over loopback to the stand-in central. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The cast holds only when the tests run with ProvisionedApp as the application.
	 */
	protected ProvisionedApp app() {
		return (ProvisionedApp) GTaxiApp._instance;
	}

	protected StandInCentral central() {
		return ProvisionedApp.central;
	}

	/** Runs the main looper until the condition holds, while the app's threads and the central work. */
	protected void until(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds of wall clock, because the app's threads and the central run in real time,
		// not on the paused looper.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets work posted to the main thread run before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A short sleep gives the other threads time instead of spinning.
			Thread.sleep(20);
		}
	}

	protected void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Waits for the central to receive a command that starts with prefix. */
	protected String sent(String prefix) throws InterruptedException {
		String command = central().await(prefix, 10000);
		assertNotNull("central received no " + prefix, command);
		return command;
	}

	protected boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The next screen of this app that the given one started, or null. */
	protected Intent started(Activity from) {
		Intent intent;
		// Intents with no component, such as those for the device's SMS app, are skipped, so only
		// this app's screens are returned.
		do
			intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** Opens the screen that the given one started next (it must be of that class). */
	protected <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = started(from);
		assertNotNull(intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the login screen once the central is reached, and types user and password in. */
	protected LoginActivity typeIn(String user, String password) throws InterruptedException {
		LoginActivity login = open(LoginActivity.class);
		// The test waits for the connection so the login command is not sent before the socket is
		// up.
		assertTrue(central().awaitConnection(10000));
		return typeIn(login, user, password);
	}

	protected LoginActivity typeIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.userId)).setText(user);
		((EditText) login.findViewById(R.id.passwordBox)).setText(password);
		login.findViewById(R.id.connectButton).performClick();
		return login;
	}

	/** Signs driver taxi1 in from the login screen and returns the main screen it opens. */
	protected GTaxiMain signIn() throws InterruptedException {
		LoginActivity login = typeIn("taxi1", "1234");
		// The main screen is looked for only after the sign-in flag is set.
		until(() -> SessionInfo.is_user_sigin);
		return next(login, GTaxiMain.class);
	}
}
