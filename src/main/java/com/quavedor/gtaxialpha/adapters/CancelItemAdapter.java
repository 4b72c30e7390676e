/*
 * Backs a list of cancellation Events. Each event is drawn as a TextView with its name as text and
 * its id as tag. The row at selectedIndex gets a highlight background, and setSelectedIndex
 * refreshes the list so the highlight moves.
 */
package com.quavedor.gtaxialpha.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavedor.data.Event;
import com.quavedor.gtaxialpha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the multiple cancellation potential ui component.
 *
 */
public class CancelItemAdapter extends  BaseAdapter{
    List<Event> events = new ArrayList<Event>();
    private Context ctx;
    /**
     * A value of -1 means no row is highlighted.
     */
    private int selectedIndex = -1;

    public CancelItemAdapter(Context context, List<Event> events) {
        ctx = context;
        // A null list keeps the empty default, so getCount returns 0.
        if (events != null)
            this.events = events;
    }

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        // The refresh redraws rows so the old highlight is cleared. An index outside the list
        // highlights nothing.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int idx) {
        return events.get(idx);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers read the event id from the view's tag.
        return 0;
    }

    /**
     * Fill the items with the available cancel reasons
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // A recycled view is cast directly, so it must be a TextView made by this method.
        TextView tv = (TextView)view;

        if (tv == null) {
            tv = new TextView(ctx);
            tv.setTextSize(24);
            tv.setTextColor(Color.BLACK);
        }

        Event event = (Event)getItem(pos);
        tv.setText(event.name);
        tv.setTag(event.id);
        // Rows that are not selected are reset to transparent, because a recycled view may still
        // carry the highlight.
        if (selectedIndex != -1 && pos == selectedIndex) {
            tv.setBackgroundResource(R.drawable.select_button_background);
        } else
            tv.setBackgroundColor(Color.TRANSPARENT);

        return tv;
    }
}
