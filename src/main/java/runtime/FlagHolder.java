/*
 * Captured locals must be effectively final, so lambdas flip this field instead.
 */
package runtime;

/**
 * A boolean that lambdas and tasks share and change.
 */
public final class FlagHolder {
    public boolean value;
}
