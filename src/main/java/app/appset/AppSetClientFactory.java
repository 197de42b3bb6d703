package app.appset;

import android.content.Context;

import appsetimpl.AppSetClientImpl;

/**
 * A factory for {@code AppSetClient} instances.
 */
public final class AppSetClientFactory {
            /**
             * Returns a new client on every call.
             */
            public static AppSetClient create(Context context) {
                return new AppSetClientImpl(context);
            }
}
