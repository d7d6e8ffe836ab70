// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfDictionary: entries by name, in the order put;
// the getters give the object a stored reference points at.
package com.itextpdf.kernel.pdf;

import java.util.LinkedHashMap;
import java.util.Map;

public class PdfDictionary extends PdfObject {

    final Map<PdfName, PdfObject> entries = new LinkedHashMap<>();

    @Override
    public byte getType() {
        return DICTIONARY;
    }

    public void put(PdfName key, PdfObject value) {
        entries.put(key, value);
    }

    public void remove(PdfName key) {
        entries.remove(key);
    }

    public boolean containsKey(PdfName key) {
        return entries.containsKey(key);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** get */
    public PdfObject get(PdfName key) {
        return resolve(entries.get(key));
    }

    public PdfArray getAsArray(PdfName key) {
        PdfObject object = get(key);
        return object instanceof PdfArray ? (PdfArray) object : null;
    }

    public PdfDictionary getAsDictionary(PdfName key) {
        PdfObject object = get(key);
        return object instanceof PdfDictionary ? (PdfDictionary) object : null;
    }

    public PdfString getAsString(PdfName key) {
        PdfObject object = get(key);
        return object instanceof PdfString ? (PdfString) object : null;
    }
}
