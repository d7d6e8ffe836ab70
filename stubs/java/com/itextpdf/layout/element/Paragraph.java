// Stand-in for iText 7's com.itextpdf.layout.element.Paragraph: text to add to a Document, one row a
// line; a trailing line break ends the last row.
package com.itextpdf.layout.element;

public class Paragraph {

    private final String text;

    public Paragraph(String text) {
        this.text = text;
    }

    /** Its rows (for the stand-in's Document). */
    public String[] rows() {
        return (text.endsWith("\n") ? text.substring(0, text.length() - 1) : text).split("\n", -1);
    }
}
