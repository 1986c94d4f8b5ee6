/*
 * Pins down the numerics package by example. The comparisons use a relative tolerance and return
 * 1.0, 0.0 or NaN. The three-valued logic treats NaN as unknown. Calculus derivatives, the Simpson
 * integral and root finding run on Function, a test model that serves as both the Model and its
 * Parameters. CUBE is shared by several tests, so each call must leave its parameter back at 2.
 */
package numerics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import db.Model;
import db.Parameters;
import java.util.function.DoubleUnaryOperator;
import org.junit.Test;

public class NumericsTest {
  private static final double NaN = Double.NaN;
  private static final double INF = Double.POSITIVE_INFINITY;

  /** A model of one parameter, as a caller of Calculus writes it. */
  private static final class Function implements Model, Parameters {
    private final DoubleUnaryOperator f;
    /**
     * compute reads x and setValue changes it, so a caller can move the model along its axis.
     */
    private double x;

    Function(DoubleUnaryOperator f, double x) {
      this.f = f;
      this.x = x;
    }

    @Override public double compute() { return f.applyAsDouble(x); }
    @Override public double getValue() { return x; }
    @Override public void setValue(double value) { x = value; }
  }

  /**
   * f(x) = x³ starting at x = 2, where the slope 3·2² is 12.
   */
  private static final Function CUBE = new Function(x -> x * x * x, 2);

  @Test
  public void fuzzyComparisonsAllowRelativeTolerance() {
    // The tolerance is relative: 1e-9 on 1e6 is a relative 1e-15 and counts as equal, while 1e-7
    // is 1e-13 and does not.
    assertEquals(1.0, FuzzyComparison.equal(1e6 + 1e-9, 1e6), 0);
    assertEquals(0.0, FuzzyComparison.equal(1e6 + 1e-7, 1e6), 0);
    // A gap of 1e-15 on 1.0 falls inside the tolerance, so less is false and greaterOrEqual is
    // true; a gap of 1e-13 falls outside.
    assertEquals(0.0, FuzzyComparison.less(1.0, 1.0 + 1e-15), 0);
    assertEquals(1.0, FuzzyComparison.less(1.0, 1.0 + 1e-13), 0);
    assertEquals(1.0, FuzzyComparison.greaterOrEqual(1.0, 1.0 + 1e-15), 0);
    assertEquals(0.0, FuzzyComparison.greater(1.0 + 1e-15, 1.0), 0);
    assertEquals(1.0, FuzzyComparison.lessOrEqual(1.0 + 1e-15, 1.0), 0);
    assertEquals(1.0, FuzzyComparison.notEqual(1.0, 2.0), 0);
  }

  @Test
  public void fuzzyComparisonsOfNaNAndInfinity() {
    // NaN in either argument yields NaN, not 0.
    assertEquals(NaN, FuzzyComparison.equal(NaN, 1.0), 0);
    assertEquals(NaN, FuzzyComparison.greater(1.0, NaN), 0);
    // Infinity equals only an infinity of the same sign; 1e308 is finite and is not close to it.
    assertEquals(0.0, FuzzyComparison.equal(1e308, INF), 0);
    assertEquals(1.0, FuzzyComparison.equal(INF, INF), 0);
    assertEquals(0.0, FuzzyComparison.notEqual(INF, INF), 0);
    assertEquals(1.0, FuzzyComparison.equal(-INF, -INF), 0);
    assertEquals(0.0, FuzzyComparison.equal(INF, -INF), 0);
    assertEquals(1.0, FuzzyComparison.notEqual(INF, -INF), 0);
    assertEquals(1.0, FuzzyComparison.greater(INF, 1e308), 0);
    assertEquals(1.0, FuzzyComparison.less(-INF, -1e308), 0);
  }

  @Test
  public void ternaryLogicNaNRows() {
    // A false operand decides and, while a true one leaves the NaN unknown.
    assertEquals(0.0, TernaryLogic.and(0, NaN), 0);
    assertEquals(NaN, TernaryLogic.and(1, NaN), 0);
    // A true right operand decides orElse; a false left one leaves the NaN unknown.
    assertEquals(1.0, TernaryLogic.orElse(NaN, 1), 0);
    assertEquals(NaN, TernaryLogic.orElse(0, NaN), 0);
    // A false antecedent makes implies true whatever the consequent is.
    assertEquals(1.0, TernaryLogic.implies(0, NaN), 0);
    assertEquals(NaN, TernaryLogic.xorElse(1, NaN), 0);
    assertEquals(NaN, TernaryLogic.not(NaN), 0);
    // 1e-15 counts as zero, so not sees it as false.
    assertEquals(1.0, TernaryLogic.not(1e-15), 0);
    // With x = 0 and y = 1, NOT y is 0, so 0 OR 0 gives 0.
    assertEquals(0.0, TernaryLogic.or(0, 1), 0); // documented: x OR NOT y
  }

  @Test
  public void ternaryLogicArraysFollowOrder() {
    // Elements are read left to right: a 0 after a NaN still gives 0, but a NaN followed only by
    // trues gives NaN, and an empty array gives NaN.
    assertEquals(0.0, TernaryLogic.allTrue(new double[] {NaN, 0}), 0);
    assertEquals(NaN, TernaryLogic.allTrue(new double[] {NaN, 1}), 0);
    assertEquals(1.0, TernaryLogic.allTrue(new double[] {1, 2}), 0);
    assertEquals(NaN, TernaryLogic.allTrue(new double[0]), 0);
    assertEquals(1.0, TernaryLogic.anyTrue(new double[] {NaN, 1}), 0);
    assertEquals(NaN, TernaryLogic.anyTrue(new double[] {0, NaN}), 0);
    assertEquals(0.0, TernaryLogic.anyTrue(new double[] {0, 0}), 0);
    assertEquals(NaN, TernaryLogic.anyTrue(null), 0);
    // Two trues seen before the NaN already give 0, but a NaN seen first gives NaN.
    assertEquals(0.0, TernaryLogic.exactlyOneTrue(new double[] {1, 1, NaN}), 0);
    assertEquals(NaN, TernaryLogic.exactlyOneTrue(new double[] {NaN, 1, 1}), 0);
    assertEquals(1.0, TernaryLogic.exactlyOneTrue(new double[] {0, 1}), 0);
    assertEquals(0.0, TernaryLogic.exactlyOneTrue(new double[] {0, 0}), 0);
  }

  @Test
  public void derivativesOfCube() {
    // With step 1 from x = 2: forward (27 − 8)/1 = 19, backward (8 − 1)/1 = 7.
    assertEquals(19.0, Calculus.forwardDerivative(CUBE, 1, CUBE), 0);
    assertEquals(7.0, Calculus.backwardDerivative(CUBE, 1, CUBE), 0);
    // Both calls must restore the parameter to 2, so that CUBE can be shared.
    assertEquals(2.0, CUBE.getValue(), 0);
    // A NaN parameter makes the derivative NaN.
    assertEquals(NaN, Calculus.forwardDerivative(CUBE, 1, new Function(x -> x, NaN)), 0);
    for (int k = 1; k <= 3; k++) {
      // Each k from 1 to 3 must give 12, the slope of x³ at 2, within 1e-4.
      assertEquals(12.0, Calculus.numericalDerivative(CUBE, CUBE, 2, k, 1e-7, 40), 1e-4);
    }
    // Each argument set must reach 12; the test tolerance widens to 1e-2 when the third-last
    // argument grows to 1e-3.
    assertEquals(12.0, Calculus.fractionalDerivative(CUBE, 1, CUBE, 2, 2, 1e-6, 40), 1e-3);
    assertEquals(12.0, Calculus.fractionalDerivative(CUBE, 1, CUBE, 2, 1, 1e-6, 40), 1e-3);
    assertEquals(12.0, Calculus.fractionalDerivative(CUBE, 2, CUBE, 2, 1, 1e-3, 40), 1e-2);
  }

  @Test
  public void integralAndRoots() {
    Function square = new Function(x -> x * x, 0);
    // The integral of x² from 0 to 3 is 3³/3 = 9, and Simpson's rule is exact for quadratics.
    assertEquals(9.0, Calculus.simpsonIntegral(square, square, 0, 3, 1e-8, 30), 1e-6);
    Function f = new Function(x -> x * x - 2, 0);
    // A delta of 0 means the result must be exactly 1.41421, which is √2 cut to five places, even
    // with the ends given high before low.
    assertEquals(1.41421, Calculus.findRoot(f, f, 2, 0, 1e-6, 100), 0);
    // Interpolation, not bisection alone, reaches the root within eight steps.
    Function exp = new Function(x -> Math.exp(x) - 10, 0);
    // ln 10 ≈ 2.302585 rounds to 2.30259.
    assertEquals(2.30259, Calculus.findRoot(exp, exp, 0, 5, 1e-6, 8), 0);
    // No sign change between the ends: random pairs inside the range find a bracket.
    assertEquals(1.41421, Math.abs(Calculus.findRoot(f, f, -2, 2, 1e-6, 100)), 0);
    Function noRoot = new Function(x -> x * x + 1, 0);
    // x² + 1 has no real root, so findRoot must return NaN.
    assertTrue(Double.isNaN(Calculus.findRoot(noRoot, noRoot, -2, 2, 1e-6, 20)));
  }
}
