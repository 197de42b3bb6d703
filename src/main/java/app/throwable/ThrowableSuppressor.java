/*
 * Attaches one throwable as suppressed onto another. It uses Throwable.addSuppressed when the
 * reflected Android SDK level is at least 19 or cannot be read, and otherwise defers to the base
 * strategy. The SDK level is read only once, when the nested holder class is first initialized.
 */
package app.throwable;

import app.platform.ThrowableStrategy;

import app.checks.Preconditions;

/** Throwable suppression strategy that is available in the SDK level 19 through Java 7 API. */
public class ThrowableSuppressor extends ThrowableStrategy {

    @Override
    public void addSuppressedException(Throwable cause, Throwable exception) {
        Preconditions.checkNotNull(cause, "cause");
        Preconditions.checkNotNull(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressedException(cause, exception);
        }
    }

    /**
     * An unknown level counts as new enough, so on a plain JVM without android.os.Build the Java 7
     * path is taken.
     */
    private final boolean isSdkAtLeast(int sdk) {
        Integer version = SdkVersion.SDK_INT;
        return (version == null) || (version >= sdk);
    }

    /**
     * Reads the Android SDK level through reflection; null when it is not available.
     */
    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer SDK_INT;

        static {
            Integer apiLevel;
            try {
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Object sdkInt = buildVersion.getField("SDK_INT").get(null);
                apiLevel = sdkInt instanceof Integer ? (Integer) sdkInt : null;
            } catch (Throwable exception) {
                apiLevel = null;
            }

            // Non-positive values and values that are not an Integer all end up as null, which
            // means unknown.
            SDK_INT = (apiLevel != null && apiLevel > 0) ? apiLevel : null;
        }
    }

}
