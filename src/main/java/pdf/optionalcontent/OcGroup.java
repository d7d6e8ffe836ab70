/*
 * Wraps one optional-content dictionary of a PDF document, or a title node that only labels a
 * branch, and links groups into a tree through parent and children. The inOrder, on and locked
 * flags are package-private, so only code in this package sets them, and the getters expose them.
 * addChild keeps both directions of the link in step.
 */
package pdf.optionalcontent;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfIndirectReference;
import com.itextpdf.kernel.pdf.PdfObjectWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * One optional-content group, wrapping its dictionary, or a title node that only labels a branch of
 * the order. OcPropertiesBuilder sets whether it is in the order, on and locked.
 */
public class OcGroup extends PdfObjectWrapper {

    /**
     * Package-private so code in this package can set them directly; on starts true, so a group
     * counts as on until it is turned off.
     */
    boolean inOrder;
    boolean on = true;
    boolean locked;
    private String title;
    private OcGroup parent;
    private List<OcGroup> children;

    public OcGroup(PdfDictionary dictionary) {
        super(dictionary);
    }

    /** A title node: a new dictionary in the document that carries only its label. */
    public static OcGroup createTitle(String title, PdfDocument pdfDocument) {
        // The new dictionary is made indirect at once, because the wrapper requires an indirect
        // object.
        OcGroup group = new OcGroup((PdfDictionary) new PdfDictionary().makeIndirect(pdfDocument));
        group.title = title;
        return group;
    }

    @Override
    protected boolean isWrappedObjectMustBeIndirect() {
        return true;
    }

    public PdfIndirectReference getIndirectReference() {
        return getPdfObject().getIndirectReference();
    }

    public boolean isInOrder() {
        return inOrder;
    }

    public boolean isOn() {
        return on;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getTitle() {
        return title;
    }

    public OcGroup getParent() {
        return parent;
    }

    /** Null until a child is added. */
    public List<OcGroup> getChildren() {
        return children;
    }

    /**
     * The list is created with the first child. The child's parent is overwritten, but the child
     * is not removed from an earlier parent's list.
     */
    public void addChild(OcGroup child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
        child.parent = this;
    }
}
