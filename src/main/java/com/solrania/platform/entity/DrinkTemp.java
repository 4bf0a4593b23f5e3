/*
 * Holds a date and a value, with type defaulting to HAVE_DATA rather than EMPTY.
 */
package com.solrania.platform.entity;

public class DrinkTemp {

    public static final int HAVE_DATA = 1;
    public static final int EMPTY = 0;
    public int type = HAVE_DATA;
    public String date;
    public int value;

}
