/*
 * Push message with no payload whose category is always "CurrentModeChangedByGeoFencing".
 */
package com.dortevik.hm.core.managers.push.messages;

public class CurrentModeChangedByGeoFencingMessage extends PushMessage {

    public CurrentModeChangedByGeoFencingMessage() {

        super("CurrentModeChangedByGeoFencing");

    }
}
