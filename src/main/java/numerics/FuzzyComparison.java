package numerics;

/**
 * Relational comparisons of floating point numbers that allow a small error
 * tolerance. Each comparison returns 1 for true and 0 for false, or
 * Double.NaN if either argument is NaN.
 *
 * <p>In relative mode the allowed error is derived from the tolerance and the
 * magnitude of <i>y</i>; it is 0 if either argument is infinite. Otherwise
 * the comparisons are exact.
 *
 * @see TernaryLogic
 */
public abstract class FuzzyComparison {

    /**
     * Shared by every comparison here and by TernaryLogic.classify, so changing it also moves the
     * line between logical false and true.
     */
    static double tolerance = 1.0E-14;
    /**
     * When false, the tolerance is ignored and all comparisons are exact.
     */
    static boolean relativeMode = true;

    /**
     * Tests whether <i>x</i> equals <i>y</i> within the error tolerance.
     *
     * @param x       a number
     * @param y       a number
     * @return        1 if <i>|x - y|</i> is within the allowed error, else 0,
     *                or Double.NaN if either <i>x</i> or <i>y</i> is NaN
     */
    public static final double equal(double x, double y) {
        // NaN is handled first because every ordered comparison with NaN is false and would
        // otherwise yield 0 rather than unknown.
        if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
        // The allowed error scales with the magnitude of y alone, so swapping the arguments can
        // change the result.
        double tolerance0 = MathOps.scale(tolerance, RealMath.magnitude(y));
        // With an infinite operand only an exact match counts, so infinity never absorbs a finite
        // difference.
        if (Double.isInfinite(x) || Double.isInfinite(y))
            tolerance0 = 0.0;
        // equal and notEqual use the same test negated, so for non-NaN input they always sum to 1.
        return relativeMode ? (x == y || RealMath.abs(x - y) <= tolerance0) ? 1.0
                : 0.0 : (x == y) ? 1.0 : 0.0;
    }

    /**
     * Tests whether <i>x</i> is greater than or equal to <i>y</i> within the
     * error tolerance.
     *
     * @param x    a number
     * @param y    a number
     * @return     1 if <i>x</i> is at least <i>y</i> less the allowed error,
     *             else 0, or Double.NaN if either <i>x</i> or <i>y</i> is NaN
     */
    public static final double greaterOrEqual(double x, double y) {
        if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
        double tolerance0 = MathOps.scale(tolerance, RealMath.magnitude(y));
        if (Double.isInfinite(x) || Double.isInfinite(y))
            tolerance0 = 0.0;
        // Loosened by the allowed error; this is the exact complement of less, which tightens by
        // the same amount.
        return (relativeMode ? (x >= y - tolerance0) ? 1.0
                : 0.0 : (x >= y) ? 1.0 : 0.0);
    }

    /**
     * Gets the error tolerance.
     *
     * @return    the tolerance
     */
    public static final double getTolerance() {
        return tolerance;
    }

    /**
     * Tests whether <i>x</i> is greater than <i>y</i> by more than the error
     * tolerance.
     *
     * @param x      a number
     * @param y      a number
     * @return       1 if <i>x</i> exceeds <i>y</i> plus the allowed error,
     *               else 0, or Double.NaN if either <i>x</i> or <i>y</i> is NaN
     */
    public static final double greater(double x, double y) {
        if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
        double tolerance0 = MathOps.scale(tolerance, RealMath.magnitude(y));
        if (Double.isInfinite(x) || Double.isInfinite(y))
            tolerance0 = 0.0;
        // Complement of lessOrEqual: x > y + t and x <= y + t cover every non-NaN pair.
        return (relativeMode ? (x > y + tolerance0) ? 1.0
                : 0.0 : (x > y) ? 1.0 : 0.0);
    }

    /**
     * Tests whether <i>x</i> is less than or equal to <i>y</i> within the
     * error tolerance.
     *
     * @param x      a number
     * @param y      a number
     * @return       1 if <i>x</i> is at most <i>y</i> plus the allowed error,
     *               else 0, or Double.NaN if either <i>x</i> or <i>y</i> is NaN
     */
    public static final double lessOrEqual(double x, double y) {
        if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
        double tolerance0 = MathOps.scale(tolerance, RealMath.magnitude(y));
        if (Double.isInfinite(x) || Double.isInfinite(y))
            tolerance0 = 0.0;
        return (relativeMode ? (x <= y + tolerance0) ? 1.0
                : 0.0 : (x <= y) ? 1.0 : 0.0);
    }

    /**
     * Tests whether <i>x</i> is less than <i>y</i> by more than the error
     * tolerance.
     *
     * @param x   a number
     * @param y   a number
     * @return    1 if <i>x</i> is below <i>y</i> less the allowed error, else
     *            0, or Double.NaN if either <i>x</i> or <i>y</i> is NaN
     */
    public static final double less(double x, double y) {
        if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
        double tolerance0 = MathOps.scale(tolerance, RealMath.magnitude(y));
        if (Double.isInfinite(x) || Double.isInfinite(y))
            tolerance0 = 0.0;
        return (relativeMode ? (x < y - tolerance0) ? 1.0
                : 0.0 : (x < y) ? 1.0 : 0.0);
    }

    /**
     * Tests whether <i>x</i> differs from <i>y</i> by more than the error
     * tolerance.
     *
     * @param x       a number
     * @param y       a number
     * @return        1 if <i>|x - y|</i> exceeds the allowed error, else 0,
     *                or Double.NaN if either <i>x</i> or <i>y</i> is NaN
     */
    public static final double notEqual(double x, double y) {
        if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
        double tolerance0 = MathOps.scale(tolerance, RealMath.magnitude(y));
        if (Double.isInfinite(x) || Double.isInfinite(y))
            tolerance0 = 0.0;
        return (relativeMode ? (x != y && RealMath.abs(x - y) > tolerance0) ? 1.0
                : 0.0 : (x != y) ? 1.0 : 0.0);
    }

}
