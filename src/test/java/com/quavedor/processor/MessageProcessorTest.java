/*
 * Checks how a message frame from the central is handled. With the taxi signed in, the message is
 * stored through DataManager, shown as a notification and a toast, rung with the message tone, and
 * listed in NotificationMessage. Before sign-in it is not stored, notified or toasted. sounds
 * reads the private soundPool of the shared SoundUtilities by reflection, and newest returns the
 * text at index 0 of the stored messages, or null when none is stored.
 */
package com.quavedor.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.ListView;
import android.widget.TextView;

import com.quavedor.data.DataManager;
import com.quavedor.data.GTaxiMessage;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.activity.NotificationMessage;
import com.quavedor.util.SoundUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

public class MessageProcessorTest extends AppTest {

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private ShadowSoundPool sounds() throws Exception {
		Field pool = SoundUtilities.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(SoundUtilities._instance));
	}

	private String newest() {
		List<GTaxiMessage> stored = DataManager.getInstance().QMsgControlCenter();
		return stored.isEmpty() ? null : stored.get(0).message;
	}

	@Test
	public void aMessageToASignedInTaxiIsStoredNotifiedSpokenAndRung() throws Exception {
		signIn();
		// Clearing earlier sounds makes the later tone check see only what this message plays, not
		// anything played during sign-in.
		sounds().clearPlayed();
		// The msg fields are agent id, agent name and text, pushed as a d frame.
		central().command("msg 7:Ana:Recoja en la plaza");
		until(() -> "Recoja en la plaza".equals(newest()));
		GTaxiMessage stored = DataManager.getInstance().QMsgControlCenter().get(0);
		assertEquals("7", stored.idAgente);
		assertEquals("Ana", stored.nombreAgente);

		Notification notification = notifications().getNotification(3434);
		assertEquals("GTAXI de Ana", shadowOf(notification).getContentTitle().toString());
		assertEquals("Recoja en la plaza", shadowOf(notification).getContentText().toString());
		assertTrue(toasted("Recoja en la plaza"));
		assertTrue(sounds().wasResourcePlayed(R.raw.message_tone));

		// The notification's pending intent opens NotificationMessage, whose list shows the stored
		// text in its first row.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationMessage.class.getName(), opens.getComponent().getClassName());
		NotificationMessage inbox = Robolectric.buildActivity(NotificationMessage.class, opens).setup().get();
		ListView list = inbox.findViewById(R.id.msgListView);
		assertEquals("Recoja en la plaza",
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	@Test
	public void aMessageBeforeSignInIsDropped() throws Exception {
		// push writes only to connected taxis, so the connection must exist before the frame is
		// sent.
		assertTrue(central().awaitConnection(10000));
		central().command("msg 7:Ana:Antes de entrar");
		// The frame comes before the sign-in's reply on the same connection, so it is handled first.
		signIn();
		assertFalse("Antes de entrar".equals(newest()));
		assertNull(notifications().getNotification(3434));
		assertFalse(toasted("Antes de entrar"));
	}
}
