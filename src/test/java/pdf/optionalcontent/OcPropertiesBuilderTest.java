/*
 * Builds an optional-content properties dictionary by hand with iText, runs OcPropertiesBuilder
 * over it and checks the default configuration left in D. It then writes the document and reads it
 * back with PDFBox to confirm what was stored. The input has a group X that is missing from OCGs,
 * a group C with a print usage and an existing named config. Together these cover dropping
 * unlisted groups, deriving usage events and choosing a free config name.
 */
package pdf.optionalcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfString;
import com.itextpdf.kernel.pdf.PdfWriter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.StringJoiner;

public class OcPropertiesBuilderTest {

    private static PdfDictionary group(PdfDocument document, String name) {
        PdfDictionary group = new PdfDictionary();
        // The name is written as UTF-16 so that show can read it back with toUnicodeString.
        group.put(PdfName.Name, new PdfString(name, "UnicodeBig"));
        // The group is made indirect so the arrays below can hold references to it.
        return (PdfDictionary) group.makeIndirect(document);
    }

    private static PdfArray array(PdfObject... items) {
        PdfArray array = new PdfArray();
        for (PdfObject item : items) {
            array.add(item);
        }
        return array;
    }

    /** Groups by their names, title labels in parentheses. */
    private static String show(PdfObject object) {
        if (object instanceof PdfArray) {
            StringJoiner items = new StringJoiner(" ", "[", "]");
            for (PdfObject item : (PdfArray) object) {
                items.add(show(item));
            }
            return items.toString();
        }
        if (object instanceof PdfString) {
            return "(" + ((PdfString) object).toUnicodeString() + ")";
        }
        // Anything that is neither an array nor a string is read as a group dictionary, so an
        // unexpected object fails with a ClassCastException.
        return ((PdfDictionary) object).getAsString(PdfName.Name).toUnicodeString();
    }

    @Test
    public void configBuiltFromTheGroupsReadsBackTheSame() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfDocument document = new PdfDocument(new PdfWriter(out));
        PdfDictionary a = group(document, "A"), b = group(document, "B"), c = group(document, "C");
        // X is created in the document but never added to OCGs; it appears only in RBGroups.
        PdfDictionary gone = group(document, "X"), print = new PdfDictionary(), usage = new PdfDictionary();
        usage.put(PdfName.Print, print);
        // The Usage entry with Print on C is what the builder turns into the print event checked
        // below.
        c.put(PdfName.Usage, usage);
        PdfDictionary old = new PdfDictionary();
        old.put(PdfName.OFF, array(b.getIndirectReference()));
        old.put(PdfName.Locked, array(c.getIndirectReference()));
        // Order nests a plain sub-array and a labelled sub-array whose first item is a string
        // title.
        old.put(PdfName.Order, array(a.getIndirectReference(), array(b.getIndirectReference()), array(new PdfString("Labels", "UnicodeBig"), c.getIndirectReference())));
        old.put(PdfName.RBGroups, array(array(a.getIndirectReference(), gone.getIndirectReference(), b.getIndirectReference())));
        PdfDictionary named = new PdfDictionary();
        // An existing config already uses OCConfigName0, so the builder has to pick another name
        // for D.
        named.put(PdfName.Name, new PdfString("OCConfigName0", "UnicodeBig"));
        PdfDictionary properties = (PdfDictionary) new PdfDictionary().makeIndirect(document);
        properties.put(PdfName.OCGs, array(a.getIndirectReference(), b.getIndirectReference(), c.getIndirectReference()));
        properties.put(PdfName.D, old);
        properties.put(PdfName.Configs, array(named));
        ((PdfDictionary) document.getCatalog().getPdfObject()).put(PdfName.OCProperties, properties);

        // Two builders run in turn over the same properties dictionary, and the assertions read
        // what is left after both.
        new OcPropertiesBuilder(properties).flush();
        new OcPropertiesBuilder(properties).build();

        PdfDictionary config = properties.getAsDictionary(PdfName.D);
        assertEquals("[A B C]", show(properties.getAsArray(PdfName.OCGs)));
        // OCConfigName0 is taken by the existing config, so D gets OCConfigName1.
        assertEquals("OCConfigName1", config.getAsString(PdfName.Name).toUnicodeString());
        assertEquals("[A [B] [(Labels) C]]", show(config.getAsArray(PdfName.Order)));
        assertEquals("[B]", show(config.getAsArray(PdfName.OFF)));
        assertEquals("[C]", show(config.getAsArray(PdfName.Locked)));
        // X drops out of the radio-button group, leaving only the groups listed in OCGs.
        assertEquals("[[A B]]", show(config.getAsArray(PdfName.RBGroups)));
        PdfArray events = config.getAsArray(PdfName.AS);
        // Only C has a usage, so there is one event, for Print, listing C.
        assertEquals(1, events.size());
        assertSame(PdfName.Print, events.getAsDictionary(0).get(PdfName.Event));
        assertEquals("[C]", show(events.getAsDictionary(0).getAsArray(PdfName.OCGs)));

        // Closing writes the file into out, and only after this are the bytes complete.
        document.close();
        COSDictionary written = Loader.loadPDF(out.toByteArray()).getDocumentCatalog().getCOSObject()
                .getCOSDictionary(COSName.getPDFName("OCProperties")).getCOSDictionary(COSName.D);
        COSArray off = written.getCOSArray(COSName.getPDFName("OFF"));
        assertEquals(1, off.size());
        // PDFBox resolves the reference in OFF to B's dictionary, so the written file matches what
        // iText held.
        assertEquals("B", ((COSDictionary) off.getObject(0)).getString(COSName.NAME));
    }
}
