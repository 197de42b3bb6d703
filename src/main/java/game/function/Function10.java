/*
 * Marks a ten-parameter function type that declares no method of its own.
 */
package game.function;

import kotlin.Function;

public interface Function10<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, R> extends Function<R> {
}
