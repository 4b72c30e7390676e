/*
 * Checks two storage rules of the DataManager singleton: the control-center inbox is capped and
 * kept newest first, and storing a status list again with a known id returns INSERT_OK and leaves
 * the new name stored.
 */
package com.quavedor.data;

import static org.junit.Assert.assertEquals;

import com.quavedor.gtaxialpha.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataManagerTest extends AppTest {

	@Test
	public void theInboxKeepsTheNewestTwentyMessagesNewestFirst() {
		DataManager data = DataManager.getInstance();
		for (int i = 1; i <= 25; i++)
			data.IMsgControlCenter("7", "Ana", "m" + i, 20);
		List<GTaxiMessage> stored = data.QMsgControlCenter();
		assertEquals(20, stored.size());
		assertEquals("m25", stored.get(0).message);
		// Of m1 to m25 the five oldest are dropped, so index 0 holds m25 and index 19 holds m25
		// minus 19, which is m6.
		assertEquals("m6", stored.get(19).message);
	}

	@Test
	public void aStoredStatusTakesItsNewName() {
		DataManager data = DataManager.getInstance();
		ArrayList<Status> list = new ArrayList<Status>();
		list.add(new Status("9", "EN PAUSA"));
		data.IStatus(list);
		list.set(0, new Status("9", "EN DESCANSO"));
		assertEquals(DataManager.INSERT_OK, data.IStatus(list));
		Status stored = data.QStatus().get(data.QStatus().size() - 1);
		assertEquals("9 EN DESCANSO", stored.id + " " + stored.name);
	}
}
