/*
 * Runs as a foreground service with an ongoing notification that opens GTaxiMain when tapped, and
 * publishes itself in the static _instance once onCreate finishes. Bound clients receive a
 * LocalBinder whose getService returns this same in-process object. postNotification builds a new
 * notification with sound and vibration and posts it under the foreground notification's id, so it
 * replaces that notification's content instead of adding a second entry. Toasts mark creation and
 * destruction.
 */
package com.quavedor.gtaxialpha.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;
import com.quavedor.gtaxialpha.activity.GTaxiMain;

public class GTaxiService extends Service{

    /**
     * Null until onCreate ends; onDestroy does not clear it.
     */
    public static GTaxiService _instance;
    private Notification notification;
    /**
     * Shared by startForeground and postNotification, which is why a posted message overwrites the
     * ongoing notification.
     */
    private static final int ONGOING_NOTIFICATION = 4561;

    int icon = R.drawable.gtaxi_logo;

    public class LocalBinder extends Binder {
        GTaxiService getService() {
            return GTaxiService.this;
        }
    }

    private final IBinder GTaxiServiceBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return GTaxiServiceBinder;
    }


    @Override
    public void onCreate() {
        CharSequence tickerText = "G-Taxi";
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();
        CharSequence contentTitle = "GTaxi";
        CharSequence contentText = "Acme Mapping";
        // GTaxiApp._instance must already be set when the service is created, or this line throws
        // a NullPointerException.
        Intent notificationIntent = new Intent(GTaxiApp._instance.getApplicationContext(), GTaxiMain.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification = new Notification(icon, tickerText, when);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        startForeground(ONGOING_NOTIFICATION, notification);

        Toast.makeText(this, "The new Service was Created", Toast.LENGTH_LONG).show();

        _instance = this;

    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "The new Service was Destroy", Toast.LENGTH_LONG).show();

        super.onDestroy();
    }

    public void postNotification(String msg) {
        String ns = NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);


        CharSequence tickerText = "GTaxiWatchDog";
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();
        CharSequence contentTitle = "GTaxi Verificación";
        Intent notificationIntent = new Intent(this,GTaxiMain.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification = new Notification(icon, tickerText, when);

        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Pattern in milliseconds, alternating off and on: start at once, vibrate 100, pause 200,
        // vibrate 300.
        long[] vibrate = {0,100,200,300};
        notification.vibrate = vibrate;

        notification.setLatestEventInfo(context, contentTitle, msg, contentIntent);
        mNotificationManager.notify(ONGOING_NOTIFICATION, notification);

    }
}
