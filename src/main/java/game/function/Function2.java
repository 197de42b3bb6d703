package game.function;

import game.base.FunctionBase;

/**
 * A function taking two arguments and returning R.
 */
public interface Function2<P1, P2, R> extends FunctionBase<R> {
	R apply(P1 arg1, P2 arg2);
}
