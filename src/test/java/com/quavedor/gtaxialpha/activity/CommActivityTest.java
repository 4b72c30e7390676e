package com.quavedor.gtaxialpha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavedor.data.DataManager;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

public class CommActivityTest extends AppTest {

	/** Signs in and opens the communications screen from the main screen's button. */
	private CommActivity comm() throws InterruptedException {
		GTaxiMain main = signIn();
		main.findViewById(R.id.commButton).performClick();
		return next(main, CommActivity.class);
	}

	/** The written and predefined messages the central received. */
	private List<String> sentMessages() {
		return central().received().stream().filter(c -> c.startsWith("J")).collect(Collectors.toList());
	}

	private String text(ListView list, int position) {
		// The shadow list has to build its items before an adapter view can be read; the view is
		// taken with nothing to reuse, and each row must be a TextView for the cast.
		shadowOf(list).populateItems();
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	@Test
	public void theCommunicationsScreenOpensFromTheMainScreenAndBackReturnsThere() throws Exception {
		CommActivity comm = comm();
		comm.findViewById(R.id.backButton).performClick();
		assertEquals(GTaxiMain.class.getName(), started(comm).getComponent().getClassName());
		assertTrue(comm.isFinishing());
	}

	@Test
	public void aConfirmedCallRequestSendsBOnceAMinute() throws Exception {
		CommActivity comm = comm();
		// Cleared so the B count below covers only this test's taps, not the sign-in traffic.
		central().clearReceived();
		comm.findViewById(R.id.makecallButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Cancelar", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Solicitar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the looper run what the tap posted before the central is asked for B.
		idleFor(100);
		assertEquals("B", sent("B"));
		assertFalse(dialog.isShowing());

		// A second tap right after the first, well within the minute, must leave the dialog closed
		// and the count of B at one.
		comm.findViewById(R.id.makecallButton).performClick();
		idleFor(500);
		assertFalse(dialog.isShowing());
		assertEquals(1, central().received().stream().filter(c -> c.equals("B")).count());
	}

	@Test
	public void theInboxListsNewestFirstShowsOneAndDeletesAll() throws Exception {
		CommActivity comm = comm();
		central().command("msg 7:Ana:primero");
		central().command("msg 8:Luis:segundo");
		// Waits until both messages are stored and the later one, segundo, is at index 0, before
		// the inbox is opened.
		until(() -> DataManager.getInstance().QMsgControlCenter().size() > 1
				&& "segundo".equals(DataManager.getInstance().QMsgControlCenter().get(0).message));
		comm.findViewById(R.id.msmInboxButton).performClick();
		MessageInboxActivity inbox = next(comm, MessageInboxActivity.class);
		ListView list = inbox.findViewById(R.id.msgListView);
		assertEquals("segundo", text(list, 0));
		assertEquals("primero", text(list, 1));

		ViewSwitcher switcher = inbox.findViewById(R.id.viewSwitcherMsg);
		// Tapping the second row flips the switcher to its detail child, which shows the sender's
		// id 7 rather than the name Ana.
		shadowOf(list).performItemClick(1);
		assertEquals(1, switcher.getDisplayedChild());
		assertEquals("De:\n7\nMensaje:\nprimero", ((TextView) inbox.findViewById(R.id.msgTextView)).getText().toString());
		// Back from the detail only returns to the list; a second back finishes the inbox.
		inbox.findViewById(R.id.backButton).performClick();
		assertEquals(0, switcher.getDisplayedChild());
		assertFalse(inbox.isFinishing());
		inbox.findViewById(R.id.backButton).performClick();
		assertTrue(inbox.isFinishing());

		comm.findViewById(R.id.msmInboxButton).performClick();
		inbox = next(comm, MessageInboxActivity.class);
		// Chooses delete all from the options menu, which finishes the inbox and empties the
		// store.
		inbox.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.delete_all, 0);
		assertTrue(inbox.isFinishing());
		assertTrue(DataManager.getInstance().QMsgControlCenter().isEmpty());
	}

	@Test
	public void aTappedPredefinedMessageIsSent() throws Exception {
		CommActivity comm = comm();
		central().clearReceived();
		comm.findViewById(R.id.predMsmButton).performClick();
		PredefMessageActivity predef = next(comm, PredefMessageActivity.class);
		ListView list = predef.findViewById(R.id.msgListView);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Llegue al sitio", text(list, 1));
		// Position 1 is the text read above; it goes out as J0 followed by the text, and the
		// screen closes.
		shadowOf(list).performItemClick(1);
		assertEquals("J0:Llegue al sitio", sent("J"));
		assertTrue(predef.isFinishing());
		until(() -> toasted("!Mensaje enviado!"));
	}

	@Test
	public void enterSendsAWrittenMessageOnceAndAsksForOneWhenTooShort() throws Exception {
		CommActivity comm = comm();
		central().clearReceived();
		comm.findViewById(R.id.writeMsgMsmButton).performClick();
		WriteMsmActivity write = next(comm, WriteMsmActivity.class);
		EditText box = write.findViewById(R.id.msmEditText);
		// Three characters are too few to send: the screen stays, the text is kept and a toast
		// asks for a message.
		box.setText("Ok!");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		until(() -> toasted("Escriba un mensaje a enviar."));
		assertFalse(write.isFinishing());
		assertEquals("Ok!", box.getText().toString());

		box.setText("Voy tarde");
		// ENTER arrives as a key down and a key up; the count after 300 ms below shows the pair
		// sends the message only once.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("J0:Voy tarde", sent("J"));
		assertTrue(write.isFinishing());
		until(() -> toasted("\u00a1Mensaje enviado!"));
		Thread.sleep(300);
		assertEquals(1, sentMessages().size());
	}

	@Test
	public void theSmsButtonsOpenTheDevicesSmsApp() throws Exception {
		CommActivity comm = comm();
		comm.findViewById(R.id.smsInboxButton).performClick();
		// These intents have no component, so AppTest.started, which skips such intents, cannot
		// return them; the shadow's next started activity is read directly.
		Intent inbox = shadowOf(comm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, inbox.getAction());
		assertEquals("vnd.android-dir/mms-sms", inbox.getType());
		comm.findViewById(R.id.writeSmsButton).performClick();
		Intent write = shadowOf(comm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, write.getAction());
		assertEquals("sms:", write.getDataString());
		assertEquals("", write.getStringExtra("sms_body"));
		assertNull(write.getComponent());
	}
}
