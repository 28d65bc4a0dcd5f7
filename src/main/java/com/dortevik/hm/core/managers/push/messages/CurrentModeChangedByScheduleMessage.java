/*
 * Push message with no payload whose category is always "CurrentModeChangedBySchedule".
 */
package com.dortevik.hm.core.managers.push.messages;

public class CurrentModeChangedByScheduleMessage extends PushMessage {

    public CurrentModeChangedByScheduleMessage() {

        super("CurrentModeChangedBySchedule");

    }
}
