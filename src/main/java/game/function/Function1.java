/*
 * Declares a one-argument function type whose apply returns R, as a Kotlin Function.
 */
package game.function;

import kotlin.Function;

public interface Function1<P1, R> extends Function<R> {
	R apply(P1 arg1);
}
