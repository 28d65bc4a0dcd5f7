/*
 * Push message with no payload whose category is always "csl_send_logs".
 */
package com.dortevik.hm.core.managers.push.messages;

public class CslSendLogsMessage extends PushMessage {

    public CslSendLogsMessage() {

        super("csl_send_logs");

    }
}
