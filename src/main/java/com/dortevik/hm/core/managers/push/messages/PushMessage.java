package com.dortevik.hm.core.managers.push.messages;

/**
 * Base class for providing structure and data to push messages which come from the server
 */
public abstract class PushMessage {

    /**
     * Set once by the constructor; subclasses may override getCategory.
     */
    private String category;
    /**
     * Comes from the FCM message id and stays null until setId is called.
     */
    private String id;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    PushMessage(String category) {
        this.category = category;
    }

    /**
     * Retrieve current value of private field. In this case it will return a category of message
     *
     * @return category of the message
     */
    public String getCategory() {
        return category;
    }

    /**
     * Set a value (usually it is an id) for the message
     *
     * @param id value of message identifier
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {

        return "Class name: " + this.getClass().getSimpleName() + "\n" +
                "Id: " + id + "\n" +
                "Category: " + category;
    }
}
