/*
 * Empty activity that only runs the default creation step.
 */
package com.dordanor.mapapi;

import android.app.Activity;
import android.os.Bundle;

public class PoiCategory extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
