/*
 * Process-wide sign-in state holder built once from the application context. That way the
 * singleton never keeps an Activity alive.
 */
package signin2;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInClient
{
	private static SignInClient instance;
	final SignInStorage storage;
	/**
	 * Cached copies loaded from storage at construction. signOut and saveSignInState keep them in
	 * step with storage.
	 */
	GoogleSignInAccount account;
	GoogleSignInOptions options;
	
	/**
	 * Both static methods are synchronized on the class, so concurrent first calls create only one
	 * instance.
	 */
	public static synchronized SignInClient getInstance(Context context)
	{
		return obtainInstance(context.getApplicationContext());
	}

	private SignInClient(Context context)
	{
		storage = SignInStorage.getInstance(context);
		account = storage.getAccount();
		options = storage.getOptions();
	}
	
	private static synchronized SignInClient obtainInstance(Context context)
	{
		if (instance != null)
		{
			return instance;
		}
		else
		{
			instance = new SignInClient(context);
			return instance;
		}
	}

	/**
	 * Storage is written before the cache, under the instance lock.
	 */
	public final synchronized void signOut()
	{
		storage.clear();
		account = null;
		options = null;
	}

	public final synchronized void saveSignInState(GoogleSignInOptions signInOptions, GoogleSignInAccount signInAccount)
	{
		storage.save(signInAccount, signInOptions);
		account = signInAccount;
		options = signInOptions;
	}
}
