/*
 * Callback contract with hooks for before, during, after and on cancelling a task run.
 */
package com.quavedor.util;

public interface RestCallback {
	public void preExecute();
	public String inExecute();
	public void postExecute(Boolean success);
	public void cancelExecute();
}
