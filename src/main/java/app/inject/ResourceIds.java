/*
 * Holds one public, mutable static int resource identifier shared across the program.
 */
package app.inject;

public final class ResourceIds {
    public static int resourceId = 0x7f0e001b;
}
