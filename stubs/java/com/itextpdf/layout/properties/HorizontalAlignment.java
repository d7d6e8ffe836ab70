// Stand-in for iText 7's com.itextpdf.layout.properties.HorizontalAlignment, the horizontal alignment
// of a layout element; only the value the callers use.
package com.itextpdf.layout.properties;

public enum HorizontalAlignment {
    CENTER
}
