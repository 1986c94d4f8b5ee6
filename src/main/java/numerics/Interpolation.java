package numerics;

/**
 * Points between two bounds.
 */
public abstract class Interpolation {

    /**
     * A uniformly distributed random number from <i>a</i> (inclusive) to <i>b</i>.
     */
    public static final double randomBetween(double a, double b) {
        return a + (b - a) * Math.random();
    }
}
