/*
 * Drives the service-offer flow against the central reached through central(). An offer opens
 * NewServiceActivity, and accepting it opens ServiceConfirmationActivity. From there the tests
 * cover the token, the countdown, voucher validation, and cancellation by the driver or the
 * customer. offer signs in only on its first call in a test and keeps the main screen in main, so
 * a test that asks for two confirmations reuses one session. await takes the next started intent,
 * checks its target class, builds that screen with Robolectric and keeps its controller in shown.
 * Each test checks both the commands the central records and what the screens and toasts show.
 */
package com.quavedor.gtaxialpha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import central.StandInCentral;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.dialog.AddressDialog;
import com.quavedor.gtaxialpha.dialog.TicketConfirmation;
import com.quavedor.util.SoundUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Service offers from the stand-in central: offer, acceptance, confirmation, voucher, cancellations. */
public class ServiceOfferTest extends AppTest {
	/**
	 * The central splits an offer's fields on ':', so the address must hold none. The offer screen
	 * shows its comma as a space, while the address dialog shows it unchanged.
	 */
	private static final String ADDRESS = "Calle 10 # 5-20,(Frente al parque)";
	/**
	 * JUnit makes a new instance for each test, so this starts null in every test and is set by
	 * the first offer.
	 */
	private GTaxiMain main;
	/** The screen await opened last. */
	private ActivityController<? extends Activity> shown;

	/** Signs in (once), waits for the "not available" status, and has the central offer the service. */
	private NewServiceActivity offer(String id) throws Exception {
		if (main == null) {
			main = signIn();
			idleFor(1500);
			// The central answers the app's H with c5:1. The next line waits for the status text
			// that follows it, before any offer goes out.
			sent("H");
			until(() -> text(main, R.id.statusText).equals("NO DISPONIBLE"));
		}
		// The central counts the offer toward its zone, CENTRO, and pushes it as an f frame to
		// every connected taxi.
		central().command("offer " + id + ":" + ADDRESS + ":CENTRO");
		return await(main, NewServiceActivity.class);
	}

	/** Accepts the offer and opens the confirmation screen that the central's "g" reply brings. */
	private ServiceConfirmationActivity confirmation(String id) throws Exception {
		// Clicking close accepts the offer. The app sends C id:1, and the central answers with a g
		// frame carrying the token and the offer timeout; that reply starts the confirmation
		// screen.
		offer(id).findViewById(R.id.closeButton).performClick();
		return await(main, ServiceConfirmationActivity.class);
	}

	private <T extends Activity> T await(Activity from, Class<T> screen) throws InterruptedException {
		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] intent = new Intent[1];
		until(() -> (intent[0] = started(from)) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		shown = Robolectric.buildActivity(screen, intent[0]).setup();
		T opened = screen.cast(shown.get());
		idleFor(0);
		return opened;
	}

	private static String text(Object in, int id) {
		// Works for an activity or a dialog; any other object fails the cast to Dialog.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Taps the keys of the screen's number keyboard. */
	private static void type(Activity screen, String keys) {
		KeyboardView kv = (KeyboardView) screen.findViewById(R.id.keyboardview);
		// Each character's key is found by its first code, with '<' mapped to the delete key. A
		// character with no matching key taps nothing.
		for (char c : keys.toCharArray())
			for (Keyboard.Key key : kv.getKeyboard().getKeys())
				if (key.codes[0] == (c == '<' ? Keyboard.KEYCODE_DELETE : c)) {
					// Key positions are relative to the keyboard's content, so the view's padding
					// is added to reach the key's centre. The up event follows the down 50 ms
					// later.
					float x = kv.getPaddingLeft() + key.x + key.width / 2f, y = kv.getPaddingTop() + key.y + key.height / 2f;
					long t = SystemClock.uptimeMillis();
					kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					kv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				}
	}

	@Test
	public void anOfferShowsZoneAndAddressAndAcceptingSendsC1() throws Exception {
		NewServiceActivity offer = offer("4521");
		assertEquals("CENTRO", text(offer, R.id.zoneNameText));
		assertEquals("Calle 10 # 5-20 (Frente al parque)", text(offer, R.id.addressText));
		// soundPool is private in SoundUtilities, so reflection reads it from the shared instance
		// to check the offer tone on its shadow.
		java.lang.reflect.Field pool = SoundUtilities.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(SoundUtilities._instance)).wasResourcePlayed(R.raw.oferta_servicio));
		offer.findViewById(R.id.closeButton).performClick();
		// The progress bar shows while the acceptance waits for the central's reply.
		assertEquals(View.VISIBLE, offer.findViewById(R.id.serviceProgressBar).getVisibility());
		assertEquals("C4521:1", sent("C4521"));
		until(offer::isFinishing); // the central's "g" closes it
	}

	@Test
	public void anUnansweredOfferIsRefusedAfter8Seconds() throws Exception {
		NewServiceActivity offer = offer("4522");
		long start = System.currentTimeMillis();
		until(offer::isFinishing);
		// Only a lower bound of 6.5 s is checked, below the 8 s of the test's name.
		assertTrue(System.currentTimeMillis() - start > 6500);
		// A timed-out offer is declined with C id:0, which the central leaves unanswered.
		assertEquals("C4522:0", sent("C4522"));
	}

	@Test
	public void aTurnedOfferIsStillRefusedOnceAfter8Seconds() throws Exception {
		offer("4529");
		// recreate destroys the offer screen and builds it again from the same intent, as a
		// rotation does; the new screen must still time out.
		shown.recreate();
		NewServiceActivity again = (NewServiceActivity) shown.get();
		until(again::isFinishing);
		// The extra real-time wait leaves room for any second refusal to arrive before exactly one
		// C4529:0 is required.
		Thread.sleep(1500);
		assertEquals(1, central().received().stream().filter(c -> c.equals("C4529:0")).count());
	}

	@Test
	public void anOfferGivenToAnotherTaxiIsClosed() throws Exception {
		NewServiceActivity offer = offer("4523");
		// taken pushes an r frame with the offer's id.
		central().command("taken 4523");
		until(offer::isFinishing);
		assertTrue(toasted("El servicio ofertado fu\u00e9 asignado a otro veh\u00edculo."));
		// With a zero timeout, await scans the received commands once and returns at once, so this
		// checks that no C4523 command of any kind was sent.
		assertNull(central().await("C4523", 0));
	}

	@Test
	public void anAcceptedOfferOpensTheConfirmationWithItsCountdown() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4524");
		// The app also sends R with the id, which the central does not answer.
		assertEquals("R4524", sent("R4524"));
		assertEquals("BUSCANDO SERVICIO", text(main, R.id.statusText));
		assertEquals("4524", text(conf, R.id.idText));
		assertEquals("04:59", text(conf, R.id.watchTextView)); // just under 300 s
		// One second of looper time moves the countdown by one.
		idleFor(1000);
		assertEquals("04:58", text(conf, R.id.watchTextView));
		// Tapping the address opens an AddressDialog showing the address unchanged, comma
		// included.
		conf.findViewById(R.id.addressTextView).performClick();
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom instanceof AddressDialog && zoom.isShowing());
		assertEquals(ADDRESS, text(zoom, R.id.tv_address));
	}

	@Test
	public void theCountdownTurnsRedUnderAMinuteAndAtZeroSendsF10() throws Exception {
		// A 62 s timeout in the g reply starts the clock at 01:01, as 300 s gave 04:59. One second
		// later it reads 01:00 in black, and the next second 00:59 in red, so red starts below one
		// minute.
		central().setOfferTimeout(62);
		ServiceConfirmationActivity conf = confirmation("4525");
		TextView watch = (TextView) conf.findViewById(R.id.watchTextView);
		idleFor(1000);
		assertEquals("01:00", watch.getText().toString());
		assertEquals(Color.BLACK, watch.getCurrentTextColor());
		idleFor(1000);
		assertEquals("00:59", watch.getText().toString());
		assertEquals(Color.RED, watch.getCurrentTextColor());
		// 59 more seconds bring it to 00:00 with no F10 yet. The tick after that sends F10 with
		// the id.
		idleFor(59000);
		assertNull(central().await("F10", 0));
		idleFor(1000);
		assertEquals("F10:4525", sent("F10"));
	}

	@Test
	public void theRightTokenConfirmsTheServiceAndAsksAShift() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4526");
		// tokenFor gives the same token the central put in its g reply. The extra 7 then delete
		// check that delete removes the last typed digit.
		type(conf, StandInCentral.tokenFor("4526") + "7<");
		assertEquals(StandInCentral.tokenFor("4526"), text(conf, R.id.tokenBox));
		conf.findViewById(R.id.confirmButton).performClick();
		// E id:1 reports a matching token, and the central answers with i id:4.
		assertEquals("E4526:1", sent("E4526"));
		assertEquals("...", text(main, R.id.shiftText));
		assertTrue(conf.isFinishing());
		assertEquals(GTaxiMain.class.getName(), started(conf).getComponent().getClassName());
		// Once the service is confirmed the countdown stops: three seconds later its text is
		// unchanged.
		String left = text(conf, R.id.watchTextView);
		idleFor(3000);
		assertEquals(left, text(conf, R.id.watchTextView));
		until(() -> text(main, R.id.statusText).equals("EN SERVICIO")); // the central's "i4526:4"
	}

	@Test
	public void anEmptyOrWrongTokenIsRefusedAndGetCodeShowsItOnce() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4527");
		// An empty token is refused on the screen with a toast.
		conf.findViewById(R.id.confirmButton).performClick();
		idleFor(100);
		assertTrue(toasted("El campo c\u00f3digo no puede estar vacio"));
		// A wrong token is still reported to the central, as E id:0, and the screen stays open for
		// another try.
		type(conf, "1");
		conf.findViewById(R.id.confirmButton).performClick();
		assertEquals("E4527:0", sent("E4527"));
		idleFor(100);
		assertTrue(toasted("El token ingresado no coincide, intentelo nuevamente"));
		assertFalse(conf.isFinishing());
		// Get code shows the token from the g reply, then disables itself, so it works once.
		conf.findViewById(R.id.getCodeButton).performClick();
		assertEquals(StandInCentral.tokenFor("4527"), text(conf, R.id.codeTextView));
		assertFalse(conf.findViewById(R.id.getCodeButton).isEnabled());
	}

	/**
	 * Fills and confirms the voucher dialog. The newest dialog must then be a showing progress
	 * dialog, which callers take right after to check it closes.
	 */
	private TicketConfirmation validate(TicketConfirmation ticket, String code, String value) {
		((EditText) ticket.findViewById(R.id.codeBox)).setText(code);
		((EditText) ticket.findViewById(R.id.valueBox)).setText(value);
		ticket.findViewById(R.id.confirmButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		return ticket;
	}

	@Test
	public void aVoucherIsValidatedOnceThenAlreadyRegistered() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4528");
		conf.findViewById(R.id.validateTicket).performClick();
		TicketConfirmation ticket = validate((TicketConfirmation) ShadowDialog.getLatestDialog(), "9001", "15000");
		Dialog progress = ShadowDialog.getLatestDialog();
		// The voucher goes out as T id:code:value. The central keeps every code in a set, so it
		// answers z1 the first time it sees a code and z2 after that.
		assertEquals("T4528:9001:15000", sent("T4528"));
		until(() -> toasted("La operaci\u00f3n fue exitosa, el Vale v\u00e1lido"));
		assertFalse(progress.isShowing());
		assertFalse(ticket.isShowing());
		// Once the reply is handled, no ticket processor remains registered in the processor
		// manager.
		assertNull(app().getProcManager().getProcessor(Protocol.TICKET_CONFIRM_SERVICE));

		// The same code again gets z2: the already-registered toast, with the voucher dialog left
		// open.
		conf.findViewById(R.id.validateTicket).performClick();
		ticket = validate((TicketConfirmation) ShadowDialog.getLatestDialog(), "9001", "15000");
		until(() -> toasted(" Su Vale ya se encuentra registrado."));
		assertTrue(ticket.isShowing());
	}

	@Test
	public void aVoucherWithoutReplyTimesOutAfter30Seconds() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4529");
		conf.findViewById(R.id.validateTicket).performClick();
		TicketConfirmation ticket = (TicketConfirmation) ShadowDialog.getLatestDialog();
		// Stopping the central closes every connection, so the validation below gets no reply.
		central().stop();
		Thread.sleep(200);
		validate(ticket, "9002", "8000");
		Dialog progress = ShadowDialog.getLatestDialog();
		// At 29 s the progress dialog is still up. At 30 s it closes with a time-out toast, and
		// the voucher dialog stays open.
		idleFor(29000);
		assertTrue(progress.isShowing());
		idleFor(1000);
		assertFalse(progress.isShowing());
		assertTrue(toasted("El limite de tiempo de validaci\u00f3n ha sido superado"));
		assertTrue(ticket.isShowing());
	}

	private ServiceCancelActivity cancelScreen(ServiceConfirmationActivity conf) throws Exception {
		// Opens the cancel screen from the confirmation and requires its list to hold five
		// reasons.
		conf.findViewById(R.id.cancelButton).performClick();
		ServiceCancelActivity cancel = await(conf, ServiceCancelActivity.class);
		ListView reasons = (ListView) cancel.findViewById(R.id.cancelItemList);
		assertEquals(5, reasons.getAdapter().getCount());
		return cancel;
	}

	@Test
	public void theDriverCancelsWithTheCodeTheCentralSends() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4530");
		ServiceCancelActivity cancel = cancelScreen(conf);
		// Reporting with no reason picked is refused with a toast.
		cancel.findViewById(R.id.reportButton).performClick();
		assertTrue(toasted("No ha seleccionado ning\u00fan motivo de cancelaci\u00f3n"));
		shadowOf((ListView) cancel.findViewById(R.id.cancelItemList)).clickFirstItemContainingText("CLIENTE CANCELO");
		// The code request goes out as J0:reason;id. The central matches reason;id after the first
		// colon and replies with a d message whose code is cancelCodeFor(id). For 4530: 4530 |
		// 2265 = 6651, so the code is 51.
		cancel.findViewById(R.id.getCodeButton).performClick();
		assertEquals("J0:CLIENTE CANCELO;4530", sent("J0"));
		until(() -> toasted("Codigo de cancelacion del servicio 4530 es 51"));
		((EditText) cancel.findViewById(R.id.tokenBox)).setText("15");
		cancel.findViewById(R.id.reportButton).performClick();
		assertTrue(toasted("El c\u00f3digo ingresado no coincide, intentelo nuevamente"));
		assertNull(central().await("L", 0));
		((EditText) cancel.findViewById(R.id.tokenBox)).setText("51");
		cancel.findViewById(R.id.reportButton).performClick();
		assertEquals("L4530:4", sent("L"));
		assertTrue(cancel.isFinishing());
		assertEquals(GTaxiMain.class.getName(), started(cancel).getComponent().getClassName());
		until(conf::isFinishing);
		until(() -> text(main, R.id.statusText).equals("NO DISPONIBLE")); // the central's "j4530:5"
	}

	@Test
	public void theCancelCodeIsAskedTwiceAtMostAndBackReturnsToTheConfirmation() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4531");
		ServiceCancelActivity cancel = cancelScreen(conf);
		// Asking for the code before picking a reason is refused with a toast.
		cancel.findViewById(R.id.getCodeButton).performClick();
		assertTrue(toasted("Usted debe seleccionar una opci\u00f3n de la Lista.."));
		shadowOf((ListView) cancel.findViewById(R.id.cancelItemList)).clickFirstItemContainingText("TRAFICO PESADO");
		// Of three clicks only two requests go out, and the button is then disabled.
		for (int i = 0; i < 3; i++)
			cancel.findViewById(R.id.getCodeButton).performClick();
		// A real-time pause lets the central's connection thread record what was sent before the
		// count.
		Thread.sleep(300);
		assertEquals(2, central().received().stream().filter(c -> c.equals("J0:TRAFICO PESADO;4531")).count());
		assertFalse(cancel.findViewById(R.id.getCodeButton).isEnabled());
		cancel.findViewById(R.id.backButton).performClick();
		assertTrue(cancel.isFinishing());
		Intent back = started(cancel);
		assertEquals(ServiceConfirmationActivity.class.getName(), back.getComponent().getClassName());
		// the one confirmation comes back to the front (a new one would have no service)
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, conf.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		// a later service may ask for its code again
		ServiceCancelActivity next = cancelScreen(confirmation("4532"));
		// The next service's cancel screen starts with the button enabled, so the limit of two
		// does not carry over.
		assertTrue(next.findViewById(R.id.getCodeButton).isEnabled());
	}

	@Test
	public void theCustomerCancelsTheService() throws Exception {
		ServiceConfirmationActivity conf = confirmation("4533");
		// cancelled 5 pushes u5. The app closes the confirmation, shows two toasts and returns to
		// the main screen, whose status then reads NO DISPONIBLE.
		central().command("cancelled 5");
		until(conf::isFinishing);
		assertTrue(toasted("El servicio asignado, fu\u00e9 cancelado por el usuario. Por favor no ir"));
		assertTrue(toasted("EL SERVICIO FU\u00c9 CANCELADO POR EL USUARIO, POR FAVOR NO IR"));
		assertEquals(GTaxiMain.class.getName(), started(conf).getComponent().getClassName());
		until(() -> text(main, R.id.statusText).equals("NO DISPONIBLE"));
	}
}
