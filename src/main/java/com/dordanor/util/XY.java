package com.dordanor.util;

import java.io.Serializable;

/**
 * A pair of values; subclasses (Vector, LonLat) read and assign x and y directly.
 */
public class XY<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * XY serializes only as far as T does. Double and Integer do.
	 */
	protected T x;
	protected T y;

	public XY(T x, T y) {
		this.x = x;
		this.y = y;
	}

	public T getX() {
		return x;
	}

	public T getY() {
		return y;
	}

	public void setX(T x) {
		this.x = x;
	}

	public void setY(T y) {
		this.y = y;
	}
}
