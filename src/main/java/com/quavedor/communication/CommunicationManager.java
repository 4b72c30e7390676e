/*
 * Keeps one TCP channel to a host and exchanges framed messages over it. connect opens the channel
 * on a background thread, which then reads bytes until each 0x03 byte, base64-decodes the
 * collected bytes and posts them to the app handler as RECIEVED_DATA. write base64-encodes a
 * header with the phone number and the current GPS fix plus the caller's bytes, appends 0x03, and
 * sends the frame on its own thread. All outcomes reach the single registered listener through
 * dispatchEvent; the constructor starts connecting at once, so events raised before
 * setCommEventListener is called are dropped.
 */
package com.quavedor.communication;

import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quavedor.geo.location.GPSManager;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.util.ByteReader;
import com.quavedor.util.ConvertUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class CommunicationManager {

    public enum CommunicationEventType {

        CONNECTED(1), DISCONNECTED(2), CONNECTION_ERROR(3), DATA_SENT(4), ERROR_SENDING_DATA(5), RECIEVED_DATA(6), RECIEVING_DATA_ERROR(
                7);

        private int code;

        private CommunicationEventType(int code) {
            this.code = code;
        }
    }

    /**
     * data holds the decoded message for RECIEVED_DATA and the exception message for error events;
     * it is null for CONNECTED and for a DISCONNECTED caused by the peer closing the stream.
     */
    public interface CommunicationEvent {
        public void OnCommunicationEvent(CommunicationEventType communication_event, String data);
    }

    private String host;
    private int port;
    private Handler handler;
    private CommunicationEvent commEvent;
    /**
     * Condition of the read loop; volatile so a change made on another thread is seen by the
     * socket thread.
     */
    private volatile boolean thread_reading = true;
    private GPSManager gpManager;
    private long phoneNumber = 0;
    /**
     * Shared by the reading thread and by every thread started in write.
     */
    SocketChannel socketChannel;

    public CommunicationManager(String host, int port, long phone_number, GPSManager gpManager) {
        this.handler = GTaxiApp.handler;
        this.host = host;
        this.port = port;
        this.gpManager = gpManager;
        this.phoneNumber = phone_number;
        connect();
    }

    public void setCommEventListener(CommunicationEvent commEvent) {
        this.commEvent = commEvent;
    }

    /**
     * The connect call blocks, so it runs on a new thread and its outcome arrives only as an
     * event.
     */
    public void connect() {

        try {
            // A closed channel cannot be connected again, so a fresh one is opened; an open one is
            // reused.
            if (socketChannel == null || !socketChannel.isOpen())
                socketChannel = SocketChannel.open();

            Thread sockThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // conecto al server
                    try {
                        socketChannel.connect(new InetSocketAddress(CommunicationManager.this.host,
                                CommunicationManager.this.port));
                    } catch (IOException e) {
                        Log.e("Communication", e.getMessage());
                        dispatchEvent(CommunicationEventType.CONNECTION_ERROR, e.getMessage());
                        return;
                    }
                    // Dispatched directly on the socket thread, unlike RECIEVED_DATA, which is
                    // posted to the handler.
                    dispatchEvent(CommunicationEventType.CONNECTED, null);

                    final ByteReader breader = new ByteReader();
                    // leer del socket.
                    ByteBuffer target = ByteBuffer.allocate(256);
                    while (thread_reading) {
                        int readed = 0;
                        try {
                            target.clear();
                            // Bytes before a 0x03 are kept in breader across reads, so one frame
                            // may span several reads and one read may close several frames.
                            // Example: a read of A, B, 0x03, C dispatches the decoding of A,B and
                            // leaves C waiting for the next read.
                            if ((readed = socketChannel.read(target)) > 0) {
                                for (int w = 0; w < readed; w++) {
                                    byte readed_byte = target.get(w);
                                    if (readed_byte == 3) { // ETX
                                        // The decoded string is taken before breader.empty() so
                                        // the posted runnable sees this frame, not the emptied
                                        // buffer.
                                        final String recieved_data = ConvertUtil.base64_decode(breader.array());
                                        Log.d("Communication", recieved_data);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dispatchEvent(CommunicationEventType.RECIEVED_DATA, recieved_data);
                                            }
                                        });
                                        breader.empty();
                                    } else
                                        breader.add_byte(readed_byte);
                                }
                            } else if (readed == -1) {
                                // closed by the central: reported like a lost connection
                                socketChannel.close();
                                dispatchEvent(CommunicationEventType.DISCONNECTED, null);
                                break;
                            }
                        } catch (IOException e) {
                            Log.e("Communication", e.getMessage());
                            GTaxiApp._instance.showMessage(e.getMessage());
                            // cierro la coneccion.
                            try {
                                // Errors while closing are swallowed so the DISCONNECTED event
                                // below is still sent.
                                socketChannel.finishConnect();
                                socketChannel.close();
                            } catch (IOException e1) {
                            }

                            dispatchEvent(CommunicationEventType.DISCONNECTED, e.getMessage());
                            break;
                        }
                    }
                }
            });

            sockThread.start();
        } catch (IOException e) {
            Log.e("Communication", e.getMessage());
            Toast.makeText(GTaxiApp._instance.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * synchronized covers only starting the thread; building and sending the frame happen in the
     * new thread.
     */
    public synchronized void  write(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The frame is the base64 of "M<phone>|<lon>,<lat>,<bearing>,<speed>|" followed by
                // data, then one 0x03 byte, the delimiter the read loop splits on. For phone 555
                // at lon -58.4, lat -34.6, bearing 90.0, speed 0.0 the header is
                // "M555|-58.4,-34.6,90.0,0.0|".
                Location loc = gpManager.getCurrentLocation();

                byte[] to_send = new ByteReader()
                        .add_bytes(
                                ConvertUtil
                                        .string_to_bytes(ConvertUtil.base64_encode(new ByteReader()
                                                .add_bytes(
                                                        ConvertUtil.string_to_bytes("M"
                                                                + phoneNumber
                                                                + "|"
                                                                + loc.getLongitude() + "," + loc.getLatitude() + ","
                                                                + loc.getBearing() + "," + loc.getSpeed()
                                                                + "|")).add_bytes(
                                                        data).array())
                                )).add_byte((byte) 0x03).array();
                ByteBuffer buf = ByteBuffer.wrap(to_send);
                // A channel write may send only part of the buffer, so it repeats until nothing
                // remains, checking the connection on each pass and stopping at the first failure.
                while (buf.hasRemaining()) {
                    try {
                        if (!socketChannel.isOpen() || !socketChannel.isConnected())
                            throw new IOException("not connected");
                        socketChannel.write(buf);
                    } catch (IOException e) {
                        Log.e("Communication", e.getMessage());
                        dispatchEvent(CommunicationEventType.ERROR_SENDING_DATA, e.getMessage());
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on whichever thread calls it; with no listener set the event is lost.
     */
    private void dispatchEvent(CommunicationEventType communication_event, String data) {
        if (this.commEvent != null)
            this.commEvent.OnCommunicationEvent(communication_event, data);
    }
}
