/*
 * Shared limits for the geometry code: the 0.01 tolerance behind nearlyEqual, the 32760 cap on
 * span bounds, and computeRange, which asks a Projector to solve and turns the x of its solution
 * into a Span starting at 0.
 */
package app.geometry;

import projection.Projector;
import solver.Bounds;
import solver.Options;
import solver.Response;
import vector.Vector;

public abstract class GeometryUtil
{
    public static Span computeRange(Projector p)
    {
        Options o = new Options(new Bounds(1, new Vector(getMaxLimit(), getLargeValue())));
        Response r = p.solve(o);
        // result code 3 yields an empty span
        return (r.getCode() == 3) ? new Span() :
            new Span(0.0f, r.getSolution().getPoint().getX(), 0.0f);
    }

    public static float getTolerance()
    {
        return 0.01f;
    }

    private static float getLargeValue()
    {
        return 1000000.0f;
    }

    public static float getMaxLimit()
    {
        return 32760.0f;
    }

    public static boolean nearlyEqual(double a, double b)
    {
        // The comparison is strict, so a difference equal to the tolerance counts as unequal.
        return Math.abs((a) - (b)) < getTolerance();
    }
}
