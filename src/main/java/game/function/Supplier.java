package game.function;

import game.base.FunctionBase;

/**
 * A function with no arguments that returns an R.
 */
public interface Supplier<R> extends FunctionBase<R> {
	R get();
}
