// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfObjectWrapper: a class that works on one PDF
// object.
package com.itextpdf.kernel.pdf;

public abstract class PdfObjectWrapper {

    private final PdfObject object;

    protected PdfObjectWrapper(PdfObject object) {
        this.object = object;
    }

    public PdfObject getPdfObject() {
        return object;
    }

    /** Marks the object final; one that must be indirect has to belong to a document first. */
    public void flush() {
        if (isWrappedObjectMustBeIndirect() && !object.isIndirect()) {
            throw new IllegalStateException("The object must be indirect before it is flushed");
        }
        // Only a flag is set here; iText's flush writes the object to the document's output.
        object.flushed = true;
    }

    protected abstract boolean isWrappedObjectMustBeIndirect();

    protected static void ensureObjectIsAddedToDocument(PdfObject object) {
        if (object.getIndirectReference() == null) {
            throw new IllegalArgumentException("The object must be added to a document (made indirect) first");
        }
    }
}
