/*
 * Supplies a list view with one row per string in the given list, where each row is a new white
 * TextView of text size 24 built on every getView call; the passed-in convertView is not reused.
 */
package com.dordanor.mapapi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

	private Context ctx;
	List<String> poiItems =  null;



	public PoiAdapter(Context ctx, List<String> poiItems) {
		this.ctx = ctx;
		this.poiItems = poiItems;		
	}	

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id of 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(ctx);
		tv.setTextSize(24);
		tv.setTextColor(Color.WHITE);
		if(poiItems != null)
			tv.setText(poiItems.get(position));
		return tv;
	}


}
