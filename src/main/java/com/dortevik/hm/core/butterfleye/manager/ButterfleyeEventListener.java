/*
 * Callback that manager operations use to hand one response event back to their caller.
 */
package com.dortevik.hm.core.butterfleye.manager;

import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent;

public interface ButterfleyeEventListener {

    public void onResponse(ButterfleyeResponseEvent response);
}
