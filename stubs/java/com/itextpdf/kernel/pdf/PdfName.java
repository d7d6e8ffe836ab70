// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfName: the names the callers use.
package com.itextpdf.kernel.pdf;

public class PdfName extends PdfObject {

    public static final PdfName OCGs = new PdfName("OCGs"), D = new PdfName("D"), OFF = new PdfName("OFF"),
            Locked = new PdfName("Locked"), Order = new PdfName("Order"), RBGroups = new PdfName("RBGroups"),
            OCProperties = new PdfName("OCProperties"), Name = new PdfName("Name"), Configs = new PdfName("Configs"),
            AS = new PdfName("AS"), View = new PdfName("View"), Zoom = new PdfName("Zoom"),
            Print = new PdfName("Print"), Export = new PdfName("Export"), Usage = new PdfName("Usage"),
            Event = new PdfName("Event"), Category = new PdfName("Category");

    final String value;

    /**
     * Private here, so only these constants exist; iText's PdfName takes any name through a public
     * constructor.
     */
    private PdfName(String value) {
        this.value = value;
    }

    @Override
    public byte getType() {
        return NAME;
    }
}
