package com.obtebex.android.util;

import android.os.Bundle;

public final class BundleChecker {
    /**
     * The value under key, or null when the bundle or the key is missing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key, Bundle bundle) {
        return bundle == null ? null : (T) bundle.get(key);
    }
}
