package com.tortetec.tsparse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts the camera's GPS stream from a TS clip: every 188-byte packet whose PID is 0x300.
 */
public class TSParse {
    public static final int PACKET_SIZE = 188;
    public static final int GPS_PID = 0x300;

    /** Writes the GPS packets of the clip to outPath; false when the clip can't be read. */
    public static boolean parse(String srcTsPath, String outPath) {
        byte[] packet = new byte[PACKET_SIZE];
        try (InputStream in = new BufferedInputStream(new FileInputStream(srcTsPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
            while (in.readNBytes(packet, 0, PACKET_SIZE) == PACKET_SIZE) {
                int pid = ((packet[1] & 0x1F) << 8) | (packet[2] & 0xFF);
                if (packet[0] == 0x47 && pid == GPS_PID) {
                    out.write(packet);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
