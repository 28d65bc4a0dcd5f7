package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.models.ActionCenterStatus;

/**
 * Push-message to inform about some state changes of Action Center
 */
public class ActionCenterStateMessage extends PushMessage {

    /**
     * Set only by the two-argument constructor, otherwise null.
     */
    private ActionCenterStatus status;
    private String type;

    /**
     * The type is both the category and the Action Center event name.
     */
    public ActionCenterStateMessage(String type, ActionCenterStatus status) {
        this(type);
        this.status = status;
    }

    public ActionCenterStateMessage(String type) {
        super(type);
        this.type = type;
    }


    /**
     * Retrieve current value of private field. In this case it will return a type of Action Center event
     *
     * @return String value of type
     */
    @Override
    public String getCategory() {
        // Returns the same value as the base category, since both come from the constructor type.
        return type;
    }

    /**
     * Status of Action Center carried by this message
     *
     * @return ActionCenterStatus object with all information about current Action Center state
     */
    public ActionCenterStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {

        String parentStrings = super.toString();

        return parentStrings + "\n" +
                "type: " + type;
    }
}
