package util;

/**
 * Argument checks.
 */
public final class ArgChecks {
    private ArgChecks() {
    }

    /**
     * Returns <i>value</i>, or throws a NullPointerException with <i>message</i> when it is null.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
