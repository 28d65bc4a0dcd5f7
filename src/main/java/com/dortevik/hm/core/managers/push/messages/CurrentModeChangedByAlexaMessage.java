/*
 * Push message with no payload whose category is always "CurrentModeChangedByAlexa".
 */
package com.dortevik.hm.core.managers.push.messages;

public class CurrentModeChangedByAlexaMessage extends PushMessage {

    public CurrentModeChangedByAlexaMessage() {

        super("CurrentModeChangedByAlexa");

    }
}
