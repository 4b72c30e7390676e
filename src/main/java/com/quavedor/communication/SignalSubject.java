/*
 * Holds one signal flag (true at start) and pushes every change to the registered observers, which
 * read it back through hasSignal().
 */
package com.quavedor.communication;

import java.util.ArrayList;
import java.util.List;

public class SignalSubject
{
	private boolean signal = true;
	private List<SignalObserver> observers = new ArrayList<SignalObserver>();
	
	public SignalSubject()
	{
		
	}
	
	public void addObservable(SignalObserver so)
	{
		observers.add(so);
	}
	
	public void removeObservable(SignalObserver so)
	{
		observers.remove(so);
	}
	
	private void notifyObject()
	{
		for (SignalObserver ob: observers) 
		{
			ob.updateSignal(this);
		}
	}
	
	public boolean hasSignal()
	{
		return this.signal;
	}
	
	/**
	 * Notifies every observer even when the value is unchanged, calling them in the order they
	 * were added and on the caller's thread.
	 */
	public void updateSignal(boolean signal)
	{
		this.signal = signal;
		notifyObject();
	}
	
	public interface SignalObserver
	{
		public void updateSignal(SignalSubject signal);
	}
}
