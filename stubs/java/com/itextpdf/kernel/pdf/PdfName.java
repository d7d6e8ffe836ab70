// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfName: the names the callers use, under the short
// field names they use.
package com.itextpdf.kernel.pdf;

public class PdfName extends PdfObject {

    public static final PdfName uc = new PdfName("OCGs"), f6 = new PdfName("D"), Ac = new PdfName("OFF"),
            ab = new PdfName("Locked"), Nc = new PdfName("Order"), te = new PdfName("RBGroups"),
            wc = new PdfName("OCProperties"), Qb = new PdfName("Name"), R5 = new PdfName("Configs"),
            Y3 = new PdfName("AS"), pi = new PdfName("View"), bj = new PdfName("Zoom"),
            Ud = new PdfName("Print"), N7 = new PdfName("Export"), Zh = new PdfName("Usage"),
            H7 = new PdfName("Event"), e5 = new PdfName("Category");

    final String value;

    private PdfName(String value) {
        this.value = value;
    }

    @Override
    public byte getType() {
        return NAME;
    }
}
