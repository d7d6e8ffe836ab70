/*
 * Pairs a page count with its Source; the constructor throws IllegalStateException for a negative
 * count instead of storing it.
 */
package pdf.document;

import core.SourcedObject;
import source.Source;

public class PageCountException extends SourcedObject {
    private final int pages;

    public PageCountException(int pages, Source source) {
        super(source);
        if (pages < 0) {
            throw new IllegalStateException("Number of pages can not be negative.");
        } else {
            this.pages = pages;
        }
    }
}
