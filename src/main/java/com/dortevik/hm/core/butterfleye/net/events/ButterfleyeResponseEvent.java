/*
 * Base type for the Butterfleye response events. It adds nothing to BaseNetworkEvent, and
 * listeners can tell results apart by checking the subclass.
 */
package com.dortevik.hm.core.butterfleye.net.events;

import com.dortevik.hm.core.events.BaseNetworkEvent;

public class ButterfleyeResponseEvent extends BaseNetworkEvent {}
