// Stand-in for iText 7's com.itextpdf.layout.element.Image: an image to add to a Document, one point a
// pixel unless its size is set.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;

import com.itextpdf.layout.properties.HorizontalAlignment;

public class Image {

    private final ImageData data;
    private float width;
    private float height;
    private HorizontalAlignment alignment;

    public Image(ImageData data) {
        this.data = data;
        width = data.getWidth();
        height = data.getHeight();
    }

    public float getImageWidth() {
        return data.getWidth();
    }

    public float getImageHeight() {
        return data.getHeight();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
    }

    /** The height it takes on the page (for the stand-in's Document). */
    public float height() {
        return height;
    }

    /** Draws it with its bottom at y between left and right, centred or at the left (for the Document). */
    public void draw(PDDocument document, PDPageContentStream content, float left, float right, float y)
            throws IOException {
        float x = alignment == HorizontalAlignment.CENTER ? (left + right - width) / 2 : left;
        content.drawImage(data.toXObject(document), x, y, width, height);
    }
}
