/*
 * Plain holder for one displayed measure: icon, number, labels, min and max range, and an incd
 * flag.
 */
package com.solrania.platform.entity;

public class PhysicalDetails {
    public int icon;
    public float number;
    public String type = "";
    public String text;
    public String textChild = "";
    public float min;
    public float max;
    public boolean incd;
}
