/*
 * Before each test it creates a card folder, starts the camera on it and swaps in the camera's
 * address and notify port as system properties. After each test it stops the camera, puts the old
 * properties back and deletes the folder.
 */
package com.tortetec;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import camera.StandInCamera;

/**
 * Starts the stand-in camera on 127.0.0.1 and points the app's camera address at it.
 */
public class CameraRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public StandInCamera camera;
    private String address;
    private String notifyPort;

    @Override
    protected void before() throws Throwable {
        folder.create();
        camera = new StandInCamera(folder.newFolder("card"), 0).start();
        // Saved so that after can put back whatever was set before.
        address = System.getProperty("camera.address");
        notifyPort = System.getProperty("camera.notify.port");
        System.setProperty("camera.address", camera.appAddress());
        System.setProperty("camera.notify.port", String.valueOf(camera.notifyPort()));
    }

    @Override
    protected void after() {
        camera.stop();
        restore("camera.address", address);
        restore("camera.notify.port", notifyPort);
        folder.delete();
    }

    /**
     * A property that was not set before is cleared rather than left pointing at a stopped camera.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }
}
