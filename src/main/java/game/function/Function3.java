/*
 * Marks a three-parameter function type that declares no method of its own.
 */
package game.function;

import kotlin.Function;

public interface Function3<P1, P2, P3, R> extends Function<R> {
}
