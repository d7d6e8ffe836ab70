// Stand-in for iText 7's com.itextpdf.layout.Document: lays images and paragraphs out top to bottom
// within the margins on pages of the document's default size, drawing them with Apache PDFBox.
// Text is set in the Standard 14 Helvetica, which needs no font file; a character it can't show
// (outside WinAnsi, e.g. Chinese) is written as '?'. The callers only add blank paragraphs; the
// barcodes' own texts reach the PDF inside their images.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Document {

    private static final float FONT_SIZE = 12, LEADING = 14.4f;

    private final PdfDocument pdf;
    private float top = 36, right = 36, bottom = 36, left = 36;
    private PageSize size;
    private PDPageContentStream content;
    private float y;
    private PDFont font;

    public Document(PdfDocument pdf) {
        this.pdf = pdf;
    }

    public void setMargins(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public PdfDocument getPdfDocument() {
        return pdf;
    }

    public void add(Image image) {
        try {
            room(image.height());
            y -= image.height();
            image.draw(pdf.pdfBox(), content, left, size.getWidth() - right, y);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(Paragraph paragraph) {
        try {
            for (String row : paragraph.rows()) {
                room(LEADING);
                y -= LEADING;
                if (row.isEmpty()) {
                    continue;
                }
                if (font == null) {
                    font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                }
                content.beginText();
                content.setFont(font, FONT_SIZE);
                content.newLineAtOffset(left, y + (LEADING - FONT_SIZE) / 2 + 2);
                // A row too wide for the page is drawn as it is and runs past the right margin,
                // unlike iText's layout, which wraps text to fit between the margins.
                content.showText(shown(row));
                content.endText();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            if (content != null) {
                content.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pdf.close();
    }

    /** Starts a new page unless the current one has the height left or is still empty. */
    private void room(float height) throws IOException {
        if (content != null && (y - height >= bottom || y == size.getHeight() - top)) {
            return;
        }
        if (content != null) {
            content.close();
        }
        size = pdf.getDefaultPageSize();
        PDPage page = new PDPage(size);
        pdf.pdfBox().addPage(page);
        content = new PDPageContentStream(pdf.pdfBox(), page);
        y = size.getHeight() - top;
    }

    private String shown(String row) throws IOException {
        StringBuilder shown = new StringBuilder();
        for (char c : row.toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                shown.append(c);
            } catch (IllegalArgumentException e) {
                shown.append('?');
            }
        }
        return shown.toString();
    }
}
