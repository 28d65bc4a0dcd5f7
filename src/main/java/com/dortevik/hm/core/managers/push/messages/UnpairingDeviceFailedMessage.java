/*
 * Push message with no payload that passes one fixed name string to its PushMessage parent.
 */
package com.dortevik.hm.core.managers.push.messages;

public class UnpairingDeviceFailedMessage extends PushMessage{
    public UnpairingDeviceFailedMessage() {
        super("UnpairingDeviceFailed");
    }
}
