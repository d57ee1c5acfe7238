/*
 * Robolectric shadows for PdfRenderer and its Page, registered per test with @Config. The
 * constructor reads the whole file once and counts "/Type /Page" entries; that count is the
 * renderer's page count. openPage calls the real Page constructor, whose shadow does nothing, so
 * every page is a Page object with no native state. Each page reports 612 by 792, render leaves
 * the bitmap untouched, and both close methods do nothing, so nothing needs releasing.
 */
package info.bridarex.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test-side stand-in for the host's PDF renderer, which Robolectric cannot run: the page count
 * comes from the PDF's page objects, and the pages render blank.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The shadowed renderer itself, passed to each Page as its owner.
     */
    @RealObject
    private PdfRenderer realRenderer;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            // \b stops "/Type /Pages" (the page-tree node) from matching, because the "s" after
            // "Page" is a word character; ISO-8859-1 maps every byte to one char, so binary stream
            // data cannot fail decoding.
            Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            while (page.find()) {
                pageCount++;
            }
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Page's constructor is not public, so it is called reflectively; the empty ShadowPage
        // constructor lets this succeed.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // 612 by 792 points is US Letter; the viewer's bitmap height becomes width * 792 /
            // 612, so 1080 pixels wide gives 1397 high.
            return 612;
        }

        @Implementation
        protected int getHeight() {
            return 792;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
