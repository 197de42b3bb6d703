package app.constraints;

/**
 * Callback for simple value passing.
 *
 * @param <T> The type of the value the callback will accept.
 */
public interface ValueCallback<T> {

    /**
     * Called with a new value.
     *
     * @param value The value.
     */
    void accept(T value);
}
