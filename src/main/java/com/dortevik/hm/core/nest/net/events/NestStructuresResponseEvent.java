/*
 * Event carrying a Structures result, stored as passed with no null check and returned unchanged
 * by its getter.
 */
package com.dortevik.hm.core.nest.net.events;

import com.dortevik.hm.core.nest.models.Structures;

public final class NestStructuresResponseEvent extends NestResponseEvent
{
    private Structures structures;

    public NestStructuresResponseEvent(Structures structures)
    {
        super();
        this.structures = structures;
    }

    public final Structures getStructures()
    {
        return this.structures;
    }
}
