/*
 * Calls the shared library loader and reports whether its state is LOADED.
 */
package com.dortevik.hm.core.analytics;

import com.dortevik.jcc.SharedLibraryLoader;

public class SLWrapper
{
    public static boolean isLoaded()
    {
        return SharedLibraryLoader.load() == SharedLibraryLoader.State.LOADED;
    }
}
