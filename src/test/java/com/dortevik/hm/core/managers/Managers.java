package com.dortevik.hm.core.managers;

/**
 * Test support: Robolectric starts the app anew for each test but the managers are static, so a manager
 * that keeps what it read at its creation (the web manager's installation id) is released here to be made
 * again for this start, as it would be on a real start of the app.
 */
public final class Managers {
    private Managers() {
    }

    public static void release(String name) {
        ServiceManager.getInstance().releaseManager(name);
    }
}
