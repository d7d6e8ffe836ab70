/*
 * Immutable carrier of the one Bounds that a Projector receives through solve.
 */
package solver;

/** What a projector may use: the bounds it lays out in. */
public class Options {
    private final Bounds bounds;

    public Options(Bounds bounds) {
        this.bounds = bounds;
    }

    public Bounds getBounds() {
        return bounds;
    }
}
