// Stand-in for iText 7's com.itextpdf.io.image.ImageData: an image's size in pixels and its pixels as
// deflated 8-bit RGB (transparency laid over white), ready for a PDF image object.
package com.itextpdf.io.image;

import android.graphics.Bitmap;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.DeflaterOutputStream;

public class ImageData {

    private final int width;
    private final int height;
    private final byte[] deflatedRgb;

    /**
     * Every image is re-encoded here as deflated RGB, with transparency flattened over white;
     * iText keeps an image's own encoding where it can, such as a JPEG as is and alpha as a soft
     * mask.
     */
    ImageData(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] argb = new int[width];
        byte[] rgb = new byte[width * 3];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            for (int y = 0; y < height; y++) {
                bitmap.getPixels(argb, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    int alpha = argb[x] >>> 24;
                    for (int c = 0; c < 3; c++) {
                        int value = (argb[x] >> (16 - 8 * c)) & 0xFF;
                        rgb[3 * x + c] = (byte) ((value * alpha + 255 * (255 - alpha)) / 255);
                    }
                }
                deflater.write(rgb);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        deflatedRgb = out.toByteArray();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The PDFBox image object for the given document (for the stand-in's Image). */
    public PDImageXObject toXObject(PDDocument document) throws IOException {
        return new PDImageXObject(document, new ByteArrayInputStream(deflatedRgb), COSName.FLATE_DECODE,
                width, height, 8, PDDeviceRGB.INSTANCE);
    }
}
