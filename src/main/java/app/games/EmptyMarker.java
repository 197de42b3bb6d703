package app.games;

/**
 * Empty final class with no members.
 */
public final class EmptyMarker {}
