/*
 * Public subclass of h_2 that adds no members; WrappedResult extends it.
 */
package app.games;

public class ResultBase extends h_2 {}
