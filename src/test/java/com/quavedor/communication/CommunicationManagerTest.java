/*
 * Drives CommunicationManager against a loopback ServerSocket that plays the central. The tests
 * check the frame a write puts on the wire, and that a frame arriving in two pieces is delivered
 * once and whole. They also check that a closed connection is reported and makes a later write
 * fail. Each server binds to port 0, so the system picks a free port. The socket named taxi is the
 * server's end of the manager's connection.
 */
package com.quavedor.communication;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.ProvisionedApp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommunicationManagerTest extends AppTest {

	@Test
	public void aWriteSendsTheHeaderAndTheCommandInBase64EndedByEtx() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept below returns only once this manager has connected to the server's port.
			CommunicationManager comm = new CommunicationManager("127.0.0.1", server.getLocalPort(), 3001234567L,
					app().getGPSManager());
			try (Socket taxi = server.accept()) {
				comm.write(Protocol.login_credentials("taxi1", "1234"));
				InputStream in = taxi.getInputStream();
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				int b;
				// Byte 3 (ETX) ends a frame; the bytes before it are the Base64 body.
				while ((b = in.read()) != 3)
					frame.write(b);
				// The decoded frame starts with M, the phone number and the sample fix with two
				// 0.0 fields, each part separated by a pipe. The login command with user and
				// password follows.
				assertEquals("M3001234567|" + ProvisionedApp.LON + "," + ProvisionedApp.LAT + ",0.0,0.0|Ataxi1:1234",
						new String(Base64.decode(frame.toByteArray(), Base64.DEFAULT), "ascii"));
			}
		}
	}

	@Test
	public void aFrameSplitAcrossReadsArrivesWhole() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CommunicationManager comm = new CommunicationManager("127.0.0.1", server.getLocalPort(), 1L,
					app().getGPSManager());
			final List<String> received = new ArrayList<String>();
			comm.setCommEventListener(new CommunicationManager.CommunicationEvent() {
				@Override
				public void OnCommunicationEvent(CommunicationManager.CommunicationEventType type, String data) {
					if (type == CommunicationManager.CommunicationEventType.RECIEVED_DATA)
						received.add(data);
				}
			});
			try (Socket taxi = server.accept()) {
				OutputStream out = taxi.getOutputStream();
				byte[] frame = Base64.encode("e3:7".getBytes("ascii"), Base64.NO_WRAP);
				// Three bytes, then a 200 ms pause, then the rest and the ETX. The body thus tends
				// to reach the manager in separate reads, and it has to hold the first part until
				// the ETX comes.
				out.write(frame, 0, 3);
				out.flush();
				Thread.sleep(200);
				out.write(frame, 3, frame.length - 3);
				out.write(3);
				out.flush();
				until(() -> !received.isEmpty());
				// Exactly one event arrives, holding the decoded text; the partial read raised
				// nothing of its own.
				assertEquals("[e3:7]", received.toString());
			}
		}
	}

	@Test
	public void aConnectionClosedByTheCentralIsReportedAndAWriteOnItFails() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CommunicationManager comm = new CommunicationManager("127.0.0.1", server.getLocalPort(), 1L,
					app().getGPSManager());
			final List<CommunicationManager.CommunicationEventType> events = new CopyOnWriteArrayList<>();
			comm.setCommEventListener((type, data) -> events.add(type));
			// Accepting and closing at once ends the connection from the central's side.
			server.accept().close();
			until(() -> events.contains(CommunicationManager.CommunicationEventType.DISCONNECTED));
			// A write on the closed connection must show up as an ERROR_SENDING_DATA event; an
			// exception here would fail the test.
			comm.write(Protocol.logout());
			until(() -> events.contains(CommunicationManager.CommunicationEventType.ERROR_SENDING_DATA));
		}
	}
}
