/*
 * Event kinds sent with data bundles to EventNotify receivers through Notifier.
 */
package com.quavedor.gtaxialpha;

public enum EventType {
	STATUS,
	RESPONSE,
	GPS,
	ZONENAME,
	RESPONSEZONE,
	SHIFT_TEXT,
	ACTION,
	NEWSERVICEDIALOG,
	SERVICECONFIRM,
	CANCELSERVICE;
}
