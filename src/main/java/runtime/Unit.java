/*
 * One shared instance, printed as "Unit"; the private constructor keeps it the only one.
 */
package runtime;

/** The one value of a computation that returns nothing. */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "Unit";
    }
}
