package com.dortevik.hm2.ui.more.viewstate

/**
 * A support e-mail ready for an e-mail app: the address, the subject and an HTML body.
 */
data class Email(val recipient: String, val subject: String, val body: String)
