/*
 * A public final subclass that exposes the static accessor of the package-private
 * CoroutineIntrinsicsKt.
 */
package coroutines;

public final class CoroutineHelper extends CoroutineIntrinsicsKt {
}
