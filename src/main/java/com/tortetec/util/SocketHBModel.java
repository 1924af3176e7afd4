package com.tortetec.util;

import android.os.Handler;
import android.os.Message;

import com.tortetec.WifiCommand;

/**
 * Heartbeat over the camera's command channel: every few seconds a heartbeat is sent, and a change
 * of state is posted to the handler as "SocketHBModel on" (camera lost) or "SocketHBModel off"
 * (camera back).
 */
public class SocketHBModel {
    private static final long PERIOD_MS = 5000;
    private static Thread worker;
    private final Handler handler;
    private boolean lost;

    public SocketHBModel(Handler handler) {
        this.handler = handler;
        WifiCommand.setHBCallback(this);
    }

    public static synchronized void startSocketHB() {
        if (worker != null && worker.isAlive()) return;
        worker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                WifiCommand.sendSockectHB();
                try {
                    Thread.sleep(PERIOD_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera-heartbeat");
        worker.setDaemon(true);
        worker.start();
    }

    public static synchronized void stopSocketHB() {
        if (worker != null) worker.interrupt();
        worker = null;
    }

    /** Called with each heartbeat's outcome. */
    public void onHeartbeat(boolean answered) {
        if (answered == !lost || handler == null) {
            return;
        }
        lost = !answered;
        handler.sendMessage(Message.obtain(handler, 1, lost ? "SocketHBModel on" : "SocketHBModel off"));
    }
}
