/*
 * Captured locals must be effectively final, so lambdas change this field instead.
 */
package runtime;

/**
 * A delay in milliseconds that lambdas and tasks share.
 */
public final class DelayHolder {
    public long millis;
}
