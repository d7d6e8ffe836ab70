// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfArray: a list of objects; get(i) and the iterator
// give the object a stored reference points at, get(i, false) the entry as stored.
package com.itextpdf.kernel.pdf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PdfArray extends PdfObject implements Iterable<PdfObject> {

    final List<PdfObject> items;

    public PdfArray() {
        items = new ArrayList<>();
    }

    public PdfArray(List<PdfObject> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public byte getType() {
        return ARRAY;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void add(PdfObject object) {
        items.add(object);
    }

    public void remove(int index) {
        items.remove(index);
    }

    public PdfObject get(int index) {
        return get(index, true);
    }

    public PdfObject get(int index, boolean resolve) {
        return resolve ? resolve(items.get(index)) : items.get(index);
    }

    public PdfArray getAsArray(int index) {
        PdfObject object = get(index);
        return object instanceof PdfArray ? (PdfArray) object : null;
    }

    public PdfDictionary getAsDictionary(int index) {
        PdfObject object = get(index);
        return object instanceof PdfDictionary ? (PdfDictionary) object : null;
    }

    public List<PdfObject> subList(int from, int to) {
        return items.subList(from, to);
    }

    @Override
    public Iterator<PdfObject> iterator() {
        return items.stream().map(PdfObject::resolve).iterator();
    }
}
