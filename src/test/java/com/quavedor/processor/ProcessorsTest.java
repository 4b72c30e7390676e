/*
 * Exercises processors directly. StatProcessor's parsing of stats records is checked on its own.
 * Through the shift processor registered for REQUEST_SHIFT_TAKE, the tests cover the status wait,
 * the shift-number request and its 30 s time-out, and sanction countdowns. signedIn sets the
 * session fields by hand and waits for the central's connection instead of going through the
 * sign-in screens.
 */
package com.quavedor.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.SessionInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ProcessorsTest extends AppTest {

	@Test
	public void statsAreReplacedWholeThenUpdatedByKnownZone() {
		StatProcessor stats = new StatProcessor();
		List<String> shown = new ArrayList<String>();
		stats.setOnStatItemListener(list -> {
			shown.clear();
			for (StatProcessor.StatItem i : list)
				shown.add(i.zone + " " + i.val1 + " " + i.val2 + " " + i.val3);
		});
		// Kind 0 replaces the whole list with zone;v1;v2;v3 records. Kind 1 sets only v1 and kind
		// 2 only v2 and v3, and only of zones already listed, so SUR is ignored. CENTRO 3 1 2
		// becomes 5 1 2; NORTE 4 0 1 becomes 4 2 7.
		stats.process("0:CENTRO;3;1;2,NORTE;4;0;1");
		stats.process("1:CENTRO;5,SUR;9");
		stats.process("2:NORTE;2;7,SUR;1;1");
		assertEquals("[CENTRO 5 1 2, NORTE 4 2 7]", shown.toString());
		stats.process("0:SUR;1;1;1");
		assertEquals("[SUR 1 1 1]", shown.toString());
		// A kind-0 record with no zones empties the list.
		stats.process("0:");
		assertEquals("[]", shown.toString());
	}

	@Test
	public void aRefusedStatusChangesNothingButEndsTheWait() throws Exception {
		signedIn(5);
		// Starts the wait for a status reply. The c2:0 pushed next is the refused form of the
		// central's c2:1.
		shift().create_timer_for_status();
		Thread.sleep(200);
		central().push("c2:0");
		until(() -> ShadowToast.shownToastCount() > 0); // the known status again, well before 30 s
		assertEquals("Usted se encuentra no disponible", ShadowToast.getTextOfLatestToast());
		assertEquals(5, SessionInfo.user_status);
	}

	@Test
	public void anUnansweredShiftRequestRestoresTheNumberAfter30s() throws Exception {
		signedIn(2);
		TextView zone = new TextView(app()), number = new TextView(app());
		Button turn = new Button(app());
		shift().addItems(zone, number, turn);
		until(() -> "...".equals(number.getText().toString())); // the zone reply
		// The first click is answered with the taxi's place in its zone queue, 1 here, as the
		// central counts it for G.
		turn.performClick();
		until(() -> "1".equals(number.getText().toString()));
		Thread.sleep(300); // the ended request's own posts land
		idleFor(0);
		// With the central stopped, the next click shows "..." and gets no reply. At 25 s the
		// button is still disabled; by about 30 s the old number 1 is back and the button is
		// enabled.
		central().stop();
		turn.performClick();
		assertEquals("...", number.getText().toString());
		Thread.sleep(25000);
		idleFor(0);
		assertFalse(turn.isEnabled());
		until(() -> "1".equals(number.getText().toString()) && turn.isEnabled());
	}

	@Test
	public void aPenaltyCountsDaysAndAYearMakesADebtor() throws Exception {
		signedIn(5);
		// 31535999 s is one second short of 365 days, so the text reads 364 days 23 h 59 min and
		// 59 s, or 58 by the time it is read. 31536000 s, exactly 365 days, makes the taxi a
		// debtor.
		central().command("sanction 31535999");
		until(() -> shift().remainingTime().length() > 0);
		assertTrue(shift().remainingTime(),
				shift().remainingTime().matches("364 días 23 horas 59 minutos 5[89] segundos"));
		assertFalse(shift().debtor);
		central().command("sanction 31536000");
		until(() -> shift().debtor);
	}

	@Test
	public void aSecondPenaltyReplacesTheRunningCountdown() throws Exception {
		signedIn(5);
		// sanction 100 shows 1 minute 40 seconds, and sanction 1 then replaces it. After 100 s of
		// looper time only one bare F must have reached the central, so the replaced countdown
		// sent none.
		central().command("sanction 100");
		until(() -> shift().remainingTime().endsWith(" 1 minutos 40 segundos"));
		central().command("sanction 1");
		until(() -> shift().remainingTime().endsWith(" 0 minutos 1 segundos"));
		central().clearReceived();
		idleFor(100000);
		Thread.sleep(500);
		assertEquals(1, central().received().stream().filter("F"::equals).count());
	}

	private void signedIn(int status) throws InterruptedException {
		SessionInfo.is_user_sigin = true;
		SessionInfo.user_status = status;
		assertTrue(central().awaitConnection(10000));
	}

	private ShiftHandlerProcessor shift() {
		return (ShiftHandlerProcessor) app().getProcManager().getProcessor(Protocol.REQUEST_SHIFT_TAKE);
	}
}
