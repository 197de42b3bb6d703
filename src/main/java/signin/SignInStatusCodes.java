/*
 * Final class declaring no members; only the implicit constructor exists.
 */
package signin;

public final class SignInStatusCodes {

}
