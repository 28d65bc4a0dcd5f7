/*
 * Declares two parameterless navigation calls, each opening one screen without a result.
 */
package com.dortevik.hm.ui.device.router;

public interface AddDeviceRouter {
    void navigateToNestStructures();
    void navigateToNestLogin();
}
