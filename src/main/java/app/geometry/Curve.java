/*
 * Builds a Span of y-values for y(p) = |cos φ|·p + c·|sin φ|/p over a parameter interval, also
 * recording the end parameters and the companion value x(p) = |sin φ|·p + c·|cos φ|/p at each end.
 * The nested Trajectory holds the snapped trig factors and evaluates, minimises and inverts y.
 * ofPoint uses a range's clamped bounds, while ofClipped first narrows them to where y stays at or
 * below a length, and both finish in build.
 */
package app.geometry;

import vector.Vector;

public class Curve extends Span
{

    private static class Trajectory
    {
        private double sinPart, cosPart, scale;

        public Trajectory(double phi, double c)
        {
            this.sinPart = GeometryUtil.nearlyEqual((double)(sinPart = absSin(phi)), 0.0) ? 0.0 :
                GeometryUtil.nearlyEqual((double)sinPart, 1.0) ? 1.0 : sinPart;
            this.cosPart = GeometryUtil.nearlyEqual((double)(cosPart = absCos(phi)), 0.0) ? 0.0 :
                GeometryUtil.nearlyEqual((double)cosPart, 1.0) ? 1.0 : cosPart;
            this.scale = c;
        }

        /**
         * Parameter of the smallest y: dy/dp = cos − scale·sin/p² is zero at √(scale·sin/cos).
         * With cos snapped to 0 and scale·sin positive this is infinite, which build treats as
         * lying past max.
         */
        public double getCritical()
        {
            return Math.sqrt(scale * sinPart / cosPart);
        }

        public double yAt(double x)
        {
            return (cosPart * x) + (scale * sinPart / x);
        }

        public double xAt(double y)
        {
            return (sinPart * y) + (scale * cosPart / y);
        }

        // solves yAt(x) == c for x
        public Solution intersect(double c)
        {
            // Multiplying by x turns cos·x + scale·sin/x = c into cos·x² − c·x + scale·sin = 0,
            // which needs exact zeros from the snapped factors to pick a branch.
            double s, t;
            if (cosPart == 0.0)
            {
                // With cos 0 the equation has one root, and the upper end becomes the max limit.
                s = scale * sinPart / c;
                t = GeometryUtil.getMaxLimit();
            }
            else
            {
                if(sinPart == 0.0)
                {
                    s = 0.0;
                    t = c / cosPart;
                }
                else
                {
                    double b2_4ac = (c * c) - (scale * 4.0 * sinPart * cosPart);
                    // A negative discriminant means y never falls to c, and ofClipped returns
                    // null.
                    if (b2_4ac < 0.0)
                        return null;
                    // Since cos > 0 here the roots come out ascending, and y ≤ c between them.
                    // Example: sin = cos ≈ 0.7071, scale 1, c 2 gives discriminant 2 and roots ≈
                    // 0.414 and 2.414.
                    s = (c - Math.sqrt(b2_4ac)) / (cosPart * 2.0);
                    t = (c + Math.sqrt(b2_4ac)) / (cosPart * 2.0);
                }
            }
            return new Solution(s, t);
        }

        public static class Solution
        {
            private double first, second;

            public Solution(double first, double second)
            {
                this.first = first;
                this.second = second;
            }

            public double getSecond()
            {
                return second;
            }

            public double getFirst()
            {
                return first;
            }
        }
    }

    /**
     * build fills these as: startY = parameter of the lowest y, startX = parameter at the other
     * end, endX and endY = xAt at those two parameters.
     */
    private double startX, startY, endX, endY;

    public Curve(double min, double max, double startY, double startX, double endX, double endY)
    {
        super((float)min, (float)max, 0.0f);
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public static Curve ofPoint(double phi, double c, Span range)
    {
        Trajectory trajectory = new Trajectory(phi, c);
        return build(trajectory, range.getClampedMin(), range.getClampedMax());
    }

    /**
     * Clamps the range to the roots of y = length, so y ≤ length across the result.
     */
    public static Curve ofClipped(double phi, double c, Span range, double length)
    {
        Trajectory trajectory = new Trajectory(phi, c);
        Trajectory.Solution solution = trajectory.intersect(length);
        if (solution == null)
            return null;
        double lower = Math.max(range.getClampedMin(), solution.getFirst());
        double upper = Math.min(range.getClampedMax(), solution.getSecond());
        // With no overlap, the result is a zero-width curve at lower, with min = max = yAt(lower).
        if (upper < lower)
        {
            double y = trajectory.yAt(lower);
            double x = trajectory.xAt(lower);
            return new Curve(y, y, lower, lower, x, x);
        }
        return build(trajectory, lower, upper);
    }

    /**
     * y is convex with its minimum at the critical point, so f gets the parameter of the smallest
     * y and t the one of the largest. Example: sin = cos ≈ 0.7071, scale 1, interval [0.5, 3]:
     * critical 1 lies inside and yAt(3) ≈ 2.357 > yAt(0.5) ≈ 1.768, so the span is ≈ [1.414,
     * 2.357].
     */
    private static Curve build(Trajectory trajectory, double min, double max)
    {
        double critical = trajectory.getCritical();
        double f, t;
        if (critical < min)
        {
            f = min;
            t = max;
        }
        else if (critical > max)
        {
            // The minimum lies beyond max, so y falls across the interval and is lowest at max.
            f = max;
            t = min;
        }
        else if (trajectory.yAt(max) > trajectory.yAt(min))
        {
            f = critical;
            t = max;
        }
        else
        {
            f = critical;
            t = min;
        }
        return new Curve(trajectory.yAt(f), trajectory.yAt(t), f, t, trajectory.xAt(f), trajectory.xAt(t));
    }

    /**
     * Width of a size box along direction gamma; size (4, 3) gives 4 at gamma 0 and 3 at π/2.
     */
    public static double projectionLength(Vector size, double gamma)
    {
        double x = size.getX();
        double y = size.getY();
        return (x * absCos(gamma)) + (y * absSin(gamma));
    }

    /**
     * Snaps to exactly 0 or 1 within the 0.01 tolerance, so 0.995 becomes 1.0; the Trajectory
     * factors rely on this.
     */
    private static double absCos(double angle)
    {
        return GeometryUtil.nearlyEqual(Math.abs(Math.cos(angle)), 0.0) ? 0.0 :
            GeometryUtil.nearlyEqual(Math.abs(Math.cos(angle)), 1.0) ? 1.0 : Math.abs(Math.cos(angle));
    }

    private static double absSin(double angle)
    {
        return GeometryUtil.nearlyEqual(Math.abs(Math.sin(angle)), 0.0) ? 0.0 :
            GeometryUtil.nearlyEqual(Math.abs(Math.sin(angle)), 1.0) ? 1.0 : Math.abs(Math.sin(angle));
    }

    public double getEndY()
    {
        return endY;
    }

    public double getStartX()
    {
        return startX;
    }

    public double getEndX()
    {
        return endX;
    }

    public double getStartY()
    {
        return startY;
    }

}
