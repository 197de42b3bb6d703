/*
 * Abstract subclass of a2.a_2 that adds no members.
 */
package app.games;

public abstract class ServiceBase extends a2.a_2 {}
