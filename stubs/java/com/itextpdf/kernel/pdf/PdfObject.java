// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfObject (iText's licence rules it out here): the base
// of a PDF object model held in plain Java objects; PdfDocument hands it to PDFBox when it writes.
// Only the members the callers call.
package com.itextpdf.kernel.pdf;

public abstract class PdfObject {

    static final byte ARRAY = 1, DICTIONARY = 3, INDIRECT_REFERENCE = 5, NAME = 6, STRING = 10;

    PdfIndirectReference reference;
    boolean flushed;

    /** The kind: 1 array, 3 dictionary, 5 indirect reference, 6 name, 10 string. */
    public abstract byte getType();

    /** makeIndirect: registers the object with the document, which numbers it. */
    public PdfObject makeIndirect(PdfDocument document) {
        // A null document throws here, unlike iText's makeIndirect, which returns the object
        // unchanged when the document is null.
        if (reference == null) {
            reference = document.register(this);
        }
        return this;
    }

    /** getIndirectReference: null while the object is direct. */
    public PdfIndirectReference getIndirectReference() {
        return reference;
    }

    /** isIndirectReference */
    public boolean isIndirectReference() {
        return false;
    }

    /** isIndirect */
    public boolean isIndirect() {
        return reference != null;
    }

    /** isFlushed */
    public boolean isFlushed() {
        return flushed;
    }

    /** A reference stands for the object it points at. */
    static PdfObject resolve(PdfObject object) {
        return object instanceof PdfIndirectReference ? ((PdfIndirectReference) object).target : object;
    }
}
