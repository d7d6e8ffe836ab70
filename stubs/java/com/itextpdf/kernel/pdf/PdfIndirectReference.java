// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfIndirectReference: the number a document gives an
// object it holds. Only the members the callers call; ordered by number.
package com.itextpdf.kernel.pdf;

public class PdfIndirectReference extends PdfObject implements Comparable<PdfIndirectReference> {

    private final PdfDocument document;
    private final int number;
    final PdfObject target;

    PdfIndirectReference(PdfDocument document, int number, PdfObject target) {
        this.document = document;
        this.number = number;
        this.target = target;
    }

    @Override
    public byte getType() {
        return INDIRECT_REFERENCE;
    }

    @Override
    public boolean isIndirectReference() {
        return true;
    }

    /** getDocument */
    public PdfDocument getDocument() {
        return document;
    }

    @Override
    public int compareTo(PdfIndirectReference other) {
        return Integer.compare(number, other.number);
    }
}
