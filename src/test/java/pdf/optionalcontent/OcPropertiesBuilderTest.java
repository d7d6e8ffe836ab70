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
        group.put(PdfName.Qb, new PdfString(name, "UnicodeBig"));
        return (PdfDictionary) group.z(document);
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
            return "(" + ((PdfString) object).q0() + ")";
        }
        return ((PdfDictionary) object).getAsString(PdfName.Qb).q0();
    }

    @Test
    public void configBuiltFromTheGroupsReadsBackTheSame() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfDocument document = new PdfDocument(new PdfWriter(out));
        PdfDictionary a = group(document, "A"), b = group(document, "B"), c = group(document, "C");
        PdfDictionary gone = group(document, "X"), print = new PdfDictionary(), usage = new PdfDictionary();
        usage.put(PdfName.Ud, print);
        c.put(PdfName.Zh, usage);
        PdfDictionary old = new PdfDictionary();
        old.put(PdfName.Ac, array(b.n()));
        old.put(PdfName.ab, array(c.n()));
        old.put(PdfName.Nc, array(a.n(), array(b.n()), array(new PdfString("Labels", "UnicodeBig"), c.n())));
        old.put(PdfName.te, array(array(a.n(), gone.n(), b.n())));
        PdfDictionary named = new PdfDictionary();
        named.put(PdfName.Qb, new PdfString("OCConfigName0", "UnicodeBig"));
        PdfDictionary properties = (PdfDictionary) new PdfDictionary().z(document);
        properties.put(PdfName.uc, array(a.n(), b.n(), c.n()));
        properties.put(PdfName.f6, old);
        properties.put(PdfName.R5, array(named));
        ((PdfDictionary) document.z().d()).put(PdfName.wc, properties);

        new OcPropertiesBuilder(properties).c();
        new OcPropertiesBuilder(properties).build();

        PdfDictionary config = properties.getAsDictionary(PdfName.f6);
        assertEquals("[A B C]", show(properties.getAsArray(PdfName.uc)));
        assertEquals("OCConfigName1", config.getAsString(PdfName.Qb).q0());
        assertEquals("[A [B] [(Labels) C]]", show(config.getAsArray(PdfName.Nc)));
        assertEquals("[B]", show(config.getAsArray(PdfName.Ac)));
        assertEquals("[C]", show(config.getAsArray(PdfName.ab)));
        assertEquals("[[A B]]", show(config.getAsArray(PdfName.te)));
        PdfArray events = config.getAsArray(PdfName.Y3);
        assertEquals(1, events.size());
        assertSame(PdfName.Ud, events.getAsDictionary(0).g0(PdfName.H7));
        assertEquals("[C]", show(events.getAsDictionary(0).getAsArray(PdfName.uc)));

        document.close();
        COSDictionary written = Loader.loadPDF(out.toByteArray()).getDocumentCatalog().getCOSObject()
                .getCOSDictionary(COSName.getPDFName("OCProperties")).getCOSDictionary(COSName.D);
        COSArray off = written.getCOSArray(COSName.getPDFName("OFF"));
        assertEquals(1, off.size());
        assertEquals("B", ((COSDictionary) off.getObject(0)).getString(COSName.NAME));
    }
}
