package com.solrania.platform.bluetooth.cuptime2;

import java.io.Serializable;

/**
 * Cup info, look up the interface document.
 * Rmd_* are the reminder mode values.
 *
 */
public class CupInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int Rmd_none = 0;
    public static final int Rmd_Sound = 1;
    public static final int Rmd_Light = 2;
    public static final int Rmd_LightSound = 3;
    public static final int Rmd_Manual = 4;

    private int date; // reset day times GMT
    private int volCapcity;// reset cup ture volume
    private int softWare; // equipment software version
    private int hardWare;
    private int productType; //product type number of the watercup
    private int batLevel; // battery life percentage
    private int remindMode; //the reminder mode, setting, acquisition uses

    public CupInfo() {

    }

    /**
     * b needs at least 18 bytes. Multi-byte fields are low byte first: date in 4-7, volume in 8-9,
     * software in 10-11, hardware in 12-13 and product type in 14-15.
     */
    public CupInfo(byte[] b) {

        // Unboxing cannot fail here because each length is 1, 2 or 4, and for those praseingData
        // returns an Integer.
        date = (Integer) Cuptime2Util.praseingData(4, 4, 8, "int", b);
        volCapcity = (Integer) Cuptime2Util.praseingData(2, 8, 10, "int", b);
        softWare = (Integer) Cuptime2Util.praseingData(2, 10, 12, "int", b);
        hardWare = (Integer) Cuptime2Util.praseingData(2, 12, 14, "int", b);
        productType = (Integer) Cuptime2Util.praseingData(2, 14, 16, "int", b);
        // Single bytes are read unsigned, from 0 to 255.
        batLevel = (Integer) Cuptime2Util.praseingData(1, 16, 17, "int", b);
        remindMode = (Integer) Cuptime2Util.praseingData(1, 17, 18, "int", b);
    }

    public int getDate() {
        return date;
    }

    public void setVolCapcity(int volCapcity) {
        this.volCapcity = volCapcity;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getVolCapcity() {
        return volCapcity;
    }

    public int getSoftWare() {
        return softWare;
    }


    public int getProductType() {
        return productType;
    }



    public int getBatLevel() {
        return batLevel;
    }

    public int getHardWare() {
        return hardWare;
    }

    public int getRemindMode() {
        return remindMode;
    }

}
