package numerics;

/**
 * Three-valued logic on doubles: 0 is false, 1 is true and NaN is unknown.
 * Operands are classified by {@link #classify(double)}; each operation looks
 * up its result in a table indexed by the classes of its operands
 * (0 = false, 1 = true, 2 = NaN), the first operand selecting the row.
 *
 * @see FuzzyComparison
 */
public abstract class TernaryLogic {

    /**
     * Row is the class of x and column the class of y. A false operand decides AND, so row 0 and
     * column 0 are all 0.
     */
    public static final double[][] andTable = {{0.0, 0.0, 0.0}, {0.0, 1.0, Double.NaN},
            {0.0, Double.NaN, Double.NaN}};

    /**
     * Entrywise negation of andTable, with NaN kept as NaN.
     */
    public static final double[][] nandTable = {{1.0, 1.0, 1.0}, {1.0, 0.0, Double.NaN},
            {1.0, Double.NaN, Double.NaN}};

    /**
     * A true operand decides OR, so row 1 and column 1 are all 1; otherwise NaN spreads.
     */
    public static final double[][] orTable = {{0.0, 1.0, Double.NaN}, {1.0, 1.0, 1.0},
            {Double.NaN, 1.0, Double.NaN}};

    public static final double[][] norTable = {{1.0, 0.0, Double.NaN}, {0.0, 0.0, 0.0},
            {Double.NaN, 0.0, Double.NaN}};

    /**
     * No single operand decides XOR, so any NaN gives NaN.
     */
    public static final double[][] xorTable = {{0.0, 1.0, Double.NaN}, {1.0, 0.0, Double.NaN},
            {Double.NaN, Double.NaN, Double.NaN}};

    public static final double[][] xnorTable = {{1.0, 0.0, Double.NaN}, {0.0, 1.0, Double.NaN},
            {Double.NaN, Double.NaN, Double.NaN}};

    /**
     * A false antecedent or a true consequent gives 1 even when the other side is NaN.
     */
    public static final double[][] impliesTable = {{1.0, 1.0, 1.0}, {0.0, 1.0, Double.NaN},
            {Double.NaN, 1.0, Double.NaN}};

    /**
     * A true x or a false y gives 1 regardless of the other operand.
     */
    public static final double[][] converseTable = {{1.0, 0.0, Double.NaN}, {1.0, 1.0, 1.0},
            {1.0, Double.NaN, Double.NaN}};

    public static final double[][] equivalenceTable = {{1.0, 0.0, Double.NaN}, {0.0, 1.0, Double.NaN},
            {Double.NaN, Double.NaN, Double.NaN}};

    /**
     * A false x or a true y forces 0.
     */
    public static final double[][] andNotTable = {{0.0, 0.0, 0.0}, {1.0, 0.0, Double.NaN},
            {Double.NaN, 0.0, Double.NaN}};

    /**
     * A true x or a false y forces 0.
     */
    public static final double[][] notAAndBTable = {{0.0, 1.0, Double.NaN}, {0.0, 0.0, 0.0},
            {0.0, Double.NaN, Double.NaN}};

    /**
     * Indexed directly by classify, so its order must stay false, true, NaN.
     */
    public static final double[] notTable = {1.0, 0.0, Double.NaN};

    /**
     * Ternary AND of <i>x</i> and <i>y</i>.
     *
     * @param x  a Boolean ∈ (0, 1, NaN)
     * @param y  a Boolean ∈ (0, 1, NaN)
     * @return   the entry of {@link #andTable}
     * @see      #classify
     */
    public static final double and(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return andTable[p][q];
    }

    /**
     * Tests whether all values of an array are true.
     *
     * @param  b    a Boolean array
     * @return      0 as soon as a false value is found, 1 if all values are
     *              true, else Double.NaN; Double.NaN for a null or empty array
     * @see         #classify
     * @see         #anyTrue
     */
    public static final double allTrue(double[] b) {
        // Unknown is the default answer for null, empty or undecided input.
        double status = Double.NaN;
        if (b == null) return status;
        if (b.length == 0) return status;
        int count = 0;
        // Stops at the first false even after a NaN, so {NaN, 0} gives 0 but {NaN, 1} gives NaN.
        for (int i = 0; i < b.length; i++) {
            int state = classify(b[i]);
            if (state == 0)
                return 0.0;
            else if (state == 1)
                ++count;
        }
        // count reaches the length only when no element was NaN.
        return (count == b.length) ? 1.0 : status;
    }

    /**
     * Converse implication of <i>x</i> and <i>y</i>, that is <i>x</i> OR
     * NOT <i>y</i>.
     *
     * @param x   a Boolean ∈ (0, 1, NaN)
     * @param y   a Boolean ∈ (0, 1, NaN)
     * @return    the entry of {@link #converseTable}
     * @see       #classify
     */
    public static final double or(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return converseTable[p][q];
    }

    /**
     * (NOT <i>x</i>) AND <i>y</i>.
     *
     * @param  x  a Boolean ∈ (0, 1, NaN)
     * @param  y  a Boolean ∈ (0, 1, NaN)
     * @return    the entry of {@link #notAAndBTable}
     * @see       #classify
     */
    public static final double nor(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return notAAndBTable[p][q];
    }

    /**
     * Classifies a double as logically false, logically true or NaN. In
     * relative mode a value is true when its absolute value exceeds the
     * tolerance of {@link FuzzyComparison}; otherwise when it is nonzero.
     *
     * @param x   a number
     * @return    0 if the number is logically false, 1 if logically true, or
     *            2 if it is NaN
     */
    public static final int classify(double x) {
        // Checked first because NaN fails every comparison below and would be classified false.
        if (Double.isNaN(x))
            return 2;
        // Values at or within the tolerance are false, so 1e-15 counts as false at the default
        // tolerance of 1e-14.
        if (FuzzyComparison.relativeMode)
            return (RealMath.abs(x) > FuzzyComparison.tolerance) ? 1 : 0;
        else
            return (x != 0.0) ? 1 : 0;
    }

    /**
     * Equivalence of <i>x</i> and <i>y</i>.
     *
     * @param x   a number
     * @param y   a number
     * @return    the entry of {@link #equivalenceTable}
     * @see       #classify
     */
    public static final double xor(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return equivalenceTable[p][q];
    }

    /**
     * Material implication of <i>y</i> by <i>x</i>.
     *
     * @param x   a number
     * @param y   a number
     * @return    the entry of {@link #impliesTable}
     * @see       #classify
     */
    public static final double implies(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return impliesTable[p][q];
    }

    /**
     * Ternary NAND of <i>x</i> and <i>y</i>.
     *
     * @param x   a number
     * @param y   a number
     * @return    the entry of {@link #nandTable}
     * @see       #classify
     */
    public static final double nand(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return nandTable[p][q];
    }

    /**
     * <i>x</i> AND NOT <i>y</i>.
     *
     * @param x   a number
     * @param y   a number
     * @return    the entry of {@link #andNotTable}
     * @see       #classify
     */
    public static final double aAndNotB(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return andNotTable[p][q];
    }

    /**
     * Ternary NOR of <i>x</i> and <i>y</i>.
     *
     * @param x   a number
     * @param y   a number
     * @return    the entry of {@link #norTable}
     * @see       #classify
     */
    public static final double xnor(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return norTable[p][q];
    }

    /**
     * Ternary NOT of <i>x</i>.
     *
     * @param x   a number
     * @return    1 if x is false, 0 if x is true, or Double.NaN if x is NaN
     * @see       #classify
     * @see       #notTable
     */
    public static final double not(double x) {
        int p = classify(x);
        return notTable[p];
    }

    /**
     * Ternary OR of <i>x</i> and <i>y</i>.
     *
     * @param   x  a number that may be false, true, or Double.NaN
     * @param   y  a number that may be false, true, or Double.NaN
     * @return     the entry of {@link #orTable}
     * @see        #classify
     */
    public static final double orElse(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return orTable[p][q];
    }

    /**
     * Tests whether any value of an array is true.
     *
     * @param db   a Boolean array
     * @return     1 as soon as a true value is found, 0 if all values are
     *             false, else Double.NaN; Double.NaN for a null or empty array
     * @see        #classify
     * @see        #allTrue
     */
    public static final double anyTrue(double[] db) {
        double status = Double.NaN;
        if (db == null) return status;
        if (db.length == 0) return status;
        int count = 0;
        for (int i = 0; i < db.length; i++) {
            // A true value wins even after a NaN, so {NaN, 1} gives 1.
            int state = classify(db[i]);
            if (state == 1)
                return 1.0;
            else if (state == 0)
                ++count;
        }
        // count reaches the length only when every element was false; any NaN leaves the result
        // unknown.
        return (count == db.length) ? 0.0 : status;
    }

    /**
     * Ternary exclusive OR of <i>x</i> and <i>y</i>.
     *
     * @param x     a number
     * @param y     a number
     * @return      the entry of {@link #xorTable}
     * @see         #classify
     */
    public static final double xorElse(double x, double y) {
        int p = classify(x);
        int q = classify(y);
        return TernaryLogic.xorTable[p][q];
    }

    /**
     * Tests whether exactly one value of an array is true. The values are
     * scanned in order: a second true value gives 0 and a NaN value gives
     * Double.NaN, whichever comes first.
     *
     * @param  b   a Boolean array
     * @return     1 if exactly one value is true, 0 if none or more than one
     *             is true, Double.NaN as described above or for a null or
     *             empty array
     * @see        #classify
     * @see        #anyTrue
     */
    public static final double exactlyOneTrue(double[] b) {
        if (b == null) return Double.NaN;
        if (b.length == 0) return Double.NaN;
        int count = 0;
        // Order matters: {1, 1, NaN} gives 0, while {NaN, 1, 1} gives NaN.
        for (int i = 0; i < b.length; i++) {
            int state = classify(b[i]);
            if (state == 1) {
                if (++count > 1)
                    return 0.0;
            }
            else if (state == 2)
                return Double.NaN;
        }
        // Reached only without NaN, so zero true values gives 0.
        return (count == 1) ? 1.0 : 0.0;
    }
}
