package host;

import com.pelveren.media2.watermark.XWaterMark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the native watermark library (libwatermark, which these machines lack), as a
 * Robolectric shadow of XWaterMark: its static initializer loads nothing. The library's decoder is
 * the Java stand-in XMovieDecoder in stubs/.
 */
@Implements(XWaterMark.class)
public class ShadowXWaterMark {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
