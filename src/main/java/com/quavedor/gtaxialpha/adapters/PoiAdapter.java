/*
 * Shows a list of strings as white, 24-size TextViews. It builds a new TextView only when no
 * recycled view is given and otherwise reuses the old one.
 */
package com.quavedor.gtaxialpha.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

    List<String> poiItems;
    private Context ctx;

    public PoiAdapter(Context context, List<String> poiItems) {
        ctx = context;
        this.poiItems = poiItems;
    }

    @Override
    public int getCount() {
        return poiItems.size();
    }

    @Override
    public Object getItem(int idx) {
        return poiItems.get(idx);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so positions or the strings themselves identify items.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            TextView tv = new TextView(ctx);

            tv.setTextSize(24);
            tv.setTextColor(Color.WHITE);

            view = tv;
        }

        // The text is set on every call, so a recycled view never keeps another row's text.
        if (poiItems != null)
            ((TextView) view).setText(poiItems.get(pos));

        return view;
    }
}
