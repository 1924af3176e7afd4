package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the old sun.misc-style BASE64Decoder jar (not served by any registry): hands on to
 * java.util.Base64's MIME decoder, which skips line breaks as that decoder did.
 */
public class BASE64Decoder {
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
