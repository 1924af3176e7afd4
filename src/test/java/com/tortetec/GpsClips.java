package com.tortetec;

import java.io.ByteArrayOutputStream;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.UnknownBox;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Test data: MP4 files laid out as the camera writes its GPS data. A box that isoparser doesn't know
 * ("gps ") in moov indexes one record a second; each record is a "free" box holding the fix (status,
 * hemispheres, NMEA ddmm.mmmm latitude and longitude, knots, course, record version).
 */
final class GpsClips {

    /** A clip with one fix a second, moving north-east from 22°32' N 113°56' E. */
    static File withTrack(File file, int seconds) throws IOException {
        return withTrack(file, seconds, false);
    }

    /**
     * The same; with tenHz, records of version 103: ten fixes a second and the feature flags that
     * offer every overlay.
     */
    static File withTrack(File file, int seconds, boolean tenHz) throws IOException {
        int recordSize = tenHz ? 416 : 72;
        return withRecords(file, seconds, recordSize, records(seconds, tenHz, recordSize));
    }

    /**
     * The same fixes as withTrack's, with the position texts encoded as the camera encodes them: RC4
     * under the given key, then Base64, zero-ended; each record also holds the key's probe, the
     * encoded word "luckychip".
     */
    static File withEncodedTrack(File file, int seconds, String key) throws Exception {
        int recordSize = 128;
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int s = 0; s < seconds; s++) {
            ByteBuffer r = ByteBuffer.allocate(recordSize);
            r.put(40, (byte) 'A').put(41, (byte) 'N').put(42, (byte) 'E');
            r.put(44, encoded(String.format(java.util.Locale.US, "%.4f", 2232.0f + s * 0.5f), key));
            r.put(64, encoded(String.format(java.util.Locale.US, "%.4f", 11356.0f + s * 0.5f), key));
            r.put(104, encoded("luckychip", key));
            records.write(r.array());
        }
        return withRecords(file, seconds, recordSize, records.toByteArray());
    }

    /** ftyp, a moov holding only the "gps " index, then the records in a "free" box. */
    private static File withRecords(File file, int seconds, int recordSize, byte[] records) throws IOException {
        int headerSize = 16 + 8 + 16 + 8 * seconds;
        ByteBuffer head = ByteBuffer.allocate(headerSize + 8).order(ByteOrder.BIG_ENDIAN);
        head.putInt(16).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        head.putInt(8 + 16 + 8 * seconds).put("moov".getBytes(StandardCharsets.US_ASCII));
        head.putInt(16 + 8 * seconds).put("gps ".getBytes(StandardCharsets.US_ASCII)).put(index(seconds, recordSize, headerSize + 8));
        head.putInt(8 + recordSize * seconds).put("free".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array());
        out.write(records);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static byte[] encoded(String text, String key) throws Exception {
        javax.crypto.Cipher rc4 = javax.crypto.Cipher.getInstance("ARCFOUR");
        rc4.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "ARCFOUR"));
        return java.util.Base64.getEncoder().encode(rc4.doFinal(text.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The "gps " box's content: the count, then each record's file offset and size. */
    private static byte[] index(int seconds, int recordSize, long firstRecordAt) {
        ByteBuffer index = ByteBuffer.allocate(8 + 8 * seconds).putInt(0).putInt(seconds);
        for (int s = 0; s < seconds; s++) index.putInt((int) (firstRecordAt + (long) s * recordSize)).putInt(recordSize);
        return index.array();
    }

    private static byte[] records(int seconds, boolean tenHz, int recordSize) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int s = 0; s < seconds; s++) {
            ByteBuffer r = ByteBuffer.allocate(recordSize).order(ByteOrder.LITTLE_ENDIAN);
            r.put(40, (byte) 'A').put(41, (byte) 'N').put(42, (byte) 'E');
            r.putFloat(44, 2232.0f + s * 0.5f).putFloat(48, 11356.0f + s * 0.5f);
            r.putFloat(52, 20 + s).putInt(56, 45).put(60, (byte) (tenHz ? 103 : 100)).putFloat(68, 1f);
            if (tenHz) {
                for (int j = 0; j < 10; j++) {
                    r.putFloat(72 + 16 * j, 2232.0f + s * 0.5f + j * 0.05f).putFloat(76 + 16 * j, 11356.0f + s * 0.5f + j * 0.05f)
                            .putFloat(80 + 16 * j, 20 + s).putInt(84 + 16 * j, 45);
                    r.putFloat(232 + 4 * j, j - 5);
                    r.put(272 + 12 * j, (byte) 1).putInt(276 + 12 * j, 10 * s).putInt(280 + 12 * j, 1000 * s);
                }
                r.put(400, (byte) 0xFF).put(401, (byte) 0x01);
            }
            records.write(r.array(), 0, recordSize);
        }
        return records.toByteArray();
    }

    /** Sound of withVideo's clips: stereo at 8 kHz, in samples of 1024 ticks. */
    static final int SOUND_RATE = 8000, SOUND_CHANNELS = 2, SOUND_TICKS = 1024;

    /**
     * The one-a-second track in a clip that also has a video and a sound track, written by
     * isoparser: an H.264 sample entry of 1920 x 1080 with five samples a second and an AAC entry
     * (SOUND_RATE, SOUND_CHANNELS, samples of SOUND_TICKS), whose samples hold no picture or sound.
     * The records follow the movie data.
     */
    static File withVideo(File file, int seconds) throws IOException {
        int recordSize = 72;
        AudioSampleEntry mp4a = new AudioSampleEntry(AudioSampleEntry.TYPE3);
        mp4a.setChannelCount(SOUND_CHANNELS);
        mp4a.setSampleRate(SOUND_RATE);
        mp4a.setSampleSize(16);
        Movie movie = new Movie();
        movie.addTrack(track("vide", avc1(), 5, 5 * seconds, 1, 0));
        movie.addTrack(track("soun", mp4a, SOUND_RATE, (SOUND_RATE * seconds + SOUND_TICKS - 1) / SOUND_TICKS, SOUND_TICKS, 0));
        UnknownBox gps = new UnknownBox("gps ");
        gps.setData(ByteBuffer.wrap(index(seconds, recordSize, 0)));
        Container mp4 = new DefaultMp4Builder() {
            @Override
            protected MovieBox createMovieBox(Movie m, Map<Track, int[]> chunks) {
                MovieBox moov = super.createMovieBox(m, chunks);
                moov.addBox(gps);
                return moov;
            }
        }.build(movie);
        long end = 0;
        for (Box box : mp4.getBoxes()) end += box.getSize();
        gps.setData(ByteBuffer.wrap(index(seconds, recordSize, end + 8)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            mp4.writeContainer(out.getChannel());
            out.write(ByteBuffer.allocate(8).putInt(8 + recordSize * seconds).put("free".getBytes(StandardCharsets.US_ASCII)).array());
            out.write(records(seconds, false, recordSize));
        }
        return file;
    }

    /** A clip of an H.264 track of the given frames a second with a sync sample each second. */
    static File withFrames(File file, int seconds, int fps) throws IOException {
        Movie movie = new Movie();
        movie.addTrack(track("vide", avc1(), fps, fps * seconds, 1, fps));
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    private static VisualSampleEntry avc1() {
        VisualSampleEntry avc1 = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        avc1.setWidth(1920);
        avc1.setHeight(1080);
        return avc1;
    }

    /**
     * A track of samples that each last the given ticks and hold 16 bytes, the first four their
     * index; every gop-th sample is a sync sample, or every sample for a gop of 0.
     */
    private static Track track(String handler, AbstractSampleEntry entry, long timescale, int count, long ticks, int gop) {
        return new AbstractTrack(handler) {
            final SampleDescriptionBox stsd = new SampleDescriptionBox();
            final List<Sample> samples = new ArrayList<>();
            {
                stsd.addBox(entry);
                for (int i = 0; i < count; i++) samples.add(new SampleImpl(ByteBuffer.allocate(16).putInt(0, i)));
            }

            @Override
            public long[] getSyncSamples() {
                return gop == 0 ? null : java.util.stream.LongStream.iterate(1, n -> n <= count, n -> n + gop).toArray();
            }

            public SampleDescriptionBox getSampleDescriptionBox() { return stsd; }

            public long[] getSampleDurations() {
                long[] durations = new long[count];
                Arrays.fill(durations, ticks);
                return durations;
            }

            public TrackMetaData getTrackMetaData() {
                TrackMetaData meta = new TrackMetaData();
                meta.setTimescale(timescale);
                if (entry instanceof VisualSampleEntry) {
                    meta.setWidth(1920);
                    meta.setHeight(1080);
                }
                return meta;
            }

            public String getHandler() { return handler; }

            public List<Sample> getSamples() { return samples; }

            public void close() { }
        };
    }

    /** A TS clip whose GPS packets (PID 0x300) hold one fix a second, as withTrack's. */
    static File tsWithTrack(File file, int seconds) throws IOException {
        ByteBuffer ts = ByteBuffer.allocate(188 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        for (int s = 0; s < seconds; s++) {
            int at = 188 * s;
            ts.put(at, (byte) 0x47).put(at + 1, (byte) 0x43).put(at + 2, (byte) 0x00);
            ts.put(at + 34, (byte) 'A').put(at + 35, (byte) 'N').put(at + 36, (byte) 'E');
            ts.putFloat(at + 38, 2232.0f + s * 0.5f).putFloat(at + 42, 11356.0f + s * 0.5f);
        }
        Files.write(file.toPath(), ts.array());
        return file;
    }

    /**
     * tsWithTrack's fixes with the position texts and key probe (at byte 98) encoded as in
     * withEncodedTrack; the latitude text of second blank is left empty.
     */
    static File tsWithEncodedTrack(File file, int seconds, String key, int blank) throws Exception {
        ByteBuffer ts = ByteBuffer.allocate(188 * seconds);
        for (int s = 0; s < seconds; s++) {
            int at = 188 * s;
            ts.put(at, (byte) 0x47).put(at + 1, (byte) 0x43).put(at + 2, (byte) 0x00);
            ts.put(at + 34, (byte) 'A').put(at + 35, (byte) 'N').put(at + 36, (byte) 'E');
            if (s != blank) ts.put(at + 38, encoded(String.format(java.util.Locale.US, "%.4f", 2232.0f + s * 0.5f), key));
            ts.put(at + 58, encoded(String.format(java.util.Locale.US, "%.4f", 11356.0f + s * 0.5f), key));
        }
        ts.put(98, encoded("luckychip", key));
        Files.write(file.toPath(), ts.array());
        return file;
    }

    /** A clip with one real AAC track of the given length, written by isoparser. */
    static File withSound(File file, int seconds) throws IOException {
        File adts = File.createTempFile("sound", ".aac");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(adts)) {
            int frameLength = 7 + 8;
            for (int i = 0; i < seconds * 44100 / 1024; i++) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x80 | (frameLength >> 11)),
                        (byte) ((frameLength >> 3) & 0xFF), (byte) (((frameLength & 7) << 5) | 0x1F), (byte) 0xFC});
                out.write(new byte[8]);
            }
        }
        com.googlecode.mp4parser.authoring.Movie movie = new com.googlecode.mp4parser.authoring.Movie();
        movie.addTrack(new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(new com.googlecode.mp4parser.FileDataSourceImpl(adts)));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        adts.delete();
        return file;
    }

    /** Length in seconds of an MP4's longest track, as isoparser reads it. */
    static double seconds(File file) throws IOException {
        com.googlecode.mp4parser.authoring.Movie movie = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(file.getPath());
        double longest = 0;
        for (com.googlecode.mp4parser.authoring.Track t : movie.getTracks()) {
            longest = Math.max(longest, (double) t.getDuration() / t.getTrackMetaData().getTimescale());
        }
        return longest;
    }
}
