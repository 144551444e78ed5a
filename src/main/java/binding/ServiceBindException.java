/*
 * Unchecked exception carrying a fixed message for a failed service bind.
 */
package binding;

public final class ServiceBindException extends RuntimeException {
    public ServiceBindException() {
        super("Failed to bind to the service.");
    }
}
