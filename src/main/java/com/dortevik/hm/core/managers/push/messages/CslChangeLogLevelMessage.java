/*
 * Push message with the category "csl_change_log_level" that carries an integer log level fixed at
 * construction.
 */
package com.dortevik.hm.core.managers.push.messages;

public class CslChangeLogLevelMessage extends PushMessage {

    private int logLevel;

    public int getLogLevel() {
        return logLevel;
    }

    public CslChangeLogLevelMessage(int logLevel) {
        super("csl_change_log_level");

        this.logLevel = logLevel;
    }
}
