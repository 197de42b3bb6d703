package game.function;

import game.base.FunctionBase;

/**
 * A function taking one argument and returning R.
 */
public interface Function1<P1, R> extends FunctionBase<R> {
	R apply(P1 arg1);
}
