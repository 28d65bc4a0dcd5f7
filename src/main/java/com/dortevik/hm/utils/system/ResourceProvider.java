/*
 * Resolves strings, string arrays and asset streams through the Android context passed in. The
 * Kotlin intrinsics checks throw at once if a null context or filename is passed, or if a platform
 * call returns null.
 */
package com.dortevik.hm.utils.system;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceProvider {

    /**
     * Stored exactly as passed in, with no conversion to the application context.
     */
    private final Context appContext;

    public ResourceProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.appContext = context;
    }

    public final String getString(int resId) {
        String string = appContext.getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    public final String[] getStringArray(int resId) {
        String[] stringArray = appContext.getResources().getStringArray(resId);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        return stringArray;
    }

    public final InputStream openAsset(String filename) throws IOException {
        Intrinsics.checkNotNullParameter(filename, "filename");
        // The caller owns the returned stream and must close it; a missing asset throws
        // IOException.
        InputStream open = appContext.getAssets().open(filename);
        Intrinsics.checkNotNullExpressionValue(open, "open(...)");
        return open;
    }
}
