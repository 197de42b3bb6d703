package game.function;

import game.base.FunctionBase;

/**
 * Type parameters for four arguments, but no apply method is declared.
 */
public interface Function4<P1, P2, P3, P4, R> extends FunctionBase<R> {
}
