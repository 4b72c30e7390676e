/*
 * Checks how PredefMessages cuts its text: ';' ends each record and ',' splits a record into the
 * id, kept in idAgente, and the message; empty or null text gives null, not an empty array.
 */
package com.quavedor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PredefMessagesTest {

	@Test
	public void theTextSplitsIntoIdAndTextPairs() {
		GTaxiMessage[] messages = new PredefMessages("101", "1,Voy en camino;2,Llegue al sitio").getMessages(',', ';');
		assertEquals(2, messages.length);
		assertEquals("1", messages[0].idAgente);
		assertEquals("Voy en camino", messages[0].message);
		assertEquals("2", messages[1].idAgente);
		assertEquals("Llegue al sitio", messages[1].message);
		assertNull(new PredefMessages("101", "").getMessages(',', ';'));
		assertNull(new PredefMessages("101", null).getMessages(',', ';'));
	}
}
