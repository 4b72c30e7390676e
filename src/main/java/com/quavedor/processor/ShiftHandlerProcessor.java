/*
 * Tracks the driver's shift-queue number and status, keeping every registered button and label in
 * step. A shift-button click disables all buttons, shows "...", sends a shift-take frame and
 * starts a worker that waits up to 30 seconds. process then writes the server's reply and wakes
 * that worker, which re-enables the buttons and restores the number. write_status maps status
 * codes to text, side effects and a penalty countdown whose end requests the available status and
 * arms a similar 30-second status wait. Both waits use monitor objects shared between the handler
 * thread and TaskUtil workers.
 */
package com.quavedor.processor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavedor.communication.Protocol;
import com.quavedor.gtaxialpha.EventType;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.SessionInfo;
import com.quavedor.util.Notifier;
import com.quavedor.util.TaskUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

public class ShiftHandlerProcessor implements FrameProcessor {

    public Timer on_zone_change_timer = null;

    public Timer on_send_shifttake = null;

    private CountDownTimer penalizedCountDownTimer;

    private long nextPenTime = 0;
    /**
     * Number the shift timeout worker restores when it ends: either the value shown before "..."
     * or the number from the last processed reply.
     */
    private String current_shiftake_number = "0";
    /**
     * Holds whatever changeShiftTake last wrote, including "..."; process compares replies against
     * it.
     */
    private String old_shiftake_number = "0";
    private List<View> buttonList = new ArrayList<View>();

    private List<TextView> labelShiftList = new ArrayList<TextView>();

    private List<TextView> labelZoneList = new ArrayList<TextView>();
    // The zone last written, for labels registered after it (a zone worked out before any screen showed).
    private String zoneText = null;

    private List<TextView> labelStatusList = new ArrayList<TextView>();

    private List<ImageView> statusImageList = new ArrayList<ImageView>();



    /**
     * Requests sent since the last resetShiftCounter. A click is sent only while this is at most
     * 5, so six requests fit between resets: 0 through 5 each pass and step up, and 6 fails.
     */
    private int shiftCounter = 0;
    private GTaxiApp gmain;
    /**
     * Set by setPenalizedTimer when the penalty is negative or a year or longer.
     */
    public boolean debtor = false;
    private View.OnClickListener shifttake_Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // shift requests are only allowed while available (status 2)
            if (view.isEnabled() && SessionInfo.user_status == Protocol.STATUS_CODE_AVAILABLE) {

                // Buttons are disabled before the counter check. A click past the limit therefore
                // leaves them disabled until resetShiftCounter or change_shiftake enables them.
                changeButtonEnabledStatus(false);
                if (shiftCounter <= 5) {
                    shiftCounter++;
                    // Saves the number being shown so the timeout worker can put it back if no
                    // reply arrives.
                    current_shiftake_number = old_shiftake_number;
                    changeShiftTake("...");
                    Log.i("ShiftHandler", "Changing shift try: " + shiftCounter);
                    gmain.getCommMgr().write(Protocol.shift_take());

                    create_timer_for_shiftake();

                }
            }
        }
    };

    /**
     * Monitor the status wait worker sleeps on; destroy_timer_for_status notifies it.
     */
    private Object statusNotified = new Object();

    SimpleDateFormat outFormat;
    private final Object isPenalized = new Object();
    private final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000;

    public ShiftHandlerProcessor(GTaxiApp gmain) {
        this.gmain = gmain;


        // Formats a remaining duration. In UTC, a Date built from a millisecond count shows that
        // count as hours, minutes and seconds of the day with no zone offset.
        outFormat = new SimpleDateFormat("H 'horas' m 'minutos' s 'segundos'", Locale.US);
        outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    @Override
    public void process(String dataContent) {
        if (!SessionInfo.is_user_sigin)
            return;

        // Field 1 is the shift number, so the payload needs at least two separator-delimited
        // fields.
        String[] shift_take_values = dataContent.split(String.valueOf((char) Protocol.SEPARATOR_ASCII));
        String shift = shift_take_values[1];
        // After a request old_shiftake_number holds "...", so any reply counts as a change. An
        // unchanged number arriving outside a request leaves the labels and buttons alone.
        if (!old_shiftake_number.equals(shift)) {

            change_shiftake(true, shift);
            current_shiftake_number = shift;
            if (!shift.equals("2")) {
                if (shift.contains("P")) {
                }
            }
        }
        // Runs on every reply, even an unchanged one. The timeout worker therefore wakes at once
        // and restores current_shiftake_number instead of waiting the full 30 seconds.
        destroy_timer_for_shiftake();
    }


    /**
     * All buttons share one listener, and a newly added button copies the first button's enabled
     * state so the set stays uniform.
     */
    public void addShiftButton(View but) {
        but.setOnClickListener(shifttake_Click);
        if (buttonList.size() > 0)
            but.setEnabled(buttonList.get(0).isEnabled());
        buttonList.add(but);
    }

    public void removeShiftButton(View but) {
        if (buttonList.contains(but))
            buttonList.remove(but);
    }


    public void addLabelZone(TextView lbl) {
        if (zoneText != null)
            lbl.setText(zoneText);
        labelZoneList.add(lbl);
    }

    public void removeLabelZone(TextView lbl) {
        if (labelZoneList.contains(lbl))
            labelZoneList.remove(lbl);
    }

    /**
     * A newly added status label copies the text of the first registered one.
     */
    public void addLabelStatus(TextView lbl) {
        if (labelStatusList.size() > 0)
            lbl.setText(labelStatusList.get(0).getText());
        labelStatusList.add(lbl);
    }

    public void removeLabelStatus(TextView lbl) {
        if (labelStatusList.contains(lbl))
            labelStatusList.remove(lbl);
    }


    /**
     * A new shift label likewise starts with the first registered label's text.
     */
    public void addLabelShift(TextView lbl) {
        if (labelShiftList.size() > 0)
            lbl.setText(labelShiftList.get(0).getText());
        labelShiftList.add(lbl);
    }

    public void removeLabelShift(TextView lbl) {
        if (labelShiftList.contains(lbl))
            labelShiftList.remove(lbl);
    }


    public void addStatusImage(ImageView status) {
        statusImageList.add(status);
    }

    public void removeStatusImage(ImageView status) {
        if (statusImageList.contains(status))
            statusImageList.remove(status);
    }

    public void removeItems(TextView lblZone, TextView lblShift, View but, TextView lblStatus) {
        removeLabelShift(lblShift);
        removeLabelZone(lblZone);
        removeShiftButton(but);
        removeLabelStatus(lblStatus);

    }

    public void removeItems(TextView lblZone, TextView lblShift, View but) {
        removeLabelShift(lblShift);
        removeLabelZone(lblZone);
        removeShiftButton(but);
    }

    public void addItems(TextView lblZone, TextView lblShift, View but) {
        addLabelShift(lblShift);
        addLabelZone(lblZone);
        addShiftButton(but);
    }

    public void addItems(TextView lblZone, TextView lblShift, View but, TextView lblStatus) {
        addLabelShift(lblShift);
        addLabelZone(lblZone);
        addShiftButton(but);
        addLabelStatus(lblStatus);
    }


    /**
     * Besides updating the labels, records the text in old_shiftake_number, which process compares
     * replies against.
     */
    private void changeShiftTake(String text) {
        this.old_shiftake_number = text;
        for (TextView lbl : labelShiftList) {
            lbl.setText(text);
        }

    }


    private void changeLabelZone(String text) {
        zoneText = text;
        for (TextView lbl : labelZoneList) {
            lbl.setText(text);
        }
    }

    private void changeButtonEnabledStatus(boolean enabled) {
        for (View btn : buttonList) {
            btn.setEnabled(enabled);
        }
    }


    /**
     * Monitor of the pending shift timeout worker; non-null from create_timer_for_shiftake until
     * that worker finishes.
     */
    Object shiftSent = null;

    /**
     * Puts the screen into the waiting state of a click without sending a frame or counting a try.
     * Does nothing while a timeout worker is already pending.
     */
    public void auto_shifttake() {
        if (shiftSent == null) {
            changeButtonEnabledStatus(false);
            current_shiftake_number = old_shiftake_number;
            changeShiftTake("...");

            create_timer_for_shiftake();
        }
    }

    /**
     * Queues a worker that waits up to 30 seconds for destroy_timer_for_status. It then re-applies
     * SessionInfo.user_status through write_status on the handler, whether the wait ended by
     * notify or by timeout.
     */
    public void create_timer_for_status() {

        TaskUtil.enqueTask(new Runnable() {
            @Override
            public void run() {
                synchronized (statusNotified) {
                    try {
                        statusNotified.wait(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    GTaxiApp.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            write_status(new int[]{SessionInfo.user_status});
                        }
                    });

                }
            }
        });
    }

    public void destroy_timer_for_status() {
        synchronized (statusNotified) {
            statusNotified.notify();
        }
    }

    private PenalizeTimeListener penalizeTimeListener;

    public interface PenalizeTimeListener {
        public void onPenalizeTimeListener(String remainingTime);
    }

    public void setPenalizeTimeListener(PenalizeTimeListener penalizeTimeListener) {
        this.penalizeTimeListener = penalizeTimeListener;
    }


    String remainingTime = "";

    /**
     * Starts a countdown of penaltySeconds that reports the remaining time to penalizeTimeListener
     * each second. For example, 3600 gives a 3,600,000 ms countdown. The year limit is 31,536,000
     * seconds, computed with long literals.
     */
    private void setPenalizedTimer(long penaltySeconds) {
        // a new penalty replaces a running countdown
        destroyPenalizedTimer();
        // penalties of a year or more mark the driver as debtor instead
        if (penaltySeconds >= 0 && penaltySeconds < (60l * 60l * 24l * 365l)) {
            penalizedCountDownTimer = new CountDownTimer(penaltySeconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Date src = new Date(millisUntilFinished);
                    // Whole days are counted separately because the H pattern wraps at 24. For
                    // 90,061,000 ms this gives 1 day plus 1:01:01, shown as "1 días 1 horas 1
                    // minutos 1 segundos".
                    long differenceDays = (millisUntilFinished / DAY_MILLISECONDS);

                    remainingTime = differenceDays + " días " + outFormat.format(src);

                    if (penalizeTimeListener != null) {

                        penalizeTimeListener.onPenalizeTimeListener(remainingTime);
                    }
                }

                @Override
                public void onFinish() {
                    // When the penalty ends, the screen shows the waiting state and an
                    // available-status request goes out. The status wait then re-applies the
                    // status once the reply arrives or 30 seconds pass.
                    GTaxiApp.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            auto_shifttake();
                            change_status_text("...");
                        }
                    });
                    gmain.getCommMgr().write(Protocol.status_available());
                    create_timer_for_status();
                }
            };
            penalizedCountDownTimer.start();
        } else {
            debtor = true;
        }
    }

    /**
     * Synchronized on this processor, so the cancel and the null reset happen together for
     * concurrent callers.
     */
    private synchronized void destroyPenalizedTimer() {
        if (penalizedCountDownTimer != null) {
            penalizedCountDownTimer.cancel();
            penalizedCountDownTimer = null;
        }
    }

    public String remainingTime() {
        return remainingTime;
    }

    /**
     * params[0] is the status code and is stored in SessionInfo first; params[1], if present, is
     * the penalty in seconds and is used only for the sanctioned status. Not-available, searching
     * and in-service reset the shift number to 0 and wake the shift timeout. Available and
     * not-available stop a running penalty. An unknown code still broadcasts ". . .".
     */
    public void write_status(int[] params) {
        SessionInfo.user_status = params[0];
        String status_text = ". . .";

        switch (params[0]) {
            case Protocol.STATUS_CODE_NOTAVAILABLE:
                status_text = "NO DISPONIBLE";
                gmain.playOrShowText("Usted se encuentra no disponible");

                changeShiftTake("0");
                destroy_timer_for_shiftake();
                destroyPenalizedTimer();
                break;
            case Protocol.STATUS_CODE_AVAILABLE:
                status_text = "DISPONIBLE";
                gmain.playOrShowText("Usted se encuentra disponible");


                destroyPenalizedTimer();
                break;
            case Protocol.STATUS_CODE_ON_ROUTE_TO_SERVICE:
                status_text = "BUSCANDO SERVICIO";
                changeShiftTake("0");
                destroy_timer_for_shiftake();
                break;
            case Protocol.STATUS_CODE_ON_SERVICE:
                status_text = "EN SERVICIO";
                gmain.playOrShowText("Estado actual en servicio");
                changeShiftTake("0");
                destroy_timer_for_shiftake();
                break;
            case Protocol.STATUS_CODE_SANCIONADO:
                status_text = "SANCIONADO";
                // Without a second parameter no countdown starts, and any running one keeps going.
                if (params.length > 1)
                    setPenalizedTimer(params[1]);
                gmain.playOrShowText("Usted se encuentra Sancionado");
                changeShiftTake("0");
                break;
        }
        change_status_text(status_text);
    }

    /**
     * Status text reaches screens through Notifier as EventType.STATUS under the key statusname,
     * not through labelStatusList.
     */
    private void change_status_text(String status_text) {
        Bundle data = new Bundle();
        data.putString("statusname", status_text);
        Notifier.get_instance().notifyObjects(EventType.STATUS, data);
    }

    public void write_zone(String zone) {
        changeLabelZone(zone);
    }

    public void change_shiftake(boolean status, String value) {
        changeShiftTake(value);
        changeButtonEnabledStatus(status);
    }

    /**
     * Each call makes a fresh monitor. The worker waits up to 30 seconds on it, re-enables the
     * buttons after a notify or timeout, and restores current_shiftake_number. It then clears
     * shiftSent so auto_shifttake may run again.
     */
    public void create_timer_for_shiftake() {
        shiftSent = new Object();
        TaskUtil.enqueTask(new Runnable() {
            @Override
            public void run() {
                synchronized (shiftSent) {
                    try {
                        // An interrupt skips the re-enable below but still restores the number.
                        shiftSent.wait(30000);
                        GTaxiApp.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                changeButtonEnabledStatus(true);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                GTaxiApp.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the value saved before "..." was shown, or the number of a
                        // reply already processed.
                        changeShiftTake(current_shiftake_number);
                    }
                });
                shiftSent = null;
            }
        });
    }

    public void destroy_timer_for_shiftake() {
        // If the timeout task has already cleared shiftSent, there is nothing to wake; it is read
        // once, since that task may clear it at any time.
        Object sent = shiftSent;
        if (sent != null)
            synchronized (sent) {
                sent.notify();
            }
    }

    /**
     * Allows six more shift requests and enables the buttons again.
     */
    public void resetShiftCounter() {
        this.shiftCounter = 0;
        changeButtonEnabledStatus(true);
    }

    public Timer penalized_timer;
}
