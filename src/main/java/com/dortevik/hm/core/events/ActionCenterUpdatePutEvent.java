/*
 * Signals an action center update response using only the inherited code and message.
 */
package com.dortevik.hm.core.events;

public class ActionCenterUpdatePutEvent extends BaseNetworkEvent {
}
