// Stand-in for iText 7's com.itextpdf.kernel.geom.PageSize: a page's size in points, kept as the
// PDFBox rectangle the pages are made with.
package com.itextpdf.kernel.geom;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Extends PDFBox's PDRectangle here, not iText's Rectangle.
 */
public class PageSize extends PDRectangle {

    public PageSize(float width, float height) {
        super(width, height);
    }
}
