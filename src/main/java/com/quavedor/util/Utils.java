package com.quavedor.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {

	/**
	 * Calls close on every non-null argument by reflection and returns the last close failure,
	 * with earlier failures chained as its cause.
	 */
	public static Throwable close(Object... objs) {
		Throwable toThrow = null;
		for (Object objClose : objs) {
			if (objClose != null) {
				try {
					Method method = objClose.getClass().getMethod("close");
					try {
						method.setAccessible(true);
						method.invoke(objClose);
					} catch (InvocationTargetException ite) {
						Throwable e = ite.getCause();
						if (toThrow != null && e.getCause() == null) {
							// initCause would throw if e already had a cause; such an e keeps its
							// own cause, and the chain stops growing.
							e.initCause(toThrow);
						}
						toThrow = e;
					}
				} catch (Exception e) {
					// Close throw an exception or have not a close method
				}
			}
		}
		if (toThrow != null) {
			Throwable cause = toThrow.getCause();
			// Logs only the newest failure and its direct cause.
			Log.e("AmiPagos", toThrow.getMessage()
					+ (cause != null ? "\nDetails: " + cause.getMessage() : ""));
		}
		return toThrow;
	}

}
