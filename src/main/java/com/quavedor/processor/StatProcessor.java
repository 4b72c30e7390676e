/*
 * Keeps a per-zone list of statistics built from frames whose first character selects the update.
 * '0' replaces the whole list with four-field records, '1' sets val1, and '2' sets val2 and val3
 * of zones already listed. After every update, the registered StatItemListener, if any, receives
 * the list.
 */
package com.quavedor.processor;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatProcessor implements FrameProcessor {

    private List<StatItem> statList = new ArrayList<StatItem>();
    private StatItemListener statItemListener;

    @Override
    public void process(String dataContent) {

        char action = dataContent.charAt(0);

        // Skips the action character and the one after it, so the payload needs at least two
        // characters; "1:Z1;5,Z2;7" yields the records "Z1;5" and "Z2;7".
        String data = dataContent.substring(2, dataContent.length());
        Log.d("Stats", "process data: " + data);
        String[] dataArray = data.split(",");


        updateStats(action, dataArray);

    }

    public void setOnStatItemListener(StatItemListener lis) {
        this.statItemListener = lis;
    }

    public void removeOnStatItemListener() {
        this.statItemListener = null;
    }

    public void dispatchOnStatItemListener() {
        if (statItemListener != null) {
            statItemListener.onStatItemListener(statList);
        }
    }

    private StatItem getItem(String zone) {
        StatItem item = null;
        for (int i = 0; i < statList.size(); i++) {

            if (statList.get(i).zone.equals(zone)) {
                item = statList.get(i);
                break;
            }
        }
        return item;
    }

    public void updateStats(char action, String[] statArray) {

        Log.i("Stats", "updating stats: action: " + action);


        switch (action) {
            //Todos los orgenes completos
            case '0':
                statList.clear();
                for (String s : statArray) {
                    // an empty payload ("0:") carries no record: the list stays empty
                    if (s.isEmpty())
                        continue;
                    String[] statItems = s.split(";");
                    // Each full record needs a zone and three values separated by ';', or indexing
                    // throws.
                    statList.add(new StatItem(statItems[0], statItems[1], statItems[2], statItems[3]));
                }
                break;
            //Todos los operacionales
            case '1':
                for (String s : statArray) {
                    String[] statItems = s.split(";");
                    StatItem item = getItem(statItems[0]);
                    // Updates for a zone missing from the list are dropped, so a '0' frame must
                    // come first.
                    if (item != null)
                        item.val1 = statItems[1];
                }
                break;
            //origen
            case '2':
                for (String s : statArray) {
                    String[] statItems = s.split(";");
                    StatItem item = getItem(statItems[0]);
                    if (item != null) {
                        item.val2 = statItems[1];
                        item.val3 = statItems[2];
                    }
                }
                break;
        }
        // The listener gets the same list object that later frames modify, not a copy.
        dispatchOnStatItemListener();
    }

    public interface StatItemListener {
        public void onStatItemListener(List<StatItem> stats);
    }

    public static class StatItem {
        public String zone;
        public String val1;
        public String val2;
        public String val3;

        public StatItem(String zone, String val1, String val2, String val3) {
            this.zone = zone;
            this.val1 = val1;
            this.val2 = val2;
            this.val3 = val3;
        }

        public StatItem() {

        }

        @Override
        public boolean equals(Object o) {
            // Equality rests on the zone's hash code alone, so two items of the same zone are
            // equal whatever their values.
            return this.hashCode() == o.hashCode();
        }

        @Override
        public int hashCode() {
            return zone.hashCode();
        }
    }
}
