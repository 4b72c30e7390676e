package com.quavedor.gtaxialpha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.quavedor.data.DataManager;
import com.quavedor.data.Drivers;
import com.quavedor.gtaxialpha.AppTest;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.SessionInfo;

import org.junit.Test;

import java.util.List;

public class LoginActivityTest extends AppTest {

	@Test
	public void aRightPasswordSignsTheDriverInAndReportsNotAvailable() throws Exception {
		GTaxiMain main = signIn();
		assertEquals("Ataxi1:1234", sent("A"));
		List<Drivers> drivers = DataManager.getInstance().QDrivers();
		assertEquals("Carlos", drivers.get(drivers.size() - 1).nombres);
		// H follows only after 1.5 s of looper time.
		idleFor(1500);
		sent("H");
		assertFalse(main.isFinishing());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		LoginActivity login = typeIn("taxi1", "9999");
		until(() -> toasted("Usuario Invalido Intente Nuevamente"));
		assertFalse(SessionInfo.is_user_sigin);
		assertNull(started(login));
	}

	@Test
	public void anEmptyFieldSendsNothing() throws Exception {
		LoginActivity login = typeIn("taxi1", "");
		assertTrue(toasted("Ingrese su nombre de usuario y/o contraseña."));
		Thread.sleep(300);
		// The empty password is caught on the device: after 300 ms the central still has no A.
		assertNull(central().await("A", 0));
	}

	@Test
	public void noReplyTimesOut() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		assertTrue(central().awaitConnection(10000));
		// With the central stopped the attempt gets no reply, and 20 s of looper time reach the
		// check's timeout.
		central().stop();
		Thread.sleep(200);
		typeIn(login, "taxi1", "1234");
		idleFor(20000);
		assertTrue(toasted("Se ha superado el tiempo de comprobación."));
	}

	@Test
	public void aLoginReplyBeforeAnyAttemptIsOnlyShown() throws Exception {
		open(LoginActivity.class);
		assertTrue(central().awaitConnection(10000));
		central().push("aAcceso denegado, usuario o clave incorrectos");
		until(() -> toasted("Usuario Invalido Intente Nuevamente"));
	}
}
