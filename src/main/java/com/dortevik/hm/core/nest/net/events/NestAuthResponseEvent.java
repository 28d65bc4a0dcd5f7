/*
 * Event carrying the NestAuthInfo from an auth info request, stored as passed with no null check
 * and returned by its getter.
 */
package com.dortevik.hm.core.nest.net.events;

import com.dortevik.hm.core.nest.models.NestAuthInfo;

public final class NestAuthResponseEvent extends NestResponseEvent
{
    private NestAuthInfo authInfo;

    public NestAuthResponseEvent(NestAuthInfo authInfo)
    {
        super();

        this.authInfo = authInfo;
    }

    public final NestAuthInfo getAuthInfo()
    {
        return this.authInfo;
    }
}
