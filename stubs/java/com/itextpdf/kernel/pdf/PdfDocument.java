// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfDocument: numbers the objects made indirect in it,
// holds a catalog and an A4 default page size, and on close writes the pages that
// com.itextpdf.layout.Document drew, plus every catalog entry, through Apache PDFBox.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.IdentityHashMap;
import java.util.Map;

public class PdfDocument {

    private final PDDocument pdfBox = new PDDocument();
    private final PdfWriter writer;
    private final PdfObjectWrapper catalog;
    private int lastNumber;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
        catalog = new PdfObjectWrapper(new PdfDictionary().makeIndirect(this)) {
            @Override
            protected boolean isWrappedObjectMustBeIndirect() {
                return true;
            }
        };
    }

    PdfIndirectReference register(PdfObject object) {
        return new PdfIndirectReference(this, ++lastNumber, object);
    }

    /**
     * Returns a plain wrapper here; iText returns a PdfCatalog.
     */
    public PdfObjectWrapper getCatalog() {
        return catalog;
    }

    /**
     * Always A4 here, as a new object on each call; iText gives the size set as the document's
     * default, which is A4 until changed.
     */
    public PageSize getDefaultPageSize() {
        return new PageSize(595, 842);
    }

    /** The PDFBox document the pages are drawn into (for the stand-in's Document). */
    public PDDocument pdfBox() {
        return pdfBox;
    }

    /**
     * Nothing reaches the writer before close here; iText writes flushed objects as it goes and
     * only finishes the file on close.
     */
    public void close() {
        try (PDDocument document = pdfBox; OutputStream out = writer.out) {
            Map<PdfObject, COSBase> written = new IdentityHashMap<>();
            for (Map.Entry<PdfName, PdfObject> e : ((PdfDictionary) catalog.getPdfObject()).entries.entrySet()) {
                document.getDocumentCatalog().getCOSObject().setItem(e.getKey().value, toCos(e.getValue(), written));
            }
            document.save(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Indirect objects are written once, as indirect objects; direct ones in place. */
    private static COSBase toCos(PdfObject object, Map<PdfObject, COSBase> written) {
        object = PdfObject.resolve(object);
        COSBase cos = written.get(object);
        if (cos != null) {
            return cos;
        }
        if (object instanceof PdfName) {
            return COSName.getPDFName(((PdfName) object).value);
        }
        if (object instanceof PdfString) {
            return ((PdfString) object).toCos();
        }
        if (object instanceof PdfArray) {
            COSArray array = new COSArray();
            written.put(object, cos = array);
            for (PdfObject item : ((PdfArray) object).items) {
                array.add(toCos(item, written));
            }
        } else {
            COSDictionary dictionary = new COSDictionary();
            written.put(object, cos = dictionary);
            for (Map.Entry<PdfName, PdfObject> e : ((PdfDictionary) object).entries.entrySet()) {
                dictionary.setItem(e.getKey().value, toCos(e.getValue(), written));
            }
        }
        cos.setDirect(!object.isIndirect());
        return cos;
    }
}
