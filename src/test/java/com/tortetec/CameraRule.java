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

    @Override
    protected void before() throws Throwable {
        folder.create();
        camera = new StandInCamera(folder.newFolder("card"), 0).start();
        System.setProperty("camera.address", camera.appAddress());
        System.setProperty("camera.notify.port", String.valueOf(camera.notifyPort()));
    }

    @Override
    protected void after() {
        camera.stop();
        System.clearProperty("camera.address");
        System.clearProperty("camera.notify.port");
        folder.delete();
    }
}
