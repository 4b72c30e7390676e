/*
 * A mutable two-component double vector built on XY, whose arithmetic methods change this instance
 * in place and return it so calls can be chained; clone and the copy constructors give a separate
 * instance to work on first.
 */
package com.dordanor.util;

import android.graphics.Point;

import java.io.Serializable;

public class Vector extends XY<Double> implements Serializable{

    private static final long serialVersionUID = 1L;

    public Vector(Double x, Double y) {
        super(x, y);
    }

    public Vector() {
        super(0.0, 0.0);
    }

    public Vector(Point xy) {
        super((double) xy.x, (double) xy.y);
    }

    public Vector(Vector xy) {
        super(xy.getX(), xy.getY());
    }

    public Vector(double x, double y) {
        super(x, y);
    }

    @Override
    public Vector clone() {
        return new Vector(this.x, this.y);
    }

    public Vector set(double x, double y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector set(Vector xy) {
        this.x = xy.getX();
        this.y = xy.getY();
        return this;
    }

    /**
     * Adds component-wise into this object, so keep a clone if the old value is still needed; for
     * example (1,2).add((3,4)) leaves this at (4,6).
     */
    public Vector add(Vector xy) {
        this.x += xy.getX();
        this.y += xy.getY();

        return this;
    }

    public Vector sub(Vector xy) {
        this.x -= xy.getX();
        this.y -= xy.getY();
        return this;
    }

    /**
     * The division is done in double arithmetic, so a factor of zero yields infinity or NaN
     * components instead of throwing.
     */
    public Vector div(double factor) {
        this.x /= factor;
        this.y /= factor;
        return this;
    }

    public Vector mult(double factor) {
        this.x *= factor;
        this.y *= factor;
        return this;
    }

    /**
     * Multiplies component by component, not a dot product: (2,3).mult((4,5)) becomes (8,15).
     */
    public Vector mult(Vector xy) {
        this.x *= xy.getX();
        this.y *= xy.getY();
        return this;
    }
}
