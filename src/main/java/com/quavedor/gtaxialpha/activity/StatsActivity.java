/*
 * Shows a table of per-zone statistics. onCreate inflates the layout and looks up the
 * StatProcessor registered for STAT_INFO_RESPONSE in the app's processor manager. It hands that
 * processor the listener, then asks it to dispatch. Each list the listener receives replaces the
 * table body below the header with one inflated row per item. The back view and the back key both
 * start GTaxiMain and finish this activity.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.processor.StatProcessor;

import java.util.List;

/**
 * Activity that displays metrics for all zones
 *
 */
public class StatsActivity extends Activity{
    GTaxiApp app;
    TableRow headerRow;
    TableLayout contaTableLayout;
    private LinearLayout close;

    /**
     * Stat lists may arrive off the UI thread, so rows are built inside runOnUiThread; each call
     * replaces the rows of the earlier list, below the header row.
     */
    private StatProcessor.StatItemListener statItemListener = new StatProcessor.StatItemListener() {
        @Override
        public void onStatItemListener(final List<StatProcessor.StatItem> statList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Child 0 of tableContainer is kept, so the header row must stay the first
                    // child. With only the header present, the count is 1 - 1 = 0 and nothing is
                    // removed.
                    contaTableLayout.removeViews(1, contaTableLayout.getChildCount() - 1);
                    for (StatProcessor.StatItem sItem : statList) {
                        // The stat_item layout must have a TableRow root with at least four
                        // TextView children, filled in order with zone, val1, val2 and val3. It is
                        // inflated without a parent, so addView supplies its layout params.
                        TableRow statRow = (TableRow) View.inflate(StatsActivity.this, R.layout.stat_item, null);
                        ((TextView)statRow.getChildAt(0)).setText(sItem.zone);
                        ((TextView)statRow.getChildAt(1)).setText(sItem.val1);
                        ((TextView)statRow.getChildAt(2)).setText(sItem.val2);
                        ((TextView)statRow.getChildAt(3)).setText(sItem.val3);
                        contaTableLayout.addView(statRow);
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        headerRow=(TableRow) findViewById(R.id.headerRow);
        contaTableLayout = (TableLayout)findViewById(R.id.tableContainer);
        app = (GTaxiApp) getApplication();
        // The STAT_INFO_RESPONSE processor is cast to StatProcessor, so the mapping in the
        // processor manager must keep returning that type for this key.
        StatProcessor statProc = (StatProcessor)app.getProcManager().getProcessor(Protocol.STAT_INFO_RESPONSE);
        // The listener is set before the dispatch call so that the dispatched list reaches this
        // activity.
        statProc.setOnStatItemListener(statItemListener);
        statProc.dispatchOnStatItemListener();



        close =  (LinearLayout)findViewById(R.id.backButton);
        close.setOnClickListener(listener);

    }

    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    //method to generate a textView object to add to the parenTableLayout
    public TextView createTvFromString(String text,int widthInPercentOfScreenWidth,int fixedHeightInPixels){
        // The width is a share of the screen width in pixels, using integer math with the
        // multiplication done first. For example, 1080 * 33 / 100 = 356 pixels.
        int width = getResources().getDisplayMetrics().widthPixels;
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(15);
        tv.setWidth(width * widthInPercentOfScreenWidth / 100);
        tv.setHeight(fixedHeightInPixels);
        return tv;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Back always opens GTaxiMain with a new intent, and finish removes this screen.
        Intent intent = new Intent(GTaxiApp._instance.getApplicationContext(), GTaxiMain.class);
        startActivity(intent);
        finish();
    }
}
