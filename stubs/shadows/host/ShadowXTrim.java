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
            double start = start_time;
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = Math.min(start, syncTimeAtOrBefore(track, start));
                }
            }
            movie.setTracks(new ArrayList<>());
            for (Track track : tracks) {
                long[] range = samplesBetween(track, start, end_time);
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

    /** Time in seconds of the last sync sample at or before the given time. */
    private static double syncTimeAtOrBefore(Track track, double seconds) {
        long[] sync = track.getSyncSamples();
        double time = 0, found = 0;
        long[] durations = track.getSampleDurations();
        int next = 0;
        for (int i = 0; i < durations.length && time <= seconds; i++) {
            if (next < sync.length && sync[next] == i + 1) {
                found = time;
                next++;
            }
            time += (double) durations[i] / track.getTrackMetaData().getTimescale();
        }
        return found;
    }

    /** The [first, end) sample indices that cover start to end seconds. */
    private static long[] samplesBetween(Track track, double start, double end) {
        long[] durations = track.getSampleDurations();
        long first = -1, last = durations.length;
        double time = 0;
        for (int i = 0; i < durations.length; i++) {
            if (first < 0 && time >= start) first = i;
            if (time >= end) {
                last = i;
                break;
            }
            time += (double) durations[i] / track.getTrackMetaData().getTimescale();
        }
        return new long[]{Math.max(0, first), last};
    }
}
