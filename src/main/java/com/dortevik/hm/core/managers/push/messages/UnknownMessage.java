/*
 * Fallback push message with the category "Unknown" that keeps the whole raw payload map, so
 * toString can still print its content.
 */
package com.dortevik.hm.core.managers.push.messages;

import java.util.Map;

/**
 * Push-message for representing incoming push payloads with an unknown type
 */
public class UnknownMessage extends PushMessage {

    private Map<String, String> payload;

    public UnknownMessage(Map<String, String> payload) {
        super("Unknown");

        this.payload = payload;
    }

    @Override
    public String toString() {

        String parentString = super.toString();

        // Calling toString on the payload throws a NullPointerException if the map passed in was
        // null.
        return parentString + "\n" + "Payload:\n"
                + payload.toString();
    }
}
