/*
 * Pairs a value with a separately recorded Class; the value can be replaced later but the type is
 * fixed at creation, and nothing checks that the value is an instance of it.
 */
package com.dortevik.hm.ui.dashboard;

/**
 * Holds a value together with its type
 */
public class Container {
    private Object value;
    private Class<?> type;

    private Container(Object value, Class<?> type) {
        this.value = value;
        this.type = type;
    }

    public static Container of(Object value, Class<?> type) {
        return new Container(value, type);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Class<?> getType() {
        return type;
    }
}
