/*
 * Unchecked exception for component failures, built from either a message or a wrapped cause.
 */
package app.inject;

public final class ComponentException extends RuntimeException {

    public ComponentException(String message) {
        super(message);
    }

    public ComponentException(Throwable cause) {
        super(cause);
    }
}
