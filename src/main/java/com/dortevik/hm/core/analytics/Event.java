/*
 * Holds one analytics event's category, action, label and optional numeric value, and is filled in
 * only through the nested Builder because the constructor is private. The Builder skips null
 * strings, so text fields set through it stay non-null and keep their empty default otherwise,
 * which lets equals, hashCode and toString call methods on them directly. Only value may be null.
 * toString joins the parts that are present with " - ".
 */
package com.dortevik.hm.core.analytics;

import android.text.TextUtils;

public class Event {
    private String category = "";
    private String action = "";
    private String label = "";

    //Using Long instead of long for valid null checking
    private Long value = null;

    static void setAction(Event event, String action) {
        event.action = action;
    }

    static void setCategory(Event event, String category) {
        event.category = category;
    }

    static void setLabel(Event event, String label) {
        event.label = label;
    }

    static void setValue(Event event, Long value) {
        event.value = value;
    }

    public String getAction() {
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;

        if (!(obj instanceof Event)) return false;

        Event compare = (Event) obj;

        // True when both values are null or the same reference, or when Long.equals matches; e.g.
        // null against 5L gives false.
        boolean valueLogic = value == compare.value || (value != null && value.equals(compare.value));

        return category.equals(compare.category)
                && action.equals(compare.action)
                && label.equals(compare.label)
                && valueLogic;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int hash = 1;

        hash = hash * 31 + category.hashCode();
        hash = hash * 31 + action.hashCode();
        hash = hash * 31 + label.hashCode();
        // A null value leaves the hash unchanged, which keeps it consistent with equals treating
        // two null values as equal.
        hash = value != null ? hash * 31 + value.hashCode() : hash;

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each non-empty part is appended on its own, so a missing category still yields a leading
        // separator; e.g. action "tap" alone prints " - tap".
        if (!TextUtils.isEmpty(category))
            sb.append(category);
        if (!TextUtils.isEmpty(action))
            sb.append(" - ").append(action);
        if (!TextUtils.isEmpty(label))
            sb.append(" - ").append(label);
        if (value != null)
            sb.append(" - ").append(value);
        return sb.toString();
    }

    private Event() {
    }

    public static class Builder {
        private Event event;

        public Builder() {
            event = new Event();
        }

        /**
         * Returns the same instance on every call, so with* calls made after build still change an
         * event already handed out.
         */
        public Event build() {
            return event;
        }

        public Builder withAction(String action) {
            if (action != null)
                Event.setAction(event, action);
            return this;
        }

        public Builder withCategory(String category) {
            if (category != null)
                Event.setCategory(event, category);
            return this;
        }

        public Builder withLabel(String label) {
            if (label != null)
                Event.setLabel(event, label);
            return this;
        }

        /**
         * Unlike the string setters, null is passed through, so it clears a value set earlier.
         */
        public Builder withValue(Long value) {
            Event.setValue(event, value);
            return this;
        }
    }
}
