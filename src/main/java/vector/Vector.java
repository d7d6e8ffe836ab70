/*
 * An immutable pair of floats; Bounds uses it as a size, with x as the width and y as the height.
 */
package vector;

/** A width (x) and a height (y). */
public class Vector {
    private final float x;
    private final float y;

    public Vector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
