package app.inject;

import android.content.Context;

import java.util.List;

/**
 * A component that is created from a {@link Context}.
 */
public interface Module<T> {
    /** Other modules this one depends on. */
    public List<Class<? extends Module<?>>> getDependencies();

    /** Creates the instance for the given context. */
    public T create(Context context);
}
