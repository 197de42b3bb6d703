/*
 * Marks a four-parameter function type that declares no method of its own.
 */
package game.function;

import kotlin.Function;

public interface Function4<P1, P2, P3, P4, R> extends Function<R> {
}
