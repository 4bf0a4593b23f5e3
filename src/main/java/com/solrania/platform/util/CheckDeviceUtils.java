/*
 * Chooses between a device's serial-style value and its address by checking for a colon, and
 * treats text containing ':' as the address form. The string and Hardware overloads behave the
 * same way. isShowDeviceErrorDialog shows the given dialog when neither value has a colon.
 */
package com.solrania.platform.util;

import com.solrania.platform.dialog.DeviceErrorDialog;
import com.solrania.platform.entity.Hardware;

public class CheckDeviceUtils {

    public CheckDeviceUtils() {
    }

    public static final String checkSn(String sn, String address) {
        String s = null;
        // Keeps sn only when it has no colon, so sn "A1" returns "A1" while "A1:B2" returns
        // address instead.
        if (sn.indexOf(":") == -1) {
            s = sn;
        } else {
            s = address;
        }
        return s;
    }

    public static final String checkSn(Hardware hardware) {
        String sn = null;
        if (hardware.name.indexOf(":") == -1) {
            sn = hardware.name;
        } else {
            sn = hardware.address;
        }
        return sn;
    }

    public static final String checkAddress(String sn, String address) {

        String s = null;
        // Unlike checkSn, this tests address: its own value is kept only when it holds a colon,
        // otherwise sn is returned.
        if (address.indexOf(":") == -1) {
            s = sn;
        } else {
            s = address;
        }
        return s;
    }

    public static final String checkAddress(Hardware hardware) {

        String s = null;
        if (hardware.address.indexOf(":") == -1) {
            s = hardware.name;
        } else {
            s = hardware.address;
        }
        return s;
    }

    public static final boolean judgeHardAddress(Hardware hardware) {
        return hardware.address.indexOf(":") != -1;
    }

    public static final boolean isShowDeviceErrorDialog(String sn, String address, DeviceErrorDialog deviceErrorDialog) {
        if (sn.indexOf(":") == -1 && address.indexOf(":") == -1) {
            deviceErrorDialog.show();
            return false;
        } else {
            return true;
        }
    }

}
