package db;

/**
 * Evaluates a model at a chosen parameter value.
 */
public abstract class Evaluator {

    /**
     * Sets the parameter to <i>x</i>, computes the model and puts the old value back.
     */
    public static double evaluate(Model model, Parameters parameter, double x) {
        double old = parameter.getValue();
        parameter.setValue(x);
        try {
            return model.compute();
        } finally {
            parameter.setValue(old);
        }
    }
}
