// Stand-in for iText 7's com.itextpdf.io.image.ImageDataFactory: decodes an image file or its bytes with
// Android's BitmapFactory into ImageData.
package com.itextpdf.io.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageDataFactory {

    private ImageDataFactory() {
    }

    public static ImageData create(byte[] bytes) {
        return read(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public static ImageData create(String filename) throws IOException {
        try (InputStream in = new FileInputStream(filename)) {
            return read(BitmapFactory.decodeStream(in));
        }
    }

    private static ImageData read(Bitmap bitmap) {
        // Anything BitmapFactory cannot decode fails here with IllegalArgumentException; iText
        // recognizes formats from the bytes itself and throws its own exception.
        if (bitmap == null) {
            throw new IllegalArgumentException("Not an image that can be decoded");
        }
        try {
            return new ImageData(bitmap);
        } finally {
            bitmap.recycle();
        }
    }
}
