/*
 * Handles an incoming text message while SessionInfo.is_user_sigin is set. It splits the payload
 * on the protocol separator and passes the first three fields to DataManager. It then shows a
 * notification titled with field 1 that opens NotificationMessage, speaks or displays the text
 * through the app, and plays the message tone.
 */
package com.quavedor.processor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dordanor.mapapi.R;
import com.quavedor.communication.Protocol;
import com.quavedor.data.DataManager;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.gtaxialpha.activity.NotificationMessage;
import com.quavedor.util.SoundUtilities;

public class MessageProcessor implements FrameProcessor {

    private GTaxiApp app;

    public MessageProcessor(GTaxiApp app) {
        this.app = app;
    }

    @Override
    public void process(String dataContent) {
        if (!SessionInfo.is_user_sigin)
            return;

        // Fields 0, 1 and 2 are all read below, so a payload with fewer than three fields throws
        // ArrayIndexOutOfBoundsException.
        String[] message_values = dataContent.split(String.valueOf((char) Protocol.SEPARATOR_ASCII));


        int id = DataManager.getInstance().IMsgControlCenter(message_values[0], message_values[1], message_values[2], 20);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app.getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("GTAXI de " + message_values[1])
                .setContentText(message_values[2]);

        Intent resultIntent = new Intent(app.getApplicationContext(), NotificationMessage.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(app.getApplicationContext(), 0, resultIntent, 0);

        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.playOrShowText(message_values[2]);

        // The fixed id 3434 means each new message replaces the previous one in the notification
        // shade.
        mNotificationManager.notify(3434, mBuilder.getNotification());
        SoundUtilities._instance.play(SoundUtilities.MESSAGE_TONE);

    }


}
