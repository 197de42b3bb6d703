/*
 * Final class with no members.
 */
package signin2;

public final class SignInPlaceholder
{
}
