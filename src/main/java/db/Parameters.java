package db;

/**
 * The parameter a {@link Model} reads; the caller implements it.
 */
public interface Parameters {
    double getValue();

    void setValue(double value);
}
