package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.managers.push.messages.converters.PushConverter;
import com.dortevik.hm.utils.HMLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for building push messages
 *
 * @param <T> the type to be converted
 */
public abstract class PushMessageFactory<T> {

    /**
     * One tag for all subclasses, so logs do not show which factory logged them.
     */
    protected static final String TAG = PushMessageFactory.class.getSimpleName();

    private PushConverter<T> defaultConverter;
    /**
     * Keys are exact type strings; a null type finds no entry and falls back to the default
     * converter.
     */
    private Map<String, PushConverter<T>> converters = new HashMap<>();

    PushMessageFactory(PushConverter<T> defaultConverter) {
        this.defaultConverter = defaultConverter;
    }

    protected abstract String getMessageType(T data);

    /**
     * Never uses a registered converter's null result: it retries with the default converter,
     * whose result may still be null.
     */
    public PushMessage createMessage(T data) {
        // Type lookup is left to subclasses, so the factory stays independent of the payload
        // format.
        String type = getMessageType(data);

        PushConverter<T> converter = converters.get(type);

        if (converter == null) {
            HMLog.warn(TAG, "A converter not found for message type " + type + ". Using unknown converter...");
            converter = defaultConverter;
        }

        PushMessage pushMessage = converter.convert(data);
        if (pushMessage == null) {
            HMLog.warn(TAG, "Looks like push notification data is corrupted. Using unknown converter to get a message object...");
            pushMessage = defaultConverter.convert(data);
        }

        return pushMessage;
    }

    /**
     * Method which registers converters for all types of push messages
     *
     * @param type message type
     * @param converter class for converting push messages
     */
    public void registerConverter(String type, PushConverter<T> converter) {
        // A second call for the same type replaces the earlier converter.
        converters.put(type, converter);
    }
}
