package com.tortetec;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import cloud.StandInCloud;

/**
 * Starts the stand-in OTA cloud, knowing the app's id and key, on the 127.0.0.1 port of the app's
 * ota.url setting, which the app reads when it starts.
 */
public class CloudRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public StandInCloud cloud;

    @Override
    protected void before() throws Throwable {
        folder.create();
        int port = java.net.URI.create(System.getProperty("ota.url")).getPort();
        cloud = new StandInCloud(folder.newFolder("offers"), "YOUR_OTA_APP_ID", "YOUR_OTA_APP_SECRET", port).start();
    }

    @Override
    protected void after() {
        cloud.stop();
        folder.delete();
    }
}
