/*
 * A push message whose type is fixed to "UploadCSLLogsEvent"; the no-argument constructor supplies
 * that type.
 */
package com.dortevik.hm.core.managers.push.messages

internal class CslLogsUploadForceMessage(type: String) : PushMessage(type) {

    constructor() : this(MESSAGE_TYPE)

    companion object {
        private const val MESSAGE_TYPE = "UploadCSLLogsEvent"
    }
}
