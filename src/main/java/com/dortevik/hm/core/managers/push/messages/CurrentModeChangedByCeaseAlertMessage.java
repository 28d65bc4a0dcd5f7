/*
 * Push message with no payload whose category is always "CurrentModeChangedByCeaseAlert".
 */
package com.dortevik.hm.core.managers.push.messages;

public class CurrentModeChangedByCeaseAlertMessage extends PushMessage {

    public CurrentModeChangedByCeaseAlertMessage() {

        super("CurrentModeChangedByCeaseAlert");

    }
}
