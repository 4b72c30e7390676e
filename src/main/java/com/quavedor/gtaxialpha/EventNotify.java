/*
 * Receiver contract: takes a typed event with its data bundle and reports visibility.
 */
package com.quavedor.gtaxialpha;

import android.os.Bundle;

public interface EventNotify {
	public void notifyObject( EventType eventId, Bundle data);
	public boolean isvisible();	
}
