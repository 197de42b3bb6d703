/*
 * Three coroutine states; getCoroutineSuspended returns COROUTINE_SUSPENDED.
 */
package coroutines;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
