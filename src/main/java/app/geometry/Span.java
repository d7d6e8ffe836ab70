/*
 * Float interval whose reported bounds are shifted by an offset. The clamped getters also cap the
 * max at GeometryUtil's limit and keep the min no higher than that max.
 */
package app.geometry;

public class Span
{
    private float min;
    private float max;
    private float offset;

    public float getMin()
    {
        return min;
    }

    public float getMax()
    {
        return max;
    }

    public float getOffset()
    {
        return offset;
    }

    public float getClampedMax()
    {
        return Math.min(max + offset, GeometryUtil.getMaxLimit());
    }

    /**
     * Example: min 5, max 40000, offset 10 gives clamped max 32760 and clamped min 15; a min above
     * the max is pulled down to the max.
     */
    public float getClampedMin()
    {
        return Math.min(min + offset, getClampedMax());
    }

    public void setOffset(float offset)
    {
        this.offset = offset;
    }

    public void setMax(float max)
    {
        this.max = max;
    }

    public void setMin(float min)
    {
        this.min = min;
    }

    @Override
    public String toString()
    {
        // Shows the offset-applied bounds without clamping.
        return "min=" + (min + offset) + ", max=" + (max + offset);
    }

    public Span()
    {
        this(0.0f);
    }

    public Span(float offset)
    {
        this(0.0f, 0.0f, offset);
    }

    public Span(float min, float max, float offset)
    {
        this.min = min;
        this.max = max;
        this.offset = offset;
    }
}
