/*
 * Timer task that, for each id given at construction, asks the butterfleye manager from
 * ServiceManager to set that device's name to this app's Firebase instance ID, pausing between
 * ids.
 */
package com.dortevik.hm.core.butterfleye.keepalive;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager;
import com.dortevik.hm.core.managers.ServiceManager;

import java.util.List;
import java.util.TimerTask;

public class UpdateUrlTimerTask extends TimerTask {
    public static long shortIntervalMs = 3000L;
    public static long longIntervalMs = 15000L;
    public static long sleepMs = 1000L;
    private final List<Long> ids;

    public UpdateUrlTimerTask(List<Long> ids) {
        this.ids = ids;
    }

    @Override
    public void run() {
        ButterfleyeManager manager = (ButterfleyeManager) ServiceManager.getInstance().getManager("butterfleye");
        for (Long id : ids) {
            // The instance ID is fetched again for every id.
            manager.setDeviceName(id.longValue(), FirebaseInstanceId.getInstance().getId());
            try {
                // With the default 1000 ms, three ids keep run busy about three seconds.
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop moves on to the next id.
                e.printStackTrace();
            }
        }
    }
}
