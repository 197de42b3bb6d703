package game.function;

import game.base.FunctionBase;

/**
 * Type parameters for three arguments, but no apply method is declared.
 */
public interface Function3<P1, P2, P3, R> extends FunctionBase<R> {
}
