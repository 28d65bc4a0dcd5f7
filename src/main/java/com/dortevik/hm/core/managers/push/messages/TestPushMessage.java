/*
 * Push message with the fixed category "TestPush" that carries a timestamp; the timestamp is set
 * after construction and is 0 until then, and toString appends it.
 */
package com.dortevik.hm.core.managers.push.messages;

/**
 * Test push message
 */
public class TestPushMessage extends PushMessage {

    private long timestamp;

    public TestPushMessage() {
        super("TestPush");
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {

       String parentStrings = super.toString();

       return parentStrings + "\n" + "Timestamp: " + timestamp;
    }
}
