/*
 * Deprecated SignInResult implementation that pairs a sign-in Status with a GoogleSignInAccount
 * and returns each as stored.
 */
package signin;

import auth.SignInResult;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

@Deprecated
public class SignInResultImpl implements SignInResult{

    private Status status;
    private GoogleSignInAccount account;


    @Override
    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }
}
