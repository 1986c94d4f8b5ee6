package numerics;

import db.Evaluator;
import db.Model;
import db.Parameters;

/**
 * Numerical derivatives, integrals and roots of models that depend on a
 * parameter.
 */
public abstract class Calculus {

    /**
     * Change of the model output when the parameter is lowered by
     * <i>x0</i>. The parameter is restored afterwards.
     *
     * @param  M     a mathematical model
     * @param  x0    the step by which the parameter is lowered
     * @param  el    the parameter of the model
     * @return       the model output at the current value less the output at
     *               the lowered value, or Double.NaN if the parameter value is
     *               NaN
     * @see          #forwardDerivative(Model, double, Parameters)
     */
    public static final double backwardDerivative(Model M, double x0, Parameters el) {
        // Read first so the shared parameter can be put back after probing.
        final double x1 = el.getValue();
        if (Double.isNaN(x1)) return Double.NaN;
        final double y0 = M.compute();
        // This mutates the parameter other code sees, so the restore on the next line must follow
        // every compute.
        el.setValue(x1 - x0);
        double y1 = M.compute();
        el.setValue(x1);
        // Not divided by the step; this is a difference of outputs, not a slope.
        return y0 - y1;
    }

    /**
     * Numerical first derivative at <i>x</i>, starting with a step of 0.1
     * that is halved until two successive estimates differ by at most
     * <i>ψ</i> or <i>α</i> refinements are done.
     *
     * <p><i>d<sub>backward</sub>(x) = (f(x) – f(x – h)) ÷ h<br>
     * d<sub>forward</sub>(x) = (f(x + h) – f(x)) ÷ h<br>
     * d<sub>central</sub>(x) = (f(x + h) – f(x – h)) ÷ 2h</i>
     *
     * @param  m  a mathematical model
     * @param  ec the parameter of the model
     * @param  x  the point at which to differentiate
     * @param  k  which processing method to use
     *            <ul>
     *            <li>1 for backward difference derivative
     *            <li>2 for forward difference derivative
     *            <li>any other value for a central difference derivative
     *            </ul>
     * @param  ψ  the desired absolute numerical error in the derivative
     * @param  α  maximum number of refinements
     * @return    the last estimate of the derivative
     * @see       Evaluator#evaluate(Model, Parameters, double)
     */
    public static final double numericalDerivative(Model m, Parameters ec, double x, int k,
            double ψ, int α) {
        int i;
        double dx, fx, newD, lastD;
        // A negative step makes the one-sided quotient at the next branch sample below x, giving
        // the backward difference.
        if (k == 1)
            dx = -0.1;
        else
            dx = 0.1;
        if ((k == 1) || (k == 2)) {
            fx = Evaluator.evaluate(m, ec, x);
            lastD = (Evaluator.evaluate(m, ec, x + dx) - fx) / dx;
        } else {
            // Unused by the central formula; set only so every path assigns it.
            fx = 0.0;
            lastD = (Evaluator.evaluate(m, ec, x + dx) - Evaluator.evaluate(m, ec, x - dx)) / (2.0 * dx);
        }
        i = 0;
        do {
            // Estimate n uses step 0.1 / 2^n, so the first refined step is 0.05.
            dx = dx / 2.0;
            if ((k == 1) || (k == 2))
                newD = (Evaluator.evaluate(m, ec, x + dx) - fx) / dx;
            else
                newD = (Evaluator.evaluate(m, ec, x + dx) - Evaluator.evaluate(m, ec, x - dx)) / (2.0 * dx);
            double change = Math.abs(newD - lastD);
            // A NaN estimate is never accepted, but a finite one following a NaN is, because the
            // NaN change fails the test.
            if (!(change > ψ) && !Double.isNaN(newD))
                break;
            lastD = newD;
        } while (++i < α);
        // Returned even when the tolerance was never met.
        return newD;
    }

    /**
     * Derivative of the order <i>r</i> rounded to an integer, computed from
     * Grünwald–Letnikov sums with binomial weights. The step starts at 0.01
     * and is halved until two successive estimates differ by at most
     * <i>ψ</i> or <i>α</i> refinements are done.
     *
     * @param  f  a mathematical model
     * @param  r  the order of the derivative
     * @param  el the parameter of the model
     * @param  x  the point at which to differentiate
     * @param  k  2 to sample at points above <i>x</i>, any other value to
     *            sample at points below <i>x</i>
     * @param  ψ  the desired absolute numerical accuracy in the derivative
     * @param  α  maximum number of refinements
     * @return    the last estimate of the derivative
     * @see       #numericalDerivative(Model, Parameters, double, int, double, int)
     */
    public static final double fractionalDerivative(Model f, double r, Parameters el,
            double x, int k, double ψ, int α) {
        double dx = 1.0e-2; // step size
        int i;
        double newD, lastD; // new and last derivative values
        double b;
        // Only integer orders are evaluated; 2.6 becomes 3.
        b = Math.round(r);
        if (k == 2) {
            lastD = 0.0;
            for (i = 0; i <= b; i++)
                lastD += RealMath.power(-1.0, (b - i)) * RealMath.binomial(b, i) *
                        Evaluator.evaluate(f, el, x + i * dx);
        } else {
            lastD = 0.0;
            for (i = 0; i <= b; i++)
                lastD += RealMath.binomial(-1.0, i) * RealMath.binomial(b, i) *
                        Evaluator.evaluate(f, el, x - i * dx);
        }
        // Scaling by dx^b turns the weighted sum into a derivative estimate of order b.
        lastD = lastD / Math.pow(dx, b);
        int iteration = 0;
        do {
            // Same halving as the first-order method, here starting from 0.01.
            dx = dx / 2.0;
            if (k == 2) {
                newD = 0;
                for (i = 0; i <= b; i++)
                    newD += RealMath.power(-1.0, (b - i)) * RealMath.binomial(b, i) *
                            Evaluator.evaluate(f, el, x + i * dx);
            } else {
                newD = 0.0;
                for (i = 0; i <= b; i++)
                    newD += RealMath.binomial(-1.0, i) * RealMath.binomial(b, i) *
                            Evaluator.evaluate(f, el, x - i * dx);
            }
            newD = newD / Math.pow(dx, b);
            double change = Math.abs(newD - lastD);
            if (!(change > ψ) && !Double.isNaN(newD))
                break;
            lastD = newD;
        } while (++iteration < α);
        return newD;
    }

    /**
     * Change of the model output when the parameter is raised by <i>x</i>.
     * The parameter is restored afterwards.
     *
     * @param   M  a mathematical model
     * @param   x  the step by which the parameter is raised
     * @param   el the parameter of the model
     * @return     the model output at the raised value less the output at the
     *             current value, or Double.NaN if the parameter value is NaN
     * @see        #backwardDerivative(Model, double, Parameters)
     */
    public static final double forwardDerivative(Model M, double x, Parameters el) {
        final double x0 = el.getValue();
        if (Double.isNaN(x0)) return Double.NaN;
        final double y0 = M.compute();
        el.setValue(x + x0);
        double y1 =  M.compute();
        el.setValue(x0);
        return y1 - y0;
    }

    /**
     * Integrates the model over <i>[xl, xh]</i> with the trapezoid rule,
     * halving the step until two successive estimates differ by at most
     * <i>ψ</i> or <i>α</i> refinements are done.
     *
     * @param   m  a mathematical model
     * @param   el the parameter of the model
     * @param   xl the lower limit
     * @param   xh the upper limit
     * @param   ψ  the desired absolute numerical error in the integral
     * @param   α  maximum number of refinements
     * @return     the last estimate of the integral
     * @see        Evaluator#evaluate(Model, Parameters, double)
     */
    public static final double simpsonIntegral(Model m, Parameters el, double xl,
            double xh, final double ψ, int α) {
        // Two panels of width hh. With xl = 0 and xh = 2, the samples are at 0, 1 and 2 with hh =
        // 1.
        double hh = 0.5 * (xh - xl); // mesh size
        double intgSum = Evaluator.evaluate(m, el, xl) + Evaluator.evaluate(m, el, xh) +
                2.0 * Evaluator.evaluate(m, el, xl + hh);
        // Interior samples carry weight 2 in intgSum, and multiplying by hh / 2 gives the
        // trapezoid sum.
        double oldSum = intgSum * hh * 0.5;
        for (int i = 1, j = 1; i <= α; i++) {
            // Each level doubles the number of new midpoints: 2, then 4, then 8.
            j = j + j;
            double half = 0.5 * hh;
            // add the midpoints of the current intervals
            double x = xl + half;
            // The new midpoints become interior points, hence weight 2, and the sum grows without
            // recomputing old samples.
            for (int ii = 1; ii <= j; ii++) {
                intgSum += 2.0 * Evaluator.evaluate(m, el, x);
                x += hh;
            }
            double newSum = intgSum * half * 0.5;
            double diff = newSum - oldSum;
            if (Math.abs(diff) <= ψ)
                return newSum;
            oldSum = newSum;
            hh = half;
        }
        // When α is below 1, this returns the initial two-panel estimate.
        return oldSum;
    }

    /**
     * Estimates a zero of the model between <i>xl</i> and <i>xh</i> by
     * inverse quadratic interpolation with bisection steps. If the end points
     * do not bracket a zero, up to <i>sk</i> random pairs of points within
     * the range are tried instead.
     *
     * @param  m   a mathematical model
     * @param  el  the parameter of the model
     * @param  xl  one end of the search range
     * @param  xh  the other end of the search range
     * @param  ψ   the desired accuracy, for the function value and for x
     * @param  sk  maximum number of bracketing attempts and of iterations
     * @return     the estimate of the zero rounded according to <i>ψ</i>,
     *             or Double.NaN if no bracket is found
     * @see        FuzzyComparison#equal(double, double)
     */
    public static final double findRoot(Model m, Parameters el, double xl, double xh,
            double ψ, final double sk) {
        double a, b;
        // The ends are ordered so that a is below b whichever order the caller used.
        if (xh < xl) {
            a = xh;
            b = xl;
        } else {
            a = xl;
            b = xh;
        }
        double fa = Evaluator.evaluate(m, el, a);
        double fb = Evaluator.evaluate(m, el, b);
        // An end already within ψ of zero is returned before any bracket test.
        if (RealMath.abs(fa) <= ψ)
            return a;
        else if (RealMath.abs(fb) <= ψ)
            return b;
        else if (b == a)
            return Double.NaN;
        else if ((fa * fb) > 0.0) {
            // Make sure end points bracket the root
            boolean found = false;
            // sk bounds both these bracketing attempts and the later iterations.
            for (int i = 0; i < sk; i++) {
                double ia = Interpolation.randomBetween(a, b); // random a
                double ib = Interpolation.randomBetween(a, b); // random b
                if (ib < ia) // Ensure a < b
                {
                    double ic = ia;
                    ia = ib;
                    ib = ic;
                }
                fa = Evaluator.evaluate(m, el, ia);
                fb = Evaluator.evaluate(m, el, ib);
                if (RealMath.abs(fa) <= ψ) // evaluates for tolerance
                    return ia;
                else if (RealMath.abs(fb) <= ψ)
                    return ib;
                else if ((fa * fb) < 0.0) {
                    a = ia;
                    b = ib;
                    found = true;
                    break;
                }
            }
            if (!found)
                return Double.NaN;
        }
        // The third point for interpolation starts at a.
        double c = a;                                    // previous estimate
        double fc = Evaluator.evaluate(m, el, c);
        double best, fBest, other, fOther;
        // best always holds the end with the smaller |f|.
        if (RealMath.abs(fa) < RealMath.abs(fb)) {
            fBest = fa;
            best = a;
            other = b;
            fOther = fb;
        } else {
            fBest = fb;
            fOther = fa;
            best = b;
            other = a;
        }
        int i = 0;
        // The loop stops when f is small, the bracket is narrower than ψ, or sk iterations have
        // run.
        while ((RealMath.abs(fBest) > ψ) && (RealMath.abs(best - other) > ψ) && (i < sk)) {
            double candidate;
            // Inverse quadratic interpolation divides by differences of f, so it needs three
            // distinct values; otherwise a secant step is taken.
            if ((fOther != fc) && (fBest != fc)) {
                candidate = other * fBest * fc / ((fOther - fBest) * (fOther - fc))
                        + best * fOther * fc / ((fBest - fOther) * (fBest - fc))
                        + c * fOther * fBest / ((fc - fOther) * (fc - fBest));
            } else
                candidate = best - (best - other) * fBest / (fBest - fOther);
            double sum = other + best;
            // fall back to bisection
            if ((candidate - (3.0 * other + best) / 4.0) * (candidate - best) >= 0.0
                    || RealMath.abs(candidate - best) >= RealMath.abs(best - c) / 2.0)
                candidate = sum / 2.0;
            // A candidate on the same side as other replaces it, keeping a sign change between
            // best and other.
            double fCandidate = Evaluator.evaluate(m, el, candidate);
            if (!(fCandidate * fOther < 0.0)) {
                other = candidate;
                fOther = fCandidate;
                candidate = best;
                fCandidate = fBest;
            }
            double nextF;
            if (RealMath.abs(fOther) < RealMath.abs(fCandidate)) {
                nextF = fOther;
                fOther = fCandidate;
                double swap = candidate;
                candidate = other;
                other = swap;
            } else {
                nextF = fCandidate;
            }
            ++i;
            c = best;
            best = candidate;
            fc = fBest;
            fBest = nextF;
        }
        // The decimal places kept are derived from ψ, so a coarser ψ gives a more rounded result.
        return RealMath.round(best, RealMath.decimalPlaces(ψ) - 1);
    }

}
