package db;

/**
 * A mathematical model whose output depends on a {@link Parameters} value; the caller implements it.
 */
public interface Model {
    double compute();
}
