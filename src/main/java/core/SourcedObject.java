/*
 * Subclasses read the source through a protected final field fixed at construction.
 */
package core;

import source.Source;

/** An object that keeps the source it came from. */
public class SourcedObject {
    protected final Source source;

    protected SourcedObject(Source source) {
        this.source = source;
    }
}
