package com.dortevik.hm.core.events;

/**
 * Network connected event
 *
 */
public class NetworkConnectEvent extends BaseNetworkEvent {}
