/*
 * An empty final class carrying only the Deprecated annotation.
 */
package compat2;

@Deprecated
public final class DeprecatedMarker {
}
