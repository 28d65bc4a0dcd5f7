/*
 * Declares fetching structures and saving a user's chosen structure ids, both reporting through a
 * StructuresListener.
 */
package com.dortevik.hm.core.nest.interactor;

public interface StructuresInteractor
{
    void fetchStructures(StructuresListener listener);

    void saveStructures(String googleUserId, String[] structures, StructuresListener listener);
}
