package pdf.optionalcontent;

import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfIndirectReference;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfObjectWrapper;
import com.itextpdf.kernel.pdf.PdfString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Wraps a properties dictionary, reads its groups into a tree of OcGroup nodes, and writes that
 * tree back as a new configuration when buildConfig runs.
 */
public class OcPropertiesBuilder extends PdfObjectWrapper {

    /** Used to store each of the OCGs */
    private List groups = new ArrayList();

    /**
     * Wraps the given properties dictionary and loads the groups it lists.
     * @param dictionary The properties dictionary
     */
    public OcPropertiesBuilder(PdfDictionary dictionary) {
        super(dictionary);
        PdfObjectWrapper.ensureObjectIsAddedToDocument(dictionary);

        // Load the groups that exist in this document.
        loadGroups();
    }

    /**
     * Rebuilds the dictionary before calling the base implementation.
     */
    @Override
    public void flush() {
        // build runs first so the dictionary reflects the in-memory groups before the base
        // implementation acts on it.
        this.build();
        super.flush();
    }

    @Override
    protected boolean isWrappedObjectMustBeIndirect() {
        return true;
    }

    /**
     * Load the groups in the document
     */
    private void loadGroups() {
        // Load the ocgs from the properties dictionary.
        PdfName ocgKey = PdfName.OCGs;
        PdfArray ocgs = ((PdfDictionary) this.getPdfObject()).getAsArray(ocgKey);


        // A missing or empty array leaves groups empty and returns before the usage, lock and
        // order data are read.
        if (ocgs == null || ocgs.isEmpty()) {
            // There are no OC Groups in this Pdf Document.
            return;
        }

        // Read all the Ocg's into the document so that the hierarchy can be
        // better displayed.
        Map byRef = new TreeMap();

        // byRef is keyed by indirect reference, so the usage arrays below can map their entries
        // back to the same OcGroup.
        for (int i = 0; i < ocgs.size(); i++) {
            PdfDictionary pdfObject = (PdfDictionary) ocgs.getAsDictionary(i).makeIndirect(this.getPdfDocument());
            OcGroup group = new OcGroup(pdfObject);
            // Every group starts outside the order. parseOrder sets this for the groups it
            // reaches, and the rest become roots at the end.
            group.inOrder = false;

            byRef.put(group.getIndirectReference(), group);
        }

        // Load the usage data
        PdfDictionary usageDict = ((PdfDictionary) this.getPdfObject()).getAsDictionary(PdfName.D);

        if (usageDict != null && !usageDict.isEmpty()) {

            PdfArray tmpArray = usageDict.getAsArray(PdfName.OFF);

            if (tmpArray != null) {
                for (int i = 0; i < tmpArray.size(); i++) {
                    // Passing false keeps the entry as stored, so a reference entry can be used
                    // directly as a byRef key.
                    PdfObject reference = tmpArray.get(i, false);
                    OcGroup g = (OcGroup) byRef.get(reference.isIndirectReference() ? (PdfIndirectReference) reference : reference.getIndirectReference());
                    // Groups listed under this key start off.
                    g.on = false;
                }
            }

            tmpArray = usageDict.getAsArray(PdfName.Locked);

            if (tmpArray != null) {
                for (int i = 0; i < tmpArray.size(); i++) {
                    PdfObject reference = tmpArray.get(i, false);
                    OcGroup g = (OcGroup) byRef.get(reference.isIndirectReference() ? (PdfIndirectReference) reference : reference.getIndirectReference());
                    // Groups listed under this key start locked.
                    g.locked = true;
                }
            }

            // Load the order array
            PdfArray order = usageDict.getAsArray(PdfName.Order);
            if (order != null && !order.isEmpty()) {
                // The top-level call has no parent. Nested arrays recurse with the group or title
                // that owns them.
                parseOrder(null, order, byRef);
            }
        }

        Collection values = byRef.values();

        for (Iterator it = values.iterator(); it.hasNext(); ) {
            OcGroup g = (OcGroup) it.next();
            // Groups the order never reached are appended as roots after those parsed from the
            // order, in byRef's key order.
            if (!g.isInOrder()) {
                // Add it to the list of root groups
                groups.add(g);
            }
        }

    }

    /**
     * Walks one order array. A group entry takes the array right after it as its children, unless
     * that array is empty or starts with a string. An array that starts with a string becomes a
     * title node over its remaining elements. Any other array is flattened into the current
     * parent. Group entries that match no known group are skipped.
     */
    private void parseOrder(OcGroup root, PdfArray order, Map byRef) {
        int len = order.size();
        for (int i = 0; i < len; i++) {
            PdfObject o = order.get(i);
            if (o.getType() == 3) {
                // An entry that refers to a group; an array right after it
                // holds the group's children.
                OcGroup g = (OcGroup) byRef.get(o.getIndirectReference());

                if (g == null) {
                    continue;
                }

                groups.add(g);
                g.inOrder = true;

                if (root != null) {
                    root.addChild(g);
                }

                if (i + 1 < len && order.get(i + 1).getType() == 1) {
                    // The next object is an array of nodes.
                    // Only recurse if it is not empty and its first
                    // element is not a string.
                    PdfArray sub = order.getAsArray(i + 1);
                    // i is not advanced here, so the next pass sees the same array through the
                    // array branch below. An empty array is then skipped, and a string-led array
                    // becomes a title under root rather than under g.
                    if (sub.size() == 0 || sub.get(0).getType() == 10) {
                        continue;
                    }

                    parseOrder(g, order.getAsArray(i + 1), byRef);
                    // Skips the child array that the recursion has already consumed.
                    i++;
                }
            } else if (o.getType() == 1) {
                // This is an array, either the beginning of an array
                // with a string, indicating a node name, or it is just
                // an array of more data.
                PdfArray sub = (PdfArray) o;

                if (sub.isEmpty()) {
                    continue;
                }

                PdfObject first = sub.get(0);
                if (first.getType() == 10) {
                    // This has a node name.
                    OcGroup g = OcGroup.createTitle(((PdfString) first).toUnicodeString(), this.getPdfDocument());
                    g.inOrder = true;
                    groups.add(g);
                    if (root != null) {
                        root.addChild(g);
                    }


                    // Recurse on the array now that this group is set
                    // as the parent.
                    parseOrder(g, new PdfArray(sub.subList(1, sub.size())), byRef);
                } else {
                    // This is some nested array of things.
                    parseOrder(root, sub, byRef);
                }
            }
        }
    }

    /**
     * Removes from each array under the config's PdfName.RBGroups entry every element whose indirect
     * reference is not among those of the indirect entries of the PdfName.OCGs array read here.
     */
    private void pruneOrder() {
        PdfDictionary usageDictionary = ((PdfDictionary) this.getPdfObject()).getAsDictionary(PdfName.D);
        PdfDocument pdfDocument = this.getPdfDocument();
        PdfDictionary pdfObject = (PdfDictionary) pdfDocument.getCatalog().getPdfObject();
        PdfDictionary dictionary = (PdfDictionary) pdfObject.getAsDictionary(PdfName.OCProperties);

        Set containingGroups = new HashSet();
        if (dictionary.getAsArray(PdfName.OCGs) != null) {

            for (Iterator it = dictionary.getAsArray(PdfName.OCGs).iterator(); it.hasNext(); ) {
                PdfObject o = (PdfObject) it.next();
                if (o.isIndirect()) {
                    containingGroups.add(o.getIndirectReference());
                }
            }
        }

        PdfArray order = usageDictionary.getAsArray(PdfName.RBGroups);

        if (order != null) {
            for (Iterator it = order.iterator(); it.hasNext(); ) {
                PdfObject o = (PdfObject) it.next();

                PdfArray arr = (PdfArray) o;

                // Walks from the end so each remove(i) leaves the indices still to be visited
                // unchanged.
                for (int i = arr.size() - 1; i > -1; i--) {
                    if (!containingGroups.contains(arr.get(i).getIndirectReference())) {
                        arr.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Manually calls build on the class in order to rebuild the dictionary.
     * @return The new dictionary.
     */
    public PdfObject build() {
        return this.buildConfig(true);
    }

    /**
     * Manually calls build on the class in order to rebuild the dictionary.
     * Setting prune to true will delete any items from the order
     * that no longer exist in the OCGs array.
     * @param pruneOrderOrder If true will delete any items from the order
     * that no longer exist in the OCGs array.
     * @return The new dictionary.
     */
    public PdfObject buildConfig(boolean pruneOrderOrder) {
        // Add the ocgs
        PdfArray ocgs = new PdfArray();
        if (groups.size() > 0) {
            for (Iterator it = groups.iterator(); it.hasNext(); ) {
                OcGroup g = (OcGroup) it.next();
                if (g.getTitle() == null) {
                    // Only groups without a title are listed; title nodes exist only inside the
                    // order.
                    ocgs.add(g.getIndirectReference());
                }
            }
        }

        // Ensure that the groups are written. 
        ((PdfDictionary) this.getPdfObject()).put(PdfName.OCGs, ocgs);

        // Create the config now.
        PdfDictionary usageDictionary = ((PdfDictionary) this.getPdfObject()).getAsDictionary(PdfName.D);
        PdfArray orderedArray = null;
        if (usageDictionary != null) {
            orderedArray = usageDictionary.getAsArray(PdfName.RBGroups);
        }

        // A fresh config replaces the old one. Only the old PdfName.RBGroups entry carries over, so
        // every other entry of the old config is dropped.
        PdfDictionary config = new PdfDictionary();
        if (orderedArray != null) {
            config.put(PdfName.RBGroups, orderedArray);
        }

        // Set a friendly name
        String name = this.nextConfigName();


        // Add this name to our config.
        config.put(PdfName.Name, new PdfString(name, "UnicodeBig"));

        // Write this to the our dictionary
        ((PdfDictionary) this.getPdfObject()).put(PdfName.D, config);

        // Create a list to hold all the root nodes 
        // These are the ocgs that do not have parents.
        List root = new ArrayList(groups);

        // This will remove all the children from the collection.
        for (int i = 0; i < root.size(); i++) {
            OcGroup g = (OcGroup) root.get(i);
            if (g.getParent() != null) {
                // Later elements shift down one place after the remove, so i-- keeps the next
                // element from being skipped.
                root.remove(g);
                i--;
            }
        }

        PdfArray order = new PdfArray();

        for (Iterator it = root.iterator(); it.hasNext(); ) {
            OcGroup g = (OcGroup) it.next();
            // collectRefs returns at once for groups outside the order. The roots added at the end
            // of loadGroups are therefore not written into the order array.
            collectRefs(order, g);
        }

        // Write the order array
        config.put(PdfName.Order, order);


        // Groups that are not on go into this list.
        PdfArray views = new PdfArray();
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            OcGroup g = (OcGroup) it.next();
            if (g.getTitle() != null) {
                continue;
            }

            if (!g.isOn()) {
                views.add(g.getIndirectReference());
            }
        }

        // Empty lists are left out rather than written as empty arrays.
        if (views.size() > 0) {
            config.put(PdfName.OFF, views);
        } else {
            config.remove(PdfName.OFF);
        }

        views = new PdfArray();
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            OcGroup g = (OcGroup) it.next();
            if (g.getTitle() != null) {
                continue;
            }

            if (g.isLocked()) {
                views.add(g.getIndirectReference());
            }
        }

        if (views.size() > 0) {
            config.put(PdfName.Locked, views);
        } else {
            config.remove(PdfName.Locked);
        }

        // addUsage appends to any array already under this key, so it is cleared first.
        config.remove(PdfName.AS);


        // Register the usage events for the groups that use them
        PdfName viewName = PdfName.View;
        // The first event is registered twice, once for category PdfName.Zoom and once for its own
        // name. Each call adds an entry only when at least one group carries that category.
        this.addUsage(viewName, PdfName.Zoom);

        this.addUsage(viewName, viewName);

        viewName = PdfName.Print;
        this.addUsage(viewName, viewName);

        viewName = PdfName.Export;
        this.addUsage(viewName, viewName);

        if (pruneOrderOrder) {
            // Runs after the new config is stored, so pruning acts on the PdfName.RBGroups array carried
            // over into it.
            this.pruneOrder();
        }

        return this.getPdfObject();
    }

    /**
     * Gets the document that owns this dictionary.
     * @return The Pdf Document
     */
    protected PdfDocument getPdfDocument() {
        return ((PdfDictionary) this.getPdfObject()).getIndirectReference().getDocument();
    }

    /**
     * Adds an entry for the given usage event that lists every group whose
     * usage dictionary contains the given key.
     * @param usage The usage event
     * @param key The usage category looked up in each group
     */
    private void addUsage(PdfName usage, PdfName key) {
        PdfArray refs = new PdfArray();
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            OcGroup g = (OcGroup) it.next();

            if (g.getTitle() != null || ((PdfDictionary) g.getPdfObject()).isFlushed()) {
                continue;
            }

            PdfDictionary use = ((PdfDictionary) g.getPdfObject()).getAsDictionary(PdfName.Usage);
            if (use != null) {
                if (use.get(key) != null) {
                    // A group is listed when its PdfName.Usage dictionary holds any value for key.
                    refs.add(((PdfDictionary) g.getPdfObject()).getIndirectReference());
                }
            }
        }

        // No entry is written for a category that no group uses.
        if (refs.size() == 0) {
            return;
        }

        // Now add the config
        PdfDictionary usageDict = ((PdfDictionary) this.getPdfObject()).getAsDictionary(PdfName.D);
        PdfName ufKey = PdfName.AS;
        // usageDict is the config that buildConfig stored just before calling this method.
        PdfArray uf = usageDict.getAsArray(ufKey);

        if (uf == null) {
            // Add it
            uf = new PdfArray();
            usageDict.put(ufKey, uf);
        }

        PdfDictionary dict = new PdfDictionary();
        dict.put(PdfName.Event, usage);
        PdfArray categories = new PdfArray();
        categories.add(key);
        dict.put(PdfName.Category, categories);
        dict.put(PdfName.OCGs, refs);
        uf.add(dict);

    }

    /**
     * Finds a configuration name that is not used by any of the existing
     * configurations.
     * @return The unused name.
     */
    private String nextConfigName() {
        // Get existing names
        Set names = new HashSet();

        PdfArray configs = ((PdfDictionary) this.getPdfObject()).getAsArray(PdfName.Configs);
        if (configs != null) {
            for (int j = 0; j < configs.size(); j++) {
                PdfDictionary obj = configs.getAsDictionary(j);
                if (obj != null) {
                    if (obj.containsKey(PdfName.Name)) {
                        names.add(obj.getAsString(PdfName.Name).toUnicodeString());
                    }
                }
            }
        }


        int i = 0;
        // Picks the lowest free number. If "OCConfigName0" and "OCConfigName1" are taken, the
        // result is "OCConfigName2". Only named dictionaries in the PdfName.Configs array count.
        while (names.contains("OCConfigName" + i)) {
            i++;
        }

        return "OCConfigName" + i;
    }

    /**
     * Recurse down and add all object references into the order array
     */
    private static void collectRefs(PdfArray array, OcGroup group) {
        // A group outside the order is skipped together with all of its children.
        if (!group.isInOrder()) {
            return;
        }

        if (group.getTitle() == null) {
            array.add(((PdfDictionary) group.getPdfObject()).getIndirectReference());
        }

        List children = group.getChildren();

        if (children == null) {
            return;
        }

        // A nested array, started by the group's label if it has one.
        PdfArray nested = new PdfArray();

        if (group.getTitle() != null) {
            // A titled group contributes only its label, as the first element of its nested array.
            nested.add(new PdfString(group.getTitle(), "UnicodeBig"));
        }

        // Add the children into the nested array
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            OcGroup child = (OcGroup) it.next();
            collectRefs(nested, child);
        }

        // An untitled group whose children were all skipped adds no empty array.
        if (nested.size() > 0) {
            array.add(nested);
        }

    }

    /**
     * Creates a new properties dictionary in the given document.
     * @param pdfDocument The document to create for. 
     */
    public OcPropertiesBuilder(PdfDocument pdfDocument) {
        // Delegates to the dictionary constructor, which also runs loadGroups. A new dictionary
        // has no group array, so groups stays empty.
        this((PdfDictionary) new PdfDictionary().makeIndirect(pdfDocument));
    }
}
