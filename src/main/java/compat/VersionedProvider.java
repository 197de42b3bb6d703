/*
 * Picks the cache helper from the Android SDK level. The level is read by reflection once, when
 * the holder class loads. Levels of 34 (0x22) and above get a RandomProvider; lower levels use the
 * inherited helper.
 */
package compat;

import cache.CacheProvider;

import app.throwable.ThrowableSuppressor;

import util.random.RandomProvider;

public class VersionedProvider extends ThrowableSuppressor {

    private static final class SdkInfo {
        public static final SdkInfo INSTANCE = new SdkInfo();
        public static final Integer sdkInt;

        static {
            Integer num = null;
            Integer num2;
            try {
                // Reflection keeps Android classes out of the compile-time dependencies; off
                // Android, or on any error, the level becomes null.
                Object obj = Class.forName("android.os.Build$VERSION")
                        .getField("SDK_INT")
                        .get(null);
                if(!(obj instanceof Integer)) {
                    obj = null;
                }
                num2 = (Integer) obj;
            }
            catch(Throwable e) {
                num2 = null;
            }
            // Zero or negative values are also treated as unknown.
            if(num2 != null && num2.intValue() > 0) {
                num = num2;
            }
            sdkInt = num;
        }

    }

    // An unknown SDK level counts as recent enough.
    private static boolean isSdkAtLeast(int n) {
        Integer sdkInt = SdkInfo.sdkInt;
        return sdkInt == null || sdkInt.intValue() >= n;
    }

    @Override
    public CacheProvider createHelper() {
        return VersionedProvider.isSdkAtLeast(0x22) ?
                new RandomProvider() : super.createHelper();
    }
}
