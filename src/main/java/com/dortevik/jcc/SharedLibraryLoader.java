package com.dortevik.jcc;

import com.dortevik.jcc.utils.CLLog;

/**
 * This class loads the native shared library.
 * If an error occurs during loading operation, {@link #state} will be set to {@link State#UNSUPPORTED} state.
 * When all operation successfully complete, {@link #state} will be set to {@link State#LOADED} state.
 */
public class SharedLibraryLoader {
    /**
     * Shared by all callers; only changed inside the synchronized load method.
     */
    private static State state = State.NOT_LOADED;

    /**
     * Load could be called multiply times, the first one does all the work, all others will just return the result.
     */
    public static synchronized State load() {
        try {
            CLLog.d("Loading libraries...");
            if (state == State.LOADED) {
                CLLog.d("Loading libraries: already loaded, nothing to do...");
            } else {
                System.loadLibrary("cl-lib");
                state = State.LOADED;
                CLLog.d("Loading libraries: done");
            }

        } catch (UnsatisfiedLinkError e) {
            state = State.UNSUPPORTED;
        }
        return state;
    }

    public enum State {
        NOT_LOADED, LOADED, UNSUPPORTED
    }
}
