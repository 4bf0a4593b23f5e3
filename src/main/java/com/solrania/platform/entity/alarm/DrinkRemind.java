/*
 * Serializable drink reminder record; isOpen takes OPEN (0) or CLOSE (1) and starts as OPEN.
 */
package com.solrania.platform.entity.alarm;

import java.io.Serializable;

public class DrinkRemind implements Serializable{
    private static final long serialVersionUID = 1L;
    public int id;
    public long time;
    public String date;
    public int remindTipsId;//提示信息
    public final static int OPEN = 0;
    public final static int CLOSE = 1;
    public int isOpen = OPEN;
}
