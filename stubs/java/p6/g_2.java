// Stand-in for iText 7's horizontal alignment of a layout element (com.itextpdf.layout.properties
// .HorizontalAlignment), under the name the callers use; only the value they use.
package p6;

public enum g_2 {
    CENTER
}
