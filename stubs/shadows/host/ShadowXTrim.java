package host;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.pelveren.media2.trim.XTrim;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native trim library (libtrim, which these machines lack), as a Robolectric
 * shadow of XTrim: no library to load, and native_trim cuts for real with isoparser. Every track
 * is cut from the sync sample at or before the start (so the cut begins on a key frame) to the end
 * time, in seconds, and the tracks are written as a new MP4.
 */
@Implements(XTrim.class)
public class ShadowXTrim {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean native_trim(String input, String output, int start_time, int end_time) {
        try {
            Movie movie = MovieCreator.build(input);
            List<Track> tracks = new ArrayList<>(movie.getTracks());
            // Times are compared as {ticks, timescale}, so no rounding moves the cut by a frame.
            long[] start = {start_time, 1};
            for (Track track : tracks) {
                long[] sync = syncAtOrBefore(track, start_time);
                if (sync != null && before(sync, start)) start = sync;
            }
            movie.setTracks(new ArrayList<>());
            for (Track track : tracks) {
                long[] range = samplesBetween(track, start, new long[]{end_time, 1});
                if (range[1] > range[0]) movie.addTrack(new CroppedTrack(track, range[0], range[1]));
            }
            if (movie.getTracks().isEmpty()) return false;
            Container out = new DefaultMp4Builder().build(movie);
            try (FileOutputStream stream = new FileOutputStream(output)) {
                out.writeContainer(stream.getChannel());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the time a ({ticks, timescale}) is before the time b. */
    private static boolean before(long[] a, long[] b) {
        return a[0] * b[1] < b[0] * a[1];
    }

    /** The time of the last sync sample at or before the given seconds; null for a track of sync samples only. */
    private static long[] syncAtOrBefore(Track track, long seconds) {
        long[] sync = track.getSyncSamples();
        if (sync == null || sync.length == 0) return null;
        long timescale = track.getTrackMetaData().getTimescale(), ticks = 0, found = 0;
        long[] durations = track.getSampleDurations();
        for (int i = 0, next = 0; i < durations.length && ticks <= seconds * timescale; ticks += durations[i++]) {
            if (next < sync.length && sync[next] == i + 1) {
                found = ticks;
                next++;
            }
        }
        return new long[]{found, timescale};
    }

    /** The [first, end) sample indices that cover the start to the end. */
    private static long[] samplesBetween(Track track, long[] start, long[] end) {
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale(), ticks = 0, first = -1, last = durations.length;
        for (int i = 0; i < durations.length; ticks += durations[i++]) {
            long[] time = {ticks, timescale};
            if (first < 0 && !before(time, start)) first = i;
            if (!before(time, end)) {
                last = i;
                break;
            }
        }
        return new long[]{Math.max(0, first), last};
    }
}
