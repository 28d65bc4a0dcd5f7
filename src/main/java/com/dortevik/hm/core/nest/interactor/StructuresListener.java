/*
 * Callback for structure operations: loaded Structures, a completion signal, or an error message.
 */
package com.dortevik.hm.core.nest.interactor;

import com.dortevik.hm.core.nest.models.Structures;

public interface StructuresListener
{
    void onStructuresLoaded(Structures structures);

    void onComplete();

    void onError(String error);
}
