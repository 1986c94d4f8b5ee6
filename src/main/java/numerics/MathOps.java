package numerics;

/**
 * Scaling by powers of ten.
 */
public abstract class MathOps {

    /**
     * Multiplies <i>x</i> by ten to the power <i>exponent</i>: scale(1e-14, 6) is 1e-8.
     */
    public static final double scale(double x, int exponent) {
        return x * Math.pow(10.0, exponent);
    }
}
