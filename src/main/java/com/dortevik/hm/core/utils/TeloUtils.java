/*
 * Maps contact types to fixed integer codes in four series and answers two status questions about
 * the component registered under "telo" in ServiceManager. Both status checks fetch the
 * ITeloManager from ServiceManager and read its current TeloStatus. isTeloBaseReadyToWork hands
 * the comparison to isBaseReadyToWork, which callers can also use with a status they already hold.
 * No state is kept between calls.
 */
package com.dortevik.hm.core.utils;

import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.TeloStatus;

public class TeloUtils {

    /**
     * Series 1 maps PHONE, EMAIL and SMS to 23, 24 and 25. Any other constant keeps the default 0,
     * and a null type throws NullPointerException from the switch. The other series have the same
     * shape with their own three values.
     */
    public static int getContactTypeCodeSeries1(ITeloManager.ContactType type) {
        int code = 0;
        switch (type) {
            case PHONE:
                code = 23;
                break;
            case EMAIL:
                code = 24;
                break;
            case SMS:
                code = 25;
                break;
        }
        return code;
    }

    public static int getContactTypeCodeSeries2(ITeloManager.ContactType type) {
        int code = 0;
        switch (type) {
            case PHONE:
                code = 26;
                break;
            case EMAIL:
                code = 27;
                break;
            case SMS:
                code = 28;
                break;
        }
        return code;
    }

    /**
     * Series 0 yields 20, 21 and 22, so series n starts at 20 + 3n; for example, series 3 below
     * gives 29, 30 and 31.
     */
    public static int getContactTypeCodeSeries0(ITeloManager.ContactType type) {
        int code = 0;
        switch (type) {
            case PHONE:
                code = 20;
                break;
            case EMAIL:
                code = 21;
                break;
            case SMS:
                code = 22;
                break;
        }
        return code;
    }

    public static int getContactTypeCodeSeries3(ITeloManager.ContactType type) {
        int code = 0;
        switch (type) {
            case PHONE:
                code = 29;
                break;
            case EMAIL:
                code = 30;
                break;
            case SMS:
                code = 31;
                break;
        }
        return code;
    }

    /**
     * Reports online unless a status exists whose controller connection is not ONLINE, so a null
     * status counts as online.
     */
    public static boolean isTeloOnline() {
        boolean isTeloOnline = true;
        final ITeloManager teloManager = (ITeloManager) ServiceManager.getInstance().getManager("telo");
        TeloStatus teloStatus = teloManager.getTeloStatus();
        if (teloStatus != null) {
            isTeloOnline = teloStatus.getControllerConnectionStatus() == TeloStatus.ConnectionStatus.ONLINE;
        }
        return isTeloOnline;
    }

    /**
     * Unlike isTeloOnline, a missing status yields false here.
     */
    public static boolean isTeloBaseReadyToWork() {
        boolean isTeloBaseReadyToWork;
        final ITeloManager teloManager = (ITeloManager) ServiceManager.getInstance().getManager("telo");
        TeloStatus teloStatus = teloManager.getTeloStatus();
        if (teloStatus != null) {
            isTeloBaseReadyToWork = isBaseReadyToWork(teloStatus);
        } else {
            isTeloBaseReadyToWork = false;
        }
        return isTeloBaseReadyToWork;
    }

    /**
     * The caller must pass a non-null status; only BASE_READY_TO_WORK counts as ready.
     */
    public static boolean isBaseReadyToWork(TeloStatus teloStatus) {
        return teloStatus.getControllerConfigureStatus() == TeloStatus.ControllerConfigureStatus.BASE_READY_TO_WORK;
    }
}
