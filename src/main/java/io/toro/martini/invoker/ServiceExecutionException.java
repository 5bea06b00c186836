package io.toro.martini.invoker;

/**
 * <p>
 * Thrown when a {@link Service} fails to execute.
 * </p>
 */
final class ServiceExecutionException extends RuntimeException {

    /**
     * Keeps the service's own failure as the direct cause; it is unchecked, so execute need not
     * declare it.
     */
    ServiceExecutionException(Throwable cause) {
        super(cause);
    }

    ServiceExecutionException(String message) {
        super(message);
    }
}
