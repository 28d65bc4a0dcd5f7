/*
 * Push message with no payload whose category is always "CurrentModeChanged".
 */
package com.dortevik.hm.core.managers.push.messages;

public class CurrentModeChangedMessage extends PushMessage {

    public CurrentModeChangedMessage() {

        super("CurrentModeChanged");

    }
}
