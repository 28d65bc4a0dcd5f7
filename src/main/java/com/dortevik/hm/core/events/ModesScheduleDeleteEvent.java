/*
 * Holds no fields of its own, so only its type sets it apart.
 */
package com.dortevik.hm.core.events;

public class ModesScheduleDeleteEvent extends BaseNetworkEvent {
}
