/*
 * Holds a page number and a size vector, both fixed at construction; only the vector has a getter.
 */
package solver;

import vector.Vector;

/** An area on a page: its number and its size. */
public class Bounds {
    private final int page;
    private final Vector point;

    public Bounds(int page, Vector point) {
        this.page = page;
        this.point = point;
    }

    public Vector getPoint() {
        return point;
    }
}
