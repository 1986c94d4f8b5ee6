package numerics;

import java.math.BigDecimal;

/**
 * Elementary functions of real numbers used by the comparisons and the calculus.
 */
public abstract class RealMath {

    /**
     * Decimal order of magnitude: 3 for 1234, -2 for 0.05, and 0 for 0 and for infinity.
     */
    public static final int magnitude(double x) {
        if (x == 0.0 || Double.isInfinite(x) || Double.isNaN(x)) return 0;
        return (int) Math.floor(Math.log10(Math.abs(x)));
    }

    public static final double abs(double x) {
        return Math.abs(x);
    }

    public static final double power(double x, double y) {
        return Math.pow(x, y);
    }

    /**
     * Generalised binomial coefficient n (n - 1) ... (n - k + 1) / k! for a real <i>n</i>, so
     * binomial(-1, k) is (-1)^k. It is 0 for a negative <i>k</i>.
     */
    public static final double binomial(double n, int k) {
        if (k < 0) return 0.0;
        double result = 1.0;
        for (int j = 0; j < k; j++)
            result = result * (n - j) / (j + 1);
        return result;
    }

    /**
     * Rounds <i>x</i> to <i>places</i> decimal places; a negative count rounds to tens, hundreds
     * and so on.
     */
    public static final double round(double x, int places) {
        double factor = Math.pow(10.0, places);
        return Math.rint(x * factor) / factor;
    }

    /**
     * Number of digits after the decimal point of <i>x</i> as written: 6 for 1e-6, 2 for 0.25,
     * 0 for whole numbers.
     */
    public static final int decimalPlaces(double x) {
        return Math.max(0, BigDecimal.valueOf(x).stripTrailingZeros().scale());
    }
}
