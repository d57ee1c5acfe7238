package by.noxius.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stand-in for the reader of the app's hidden raw resources (Sounder, TextureUtil). It decodes
 * nothing: the bytes pass through unchanged, and the placeholder resources are plain files.
 */
public class EncoderInputStream extends FilterInputStream {
    public EncoderInputStream(InputStream in) {
        super(in);
    }
}
