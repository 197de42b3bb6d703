/*
 * Declares a two-argument function type whose apply returns R, as a Kotlin Function.
 */
package game.function;

import kotlin.Function;

public interface Function2<P1, P2, R> extends Function<R> {
	R apply(P1 arg1, P2 arg2);
}
