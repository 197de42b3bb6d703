/*
 * Declares a no-argument supplier whose get returns R, as a Kotlin Function.
 */
package game.function;

import kotlin.Function;

public interface Supplier<R> extends Function<R> {
	R get();
}
