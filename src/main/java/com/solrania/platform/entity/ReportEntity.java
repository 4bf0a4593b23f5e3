/*
 * Pairs a name with an int state that starts at -1.
 */
package com.solrania.platform.entity;

public class ReportEntity {

    public String name;
    public int state = -1;

}
