/*
 * Holds one listed body measure: a name, a der string and a value; type defaults to HAVE_DATA.
 */
package com.solrania.platform.entity;

public class TempPhysical {

    public static final int HAVE_DATA = 1;
    public static final int EMPTY = 0;
    public int type = HAVE_DATA;
    public String name;
    public String der;
    public float value;
}
