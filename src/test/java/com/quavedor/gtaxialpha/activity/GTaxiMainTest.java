package com.quavedor.gtaxialpha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import central.StandInCentral;

import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.ProvisionedApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.gtaxialpha.dialog.StatusDialog;
import com.quavedor.gtaxialpha.service.GTaxiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

public class GTaxiMainTest extends AppTest {
	/**
	 * Start of each penalty countdown message; the days, hours, minutes and seconds follow it.
	 */
	private static final String SANCTIONED = "USTED HA SIDO SANCIONADO POR UN PERIODO DE:\n";

	@Test
	public void theSignalIconShowsALostConnectionUntilARetryConnects() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		GTaxiMain main = open(GTaxiMain.class);
		assertTrue(central().awaitConnection(10000));
		// Dropping the link must show no signal on both open screens, read from the signal
		// button's pressed state.
		central().drop();
		until(() -> noSignal(login) && noSignal(main));
		central().stop();
		idleFor(10000); // the first retry is refused
		// The sleep lets the refused attempt finish off the main thread, and idleFor(0) runs what
		// it posted; the icon must still show no signal.
		Thread.sleep(500);
		idleFor(0);
		assertTrue(noSignal(main));
		// A new central on the same port and drivers file; assigning it to ProvisionedApp.central
		// makes central() return it and lets the next app stop it.
		ProvisionedApp.central = new StandInCentral(5050, new File(System.getProperty("drivers.file")));
		central().start();
		// Ten more seconds of looper time bring the next retry, which now connects both screens.
		idleFor(10000);
		until(() -> !noSignal(login) && !noSignal(main));
		assertTrue(central().awaitConnection(10000));
	}

	@Test
	public void theStatusButtonChangesTheStatusAndKeepsItsImage() throws Exception {
		GTaxiMain main = available(signedIn());
		assertEquals("F", got("F"));
		assertTrue(toasted("Usted se encuentra disponible"));
		assertEquals(R.drawable.turn_avaliable, statusImage(main));
		// A newly opened main screen shows the same image, so the status outlives the screen that
		// set it.
		assertEquals(R.drawable.turn_avaliable, statusImage(open(GTaxiMain.class)));
		central().clearReceived();
		main.findViewById(R.id.enableButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.availableButton).performClick();
		Thread.sleep(300);
		// Choosing the status already held sends no second F; await with no wait only reads what
		// was already received.
		assertNull(central().await("F", 0));
		main.findViewById(R.id.enableButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.notAvailableButton).performClick();
		got("H");
		until(() -> "NO DISPONIBLE".equals(text(main, R.id.statusText)));
		assertEquals(R.drawable.turn_not_avaliable, statusImage(main));
	}

	@Test
	public void aPenaltyCountsDownInItsDialogAndEndsAvailable() throws Exception {
		GTaxiMain main = signedIn();
		central().command("sanction 90");
		until(() -> "SANCIONADO".equals(text(main, R.id.statusText)));
		assertTrue(toasted("Usted se encuentra Sancionado"));
		assertEquals(R.drawable.turn_sanctioned, statusImage(main));
		main.findViewById(R.id.enableButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(ShadowDialog.getLatestDialog() instanceof StatusDialog);
		// 90 seconds read as 1 minute 30 seconds; 29 is accepted too, in case a second passes
		// before the message is read.
		assertTrue(shadowOf(dialog).getMessage().toString(),
				shadowOf(dialog).getMessage().toString().matches(SANCTIONED + "0 días 0 horas 1 minutos (30|29) segundos"));
		idleFor(10000);
		// Ten seconds of looper time later the count reads 20 or 19.
		assertTrue(shadowOf(dialog).getMessage().toString().matches(SANCTIONED + "0 días 0 horas 1 minutos (20|19) segundos"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		central().clearReceived();
		// 10 plus 80 seconds outlasts the 90-second penalty, so it ends: F is sent and the status
		// returns to DISPONIBLE.
		idleFor(80000);
		got("F");
		until(() -> "DISPONIBLE".equals(text(main, R.id.statusText)));
		// 31536000 seconds is 365 days of 86400 seconds; for this penalty the dialog shows a fixed
		// message instead of a countdown.
		central().command("sanction 31536000");
		until(() -> "SANCIONADO".equals(text(main, R.id.statusText)));
		main.findViewById(R.id.enableButton).performClick();
		assertEquals("USTED HA SIDO SANCIONADO POR MORA EN EL PAGO",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theTurnButtonAsksForAShiftOnlyWhileAvailable() throws Exception {
		GTaxiMain main = signedIn();
		TextView shift = (TextView) main.findViewById(R.id.shiftText);
		main.findViewById(R.id.turnButton).performClick();
		Thread.sleep(300);
		// While the taxi is not available the button sends no G and the shift stays 0.
		assertNull(central().await("G", 0));
		assertEquals("0", shift.getText().toString());
		available(main);
		main.findViewById(R.id.turnButton).performClick();
		// Right after the tap the shift reads ... and the button stays disabled until the reply
		// gives shift 1.
		assertEquals("...", shift.getText().toString());
		assertFalse(main.findViewById(R.id.turnButton).isEnabled());
		assertEquals("G", got("G"));
		until(() -> "1".equals(shift.getText().toString()) && main.findViewById(R.id.turnButton).isEnabled());
		// After a pause the shift still reads 1, so nothing later overwrites the reply.
		Thread.sleep(300);
		idleFor(0);
		assertEquals("1", shift.getText().toString());
	}

	@Test
	public void theZoneFollowsTheFixAndIsReportedWhileAvailable() throws Exception {
		LoginActivity login = typeIn("taxi1", "1234");
		until(() -> SessionInfo.is_user_sigin);
		Thread.sleep(3500); // a GPS tick places the taxi before the main screen shows
		idleFor(0);
		GTaxiMain main = next(login, GTaxiMain.class);
		assertEquals("CENTRO", text(main, R.id.zoneNameText));
		app().fix(-74.0123, 4.0250, 0, 0);
		until(() -> "ZONA GENÉRICA".equals(text(main, R.id.zoneNameText)));
		// At latitude 4.0250 the fix is outside both zones, and no P is sent while the taxi is not
		// available.
		assertNull(central().await("P", 0));
		app().fix(ProvisionedApp.LON, ProvisionedApp.LAT, 0, 0);
		until(() -> "CENTRO".equals(text(main, R.id.zoneNameText)));
		available(main);
		// The second field is 1 here, CENTRO's id in the sample zones, followed by the fix's
		// longitude and latitude.
		assertEquals("P-1:1:-74.0123:4.0101", got("P-1"));
		until(() -> "CENTRO".equals(text(main, R.id.zoneNameText)));
		app().fix(-74.0123, 4.0160, 0, 0);
		// Latitude 4.0160 lies in NORTE, whose id is 2, and is written as 4.016.
		assertEquals("P1:2:-74.0123:4.016", got("P1"));
		until(() -> "NORTE".equals(text(main, R.id.zoneNameText))
				&& "...".equals(text(main, R.id.shiftText)) && main.findViewById(R.id.turnButton).isEnabled());
		main.findViewById(R.id.mapButton).performClick();
		assertEquals("NORTE", text(next(main, MapGeaGtaxiActivity.class), R.id.zoneNameText));
	}

	@Test
	public void leavingANamedZoneSendsAHeartbeatAtOnce() throws Exception {
		GTaxiMain main = signedIn();
		until(() -> "CENTRO".equals(text(main, R.id.zoneNameText))); // its heartbeat now every 5 min
		app().fix(-74.0123, 4.0250, 0, 0);
		until(() -> "ZONA GENÉRICA".equals(text(main, R.id.zoneNameText)));
		got("K"); // rescheduled to every 60 s, the first at once (long before the fixed first minute)
	}

	@Test
	public void theStatisticsScreenShowsARowPerZoneAndGoesBack() throws Exception {
		GTaxiMain main = signedIn();
		// Q0 goes out after sign-in; the pause and idle let its reply reach the app before the
		// statistics screen opens.
		got("Q0");
		Thread.sleep(500);
		idleFor(0);
		main.findViewById(R.id.statsButton).performClick();
		StatsActivity stats = next(main, StatsActivity.class);
		TableLayout table = (TableLayout) stats.findViewById(R.id.tableContainer);
		until(() -> table.getChildCount() > 1);
		assertEquals(2, table.getChildCount());
		TableRow row = (TableRow) table.getChildAt(1);
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 4; i++)
			cells.append(((TextView) row.getChildAt(i)).getText()).append('|');
		// Cells 0 to 3 of the single data row: the central's default zone with counts 1, 0 and 0.
		assertEquals(StandInCentral.DEFAULT_ZONE + "|1|0|0|", cells.toString());
		// w0 carries a list of zones, each zone's fields split by ';', and replaces the default
		// row; w1 then changes CENTRO's first count from 3 to 7 in place.
		central().push("w0:CENTRO;3;2;1,NORTE;5;4;0");
		central().push("w1:CENTRO;7");
		until(() -> "7".equals(((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString()));
		assertEquals(3, table.getChildCount()); // the header and one row per zone, once
		stats.findViewById(R.id.backButton).performClick();
		assertEquals(GTaxiMain.class.getName(), started(stats).getComponent().getClassName());
		assertTrue(stats.isFinishing());
	}

	@Test
	public void exitAsksThenLogsOutAndEndsTheProcess() throws Exception {
		GTaxiMain main = signedIn();
		central().clearReceived();
		main.findViewById(R.id.exitButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Está seguro que desea abandonar la aplicación y cerrar sesión?", shadowOf(dialog).getMessage());
		// Cancelling sends no M and leaves the process alive.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		Thread.sleep(300);
		assertNull(central().await("M", 0));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Back asks the same question; confirming sends M and then H and kills the process.
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		got("M");
		got("H");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Clears the kill record so later tests in the same run do not see it.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void signingInStartsTheForegroundService() throws Exception {
		assertNull(shadowOf(app()).getNextStartedService());
		signIn();
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull(intent);
		assertEquals(GTaxiService.class.getName(), intent.getComponent().getClassName());
		// Creating the service puts it in the foreground under notification id 4561, with a
		// notification.
		GTaxiService service = Robolectric.buildService(GTaxiService.class, intent).create().get();
		assertEquals(4561, shadowOf(service).getLastForegroundNotificationId());
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}

	/** Waits, running the main looper, for the central to receive a command that starts with prefix. */
	private String got(String prefix) throws InterruptedException {
		// Unlike sent, this keeps the main looper running while it waits; the await with no wait
		// then returns the command already received.
		until(() -> central().received().stream().anyMatch(c -> c.startsWith(prefix)));
		return central().await(prefix, 0);
	}

	/** Signs taxi1 in and waits for the "not available" reply that follows. */
	private GTaxiMain signedIn() throws InterruptedException {
		GTaxiMain main = signIn();
		// 1.5 s of looper time lets the not-available report that follows sign-in go out, so its
		// reply toast can show.
		idleFor(1500);
		until(() -> toasted("Usted se encuentra no disponible"));
		return main;
	}

	/** Reports available through the status dialog and waits for the zone reply that follows. */
	private GTaxiMain available(GTaxiMain main) throws InterruptedException {
		main.findViewById(R.id.enableButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.availableButton).performClick();
		until(() -> "DISPONIBLE".equals(text(main, R.id.statusText)));
		got("P");
		until(() -> "...".equals(text(main, R.id.shiftText)));
		return main;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean noSignal(Activity screen) {
		return screen.findViewById(R.id.signalImageButton).isPressed();
	}

	private static int statusImage(Activity screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.statusImageView)).getDrawable()).getCreatedFromResId();
	}
}
