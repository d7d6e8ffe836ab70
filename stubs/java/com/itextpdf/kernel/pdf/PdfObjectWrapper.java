// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfObjectWrapper: a class that works on one PDF object
// (d = getPdfObject, c = flush, f = whether the object must be indirect, a = ensure it is in a document).
package com.itextpdf.kernel.pdf;

public abstract class PdfObjectWrapper {

    private final PdfObject object;

    protected PdfObjectWrapper(PdfObject object) {
        this.object = object;
    }

    public PdfObject d() {
        return object;
    }

    /** Marks the object final; one that must be indirect has to belong to a document first. */
    public void c() {
        if (f() && !object.p()) {
            throw new IllegalStateException("The object must be indirect before it is flushed");
        }
        object.flushed = true;
    }

    protected abstract boolean f();

    protected static void a(PdfObject object) {
        if (object.n() == null) {
            throw new IllegalArgumentException("The object must be added to a document (made indirect) first");
        }
    }
}
