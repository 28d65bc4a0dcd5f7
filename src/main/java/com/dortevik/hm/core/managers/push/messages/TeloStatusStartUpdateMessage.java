package com.dortevik.hm.core.managers.push.messages;

/**
 * Push-message for getting a new status of Base Station
 */
public class TeloStatusStartUpdateMessage extends PushMessage {

    private String type;

    /**
     * The category is the event type, such as "BaseBooting".
     */
    public TeloStatusStartUpdateMessage(String type) {
        super(type);
        this.type = type;
    }

    /**
     * Retrieve current value of private field. In this case it will return a type of Base Station event
     *
     * @return String value of type
     */
    @Override
    public String getCategory() {
        // Returns the same value as the base category, since both come from the constructor type.
        return type;
    }

    @Override
    public String toString() {

        String parentStrings = super.toString();

        return parentStrings + "\n" +
                "type: " + type;
    }
}
