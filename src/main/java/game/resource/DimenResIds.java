/*
 * Holds one resource id in a public static field that is not final, so any code can reassign it.
 */
package game.resource;

public final class DimenResIds {
	public static int resourceId = 2131165274;
}
