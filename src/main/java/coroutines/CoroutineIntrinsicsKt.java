/*
 * A static accessor that returns CoroutineState.COROUTINE_SUSPENDED typed as a plain Object.
 */
package coroutines;

class CoroutineIntrinsicsKt extends CoroutineBase {
    public static Object getCoroutineSuspended() {
        return CoroutineState.COROUTINE_SUSPENDED;
    }
}
