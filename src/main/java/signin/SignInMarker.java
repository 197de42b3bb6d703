/*
 * Deprecated interface declaring no members; implementing it adds no methods.
 */
package signin;

@Deprecated
public interface SignInMarker {
}
