// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfString: a text string.
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSString;

import java.nio.charset.StandardCharsets;

public class PdfString extends PdfObject {

    private final String value;
    private final String encoding;

    /** "UnicodeBig" writes UTF-16BE with a byte-order mark; otherwise PDFBox picks the encoding. */
    public PdfString(String value, String encoding) {
        this.value = value;
        this.encoding = encoding;
    }

    @Override
    public byte getType() {
        return STRING;
    }

    /** toUnicodeString */
    public String toUnicodeString() {
        return value;
    }

    COSString toCos() {
        return "UnicodeBig".equals(encoding)
                ? new COSString(("\uFEFF" + value).getBytes(StandardCharsets.UTF_16BE)) : new COSString(value);
    }
}
